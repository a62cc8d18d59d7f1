package com.ixnenex.particlesandbox.engine;

import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.engine.input.TouchManager;

/**
 * The process-wide core: the running engine activity and what hangs off it.
 */
public final class HiveCore {

    private static final HiveCore core = new HiveCore();

    private volatile EngineActivity engineActivity;
    private volatile TouchManager touchManager;
    private volatile int screenOrientation;

    private HiveCore() {
    }

    public static HiveCore getCore() {
        return core;
    }

    /**
     * Called by the activity before its layout is inflated, since the surface view asks for the
     * touch manager when it is built.
     */
    public void setEngineActivity(EngineActivity engineActivity) {
        this.engineActivity = engineActivity;
        touchManager = new TouchManager(engineActivity.getApplicationContext());
    }

    public EngineActivity getEngineActivity() {
        return engineActivity;
    }

    public EngineSurfaceView getEngineSurfaceView() {
        return getEngineActivity().getEngineSurfaceView();
    }

    /**
     * The graphics of the current GL context.
     */
    public Graphics getGraphics() {
        return getEngineSurfaceView().getGraphics();
    }

    public TouchManager getTouchManager() {
        return touchManager;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
