/*
 * Loads named animations from a JSON asset into an in-memory map and serves them by name. Each
 * top-level key of the file becomes an animation, and its array of strings becomes the sequence
 * returned for that key. Call loadAnimations before getAnimation, or every lookup returns null.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.engine.resource.Loader;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationManager {

    private static final String ANIMATION_FILE_NAME = "animation_list.json";

    private HashMap<String, String[]> animationMap;

    public AnimationManager() {
        animationMap = new HashMap<>();
    }

    /**
     * Each key must map to a JSON array of strings. A parse or type error is printed and stops the
     * loop, but entries already put stay in the map. Calling this again overwrites keys with the
     * same name.
     */
    public void loadAnimations() {
        try {
            String fileContents = Loader.readFile(ANIMATION_FILE_NAME);
            JSONObject json = new JSONObject(fileContents);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = json.getJSONArray(key);
                int arraySize = array.length();
                String[] animationList = new String[arraySize];
                for (int i = 0; i < arraySize; i++){
                    animationList[i] = array.getString(i);
                }
                animationMap.put(key, animationList);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Returns null for a name that was never loaded.
     */
    public String[] getAnimation(String animationName) {
        return animationMap.get(animationName);
    }

}
