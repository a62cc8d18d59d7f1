/*
 * Shows a live frames-per-second readout over the sandbox when the "show_fps_counter" preference
 * is on. onViewCreated makes the text view visible and sets its horizontal position, and onResume
 * and onPause start and stop a timer. The timer posts the logic thread's display FPS to that view.
 * A null timer field means no timer is running.
 */
package com.ixnenex.particlesandbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

import java.util.Timer;
import java.util.TimerTask;

public class FPSManager {

    private Activity activity;
    private Timer timer;
    private TextView textViewFpsCounter;

    public FPSManager() {
        this(null);
    }

    public FPSManager(Activity activity) {
        this.activity = activity;
        textViewFpsCounter = null;
    }

    /**
     * The counter position preference maps to a ConstraintLayout horizontal bias: "top_left" gives
     * 0, "top_middle" gives 0.5, and any other value gives 1, which pins the counter to the right
     * edge.
     */
    public void onViewCreated(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean showFpsCounter = sharedPreferences.getBoolean("show_fps_counter", false);
        if (showFpsCounter) {
            textViewFpsCounter = view.findViewById(R.id.textViewFPS);
            textViewFpsCounter.setVisibility(View.VISIBLE);
            String fpsCounterPosition = sharedPreferences.getString("fps_counter_position", "top_left");
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textViewFpsCounter.getLayoutParams();
            if (fpsCounterPosition.equals("top_left")) {
                layoutParams.horizontalBias = 0.0f;
            } else if (fpsCounterPosition.equals("top_middle")) {
                layoutParams.horizontalBias = 0.5f;
            } else {
                layoutParams.horizontalBias = 1.0f;
            }
            textViewFpsCounter.setLayoutParams(layoutParams);
        }
    }

    public void onPause() {
        // The preference is read again on each call, so changes made while the activity was away
        // take effect on the next pause or resume.
        boolean showFpsCounter = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_fps_counter", false);
        if (isTimerRunning() && showFpsCounter) {
            stopTimer();
        }
    }

    public void onResume() {
        boolean showFpsCounter = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_fps_counter", false);
        if (!isTimerRunning() && showFpsCounter) {
            startTimer();
        }
    }

    public boolean isTimerRunning() {
        return timer != null;
    }

    /**
     * The cast chain needs the activity to be an EngineActivity whose window fragment is a
     * ControllerWindowFragment holding a MainSandboxController; otherwise it throws
     * ClassCastException. The task runs on a Timer thread, so the update is posted through
     * runOnUiThread because views may only be touched on the UI thread. A 20 ms period gives 50
     * updates per second. The null checks skip ticks before the view or the logic thread exists.
     */
    private void startTimer() {
        MainSandboxController mainSandboxController = (MainSandboxController) ((ControllerWindowFragment) ((EngineActivity) activity).getWindowFragment()).getController();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textViewFpsCounter != null && mainSandboxController.getLogicThread() != null) {
                            textViewFpsCounter.setText(String.valueOf(mainSandboxController.getLogicThread().getDisplayFPS()));
                        }
                    }
                });
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 20L);
    }

    private void stopTimer() {
        // A cancelled Timer cannot be rescheduled, so the field is cleared and startTimer creates
        // a fresh one.
        timer.cancel();
        timer = null;
    }
}
