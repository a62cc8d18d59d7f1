/*
 * Spray magnitude panel: maps the engine's spray magnitude onto the slider when the view is
 * created, and maps slider changes back by dividing by 100. The checkbox callback does nothing.
 */
package com.ixnenex.particlesandbox.panels;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.ixnenex.particlesandbox.NativeMethods;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

public class PanelToolSprayMagnitude extends PanelSlider {

    private static final int SLIDER_MAX = 100;
    private static final int SPRAY_MAX = 1;

    public PanelToolSprayMagnitude() {

        layerId = 3;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ControllerWindowFragment gameWindowFragment = ((ControllerWindowFragment)((EngineActivity) getActivity()).getWindowFragment());
        MainSandboxController mainSandboxController = (MainSandboxController) gameWindowFragment.getController();
        // Divides by SPRAY_MAX and scales to the slider, so a magnitude of 0.5 shows as 50; the
        // cast drops any remainder.
        int progress = (int) ((mainSandboxController.getNativeMethods().getSprayMagnitude() / SPRAY_MAX) * SLIDER_MAX);

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setProgress(progress);
    }


    @Override
    void onSlide(int progress) {

        EngineActivity engineActivity = (EngineActivity)getActivity();
        ControllerWindowFragment windowFragment = (ControllerWindowFragment) engineActivity.getWindowFragment();
        MainSandboxController controller = (MainSandboxController) windowFragment.getController();

        NativeMethods nativeMethods = controller.getNativeMethods();
        // Stores progress over 100 as a float, so 25 becomes 0.25. This is the inverse of the
        // mapping in onViewCreated.
        nativeMethods.setSprayMagnitude(progress / (float) SLIDER_MAX);
    }


    /**
     * This panel has no checkbox behaviour, so the override is empty.
     */
    @Override
    void onCheck(boolean newValue) {}
}
