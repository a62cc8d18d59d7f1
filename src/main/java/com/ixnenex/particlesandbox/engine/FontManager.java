/*
 * Keeps a keyed registry of Font objects and puts a system-default entry back after
 * onGLContextCreate and after clear. register replaces any font under the same key without
 * deleting the old one. remove only drops the map entry, while delete also releases the font.
 */
package com.ixnenex.particlesandbox.engine;

import android.graphics.Typeface;

import com.ixnenex.particlesandbox.engine.resource.Font;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

    private static final String FONT_SYSTEM_DEFAULT_KEY = "system_default";

    private static final int FONT_SYSTEM_DEFAULT_SIZE = 16;

    private Map<String, Font> fontMap;

    public FontManager() {
        fontMap = new HashMap<String, Font>();
    }

    public void onGLContextCreate() {
        createSystemDefaultFont();
    }

    private void createSystemDefaultFont() {
        register(FONT_SYSTEM_DEFAULT_KEY, new Font(Typeface.DEFAULT, FONT_SYSTEM_DEFAULT_SIZE));
    }

    public void register(String key, Font font) {
        fontMap.put(key, font);
    }

    public Font get(String key) {
        return fontMap.get(key);
    }

    public boolean contains(String key) {
        return fontMap.containsKey(key);
    }

    /**
     * Every font is released, including the current default, before a fresh default is registered,
     * so count() returns 1 afterwards.
     */
    public void clear() {
        for(Map.Entry<String, Font> entry : fontMap.entrySet()) {
            entry.getValue().delete();
        }
        fontMap.clear();
        createSystemDefaultFont();
    }

    public int count() {
        return fontMap.size();
    }

    public void remove(String key) {
        fontMap.remove(key);
    }

    /**
     * An unknown key is a no-op; for a known key the entry is removed before the font is released.
     */
    public void delete(String key) {
        Font deleteFont = get(key);
        if(deleteFont != null) {
            remove(key);
            deleteFont.delete();
        }
    }

    public Font getSystemDefaultFont() {
        return get(FONT_SYSTEM_DEFAULT_KEY);
    }
}
