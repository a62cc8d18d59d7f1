/*
 * A boot window with its own layout that, as soon as its view exists, asks the engine activity to
 * replace it with the title window under sensor-driven orientation.
 */
package com.ixnenex.particlesandbox.windows;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.engine.windows.WindowFragment;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

public class BootWindowFragment extends WindowFragment {

    public BootWindowFragment(){
        setLayoutId(R.layout.window_boot);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EngineActivity activity = getEngineActivity();

        // When the fragment has no engine activity, nothing is switched and the boot window stays.
        if(activity != null){
            // This is the same orientation that switchWindows requests by default.
            activity.setWindowFragment(new TitleWindowFragment(), ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }
}
