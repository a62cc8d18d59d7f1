package com.ixnenex.particlesandbox;

import android.os.Looper;

import com.ixnenex.particlesandbox.activities.MainActivity;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.windows.WindowFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric and plays the part of the GL thread, which Robolectric does not
 * run: a window that shows the surface gets onSurfaceCreated and onSurfaceChanged when it resumes,
 * then onDrawFrame every frame, while the main looper runs what was posted to it.
 */
public class Host {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private WindowFragment surfaceWindow;
    private EngineSurfaceView surface;

    public Host() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frame();
    }

    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        WindowFragment window = activity.getWindowFragment();
        EngineSurfaceView view = activity.getEngineSurfaceView();
        if (window != null && window.isUseSurface() && window.isResumed()) {
            if (window != surfaceWindow || view != surface) {
                surfaceWindow = window;
                surface = view;
                view.onSurfaceCreated(null, null);
                view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            }
            view.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames for the given time, at about 60 a second. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
