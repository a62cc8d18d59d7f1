/*
 * Static helpers for the engine activity: scaling the pen size to the engine surface view, and
 * showing a yes/no dialog that runs an optional action for each button.
 */
package com.ixnenex.particlesandbox.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;

public class DisplayHelper {

    /**
     * Calculates the pen size needed for the given
     * screen size and engine window fragment
     */

    public static float calculatePenSize(EngineActivity activity, int screenWidth, int screenHeight, float size) {
        int maxPenSize = activity.getResources().getDimensionPixelSize(R.dimen.particle_pen_size_max);
        EngineSurfaceView engineSurfaceView = activity.getWindowFragment().getEngineSurfaceView();

        float renderScale;

        // Scales by width in portrait and by height otherwise: a screen width of 1080 over a
        // 540-wide view gives 2, so a maximum pen size of 20 px at size 0.5 yields 20.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            renderScale = (float)screenWidth / engineSurfaceView.getWidth();
        } else {
            renderScale = (float)screenHeight / engineSurfaceView.getHeight();
        }

        return maxPenSize * renderScale * size;
    }

    //util system

    public static void showDialog(Activity activity, String message, final Runnable okayAction, final Runnable cancelAction) {
        // Uses the framework AlertDialog; both labels come from string resources, and a null
        // action leaves that button to only close the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        String ok = activity.getResources().getString(R.string.yes);
        String cancel = activity.getResources().getString(R.string.no);

        dialog.setMessage(message);

        dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okayAction != null)
                    okayAction.run();
            }
        });

        dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelAction != null)
                    cancelAction.run();
            }
        });

        dialog.show();
    }

}
