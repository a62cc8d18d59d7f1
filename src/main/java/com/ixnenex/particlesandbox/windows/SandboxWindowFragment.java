/*
 * Asks for the GL surface when constructed, and passes surface creation and orientation changes on
 * to the controller.
 */
package com.ixnenex.particlesandbox.windows;

import com.ixnenex.particlesandbox.engine.Graphics;

/**
 * A window that shows the sandbox on the GL surface.
 */
public abstract class SandboxWindowFragment extends ControllerWindowFragment {

    public SandboxWindowFragment() {
        setUseSurface(true);
    }

    @Override
    public void onSurfaceCreated(Graphics g) {
        // The base window handles the event first, then the controller.
        super.onSurfaceCreated(g);
        getController().onSurfaceCreated(g);
    }

    @Override
    public void onOrientationChanged(Graphics g, int width, int height) {
        super.onOrientationChanged(g, width, height);
        getController().onOrientationChanged(g, width, height);
    }
}
