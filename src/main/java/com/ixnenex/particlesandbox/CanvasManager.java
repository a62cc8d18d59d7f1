/*
 * Keeps canvases by name and forwards the delete and render calls to every stored canvas.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.canvases.Canvas;
import com.ixnenex.particlesandbox.engine.Graphics;

import java.util.HashMap;

public class CanvasManager {

    private HashMap<String, Canvas> canvasMap;

    public CanvasManager() {
        canvasMap = new HashMap<>();
    }

    /**
     * Canvases are not removed from the map here.
     */
    public void delete() {
        for (Canvas canvas : canvasMap.values()) {
            canvas.delete();
        }
    }

    /**
     * The order follows HashMap iteration, not insertion, so overlapping canvases have no fixed
     * draw order.
     */
    public void display(Graphics graphics) {
        for (Canvas canvas : canvasMap.values()) {
            canvas.render(graphics);
        }
    }

    /**
     * An existing canvas under the same name is replaced.
     */
    public void add(String name, Canvas canvas) {
        canvasMap.put(name, canvas);
    }

    public Canvas get(String name) {
        return canvasMap.get(name);
    }

}
