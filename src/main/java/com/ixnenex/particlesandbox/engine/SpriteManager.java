package com.ixnenex.particlesandbox.engine;

import com.ixnenex.particlesandbox.engine.resource.Sprite;

import java.util.HashMap;
import java.util.Map;

/**
 * Named sprites of one GL context.
 */
public class SpriteManager {

    private Map<String, Sprite> spriteMap;

    public SpriteManager() {
        spriteMap = new HashMap<String, Sprite>();
    }

    /**
     * An existing key is replaced.
     */
    public void register(String key, Sprite sprite) {
        spriteMap.put(key, sprite);
    }

    public Sprite get(String key) {
        return spriteMap.get(key);
    }
}
