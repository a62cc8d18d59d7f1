/*
 * Each controller keeps a reference to its current hosting window, and every other member is an
 * abstract hook for the window to call on lifecycle, surface, frame and touch events. The sandbox
 * window passes the graphics it receives in its surface-created and orientation-changed callbacks
 * on to the controller.
 */
package com.ixnenex.particlesandbox.game_controllers;

import android.view.View;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

/**
 * The game logic behind one window. The window hands on its lifecycle, surface and frame callbacks.
 */
public abstract class Controller {

    /**
     * Null until setWindowFragment is first called; the window view model sets it on every
     * initController call.
     */
    private ControllerWindowFragment windowFragment;

    /**
     * The window that currently hosts this controller. A recreated window hands itself in again.
     */
    public ControllerWindowFragment getWindowFragment() {
        return windowFragment;
    }

    public void setWindowFragment(ControllerWindowFragment windowFragment) {
        this.windowFragment = windowFragment;
    }

    public abstract void onCreate();

    public abstract void onViewCreated();

    public abstract void onDestroy();

    public abstract void onUpdate();

    /**
     * Both this and onOrientationChanged receive the new surface size in pixels together with the
     * graphics.
     */
    public abstract void onSurfaceChanged(Graphics graphics, int width, int height);

    public abstract void onOrientationChanged(Graphics graphics, int width, int height);

    /**
     * Attach and detach are given the view itself, so a subclass can register and later remove its
     * listeners on that same view.
     */
    public abstract void attachTouchListener(View view);

    public abstract void detachTouchListener(View view);

    public abstract void onSurfaceCreated(Graphics graphics);

    public abstract void onSurfaceDestroyed(Graphics graphics);

    public abstract void onDraw(Graphics graphics);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void startSession();

    public abstract void endSession();

    public abstract void startLogicThread();

    public abstract void stopLogicThread();
}
