package com.ixnenex.particlesandbox.engine.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.windows.WindowFragment;

/**
 * An activity that shows one window fragment at a time in its layout's window container, over the
 * engine surface view.
 */
public abstract class EngineActivity extends AppCompatActivity {

    private static final String WINDOW_TAG = "engine_window";

    /**
     * The orientation a window asks for, as an ActivityInfo code: 4 sensor, 0 landscape,
     * 1 portrait.
     */
    private static final String REQUESTED_ORIENTATION = "requested_orientation";
    private static final int DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    /**
     * Read every frame by the GL thread. It changes only once the new window has been created, so
     * the GL thread never draws a window whose controller does not exist yet.
     */
    private volatile WindowFragment windowFragment;

    private final FragmentManager.FragmentLifecycleCallbacks windowTracker = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            if (f instanceof WindowFragment && WINDOW_TAG.equals(f.getTag()))
                windowFragment = (WindowFragment) f;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored windows are created inside super.onCreate, and their controllers use the core.
        HiveCore.getCore().setEngineActivity(this);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(windowTracker, false);
        super.onCreate(savedInstanceState);
    }

    public WindowFragment getWindowFragment() {
        return windowFragment;
    }

    public void setWindowFragment(WindowFragment windowFragment) {
        setWindowFragment(windowFragment, DEFAULT_ORIENTATION);
    }

    public void setWindowFragment(WindowFragment next, int requestedOrientation) {
        Bundle arguments = next.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            next.setArguments(arguments);
        }
        arguments.putInt(REQUESTED_ORIENTATION, requestedOrientation);

        WindowFragment old = windowFragment;
        if (old != null && old != next)
            old.onWindowSwitch(next);

        HiveCore.getCore().setScreenOrientation(requestedOrientation);
        setRequestedOrientation(requestedOrientation);

        // commit, not commitNow: a window may switch from inside its own onViewCreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.windowContainer, next, WINDOW_TAG)
                .commit();
    }

    public EngineSurfaceView getEngineSurfaceView() {
        return findViewById(R.id.engineSurfaceView);
    }
}
