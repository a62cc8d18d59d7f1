package com.ixnenex.particlesandbox.engine.input;

/**
 * Receives one pointer of a touch: its id, the number of pointers down and its position in the
 * view.
 */
public abstract class TouchListener {
    public abstract boolean run(int pointerId, int pointerCount, float x, float y);
}
