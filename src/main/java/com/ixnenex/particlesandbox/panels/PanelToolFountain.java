/*
 * Fountain tool panel: a checkbox turns the fountain on or off and a slider sets its magnitude,
 * both read from and written straight to the controller's NativeMethods. onViewCreated loads the
 * current values into the widgets, and onCheck and onSlide write each change back as it happens.
 */
package com.ixnenex.particlesandbox.panels;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixnenex.particlesandbox.NativeMethods;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

public class PanelToolFountain extends PanelSlider {

    private static final int FOUNTAIN_MAX = 1;
    private static final int SLIDER_MAX = 100;

    public PanelToolFountain() {
        super(true);
        layerId = 3;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ControllerWindowFragment gameWindowFragment = ((ControllerWindowFragment)((EngineActivity) getActivity()).getWindowFragment());
        MainSandboxController controller = (MainSandboxController) gameWindowFragment.getController();

        //Initialize checkbox for toggling fountain
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        // The checkbox starts from the engine's current toggle, so the panel reflects the fountain
        // state already in effect.
        checkBox.setChecked(controller.getNativeMethods().getToggleFountain());

        //Initialize slider for fountain magnitude
        int progress = (int) controller.getNativeMethods().getFountainMagnitude();
        // The magnitude is cast straight to the slider's progress with no scaling, which drops any
        // fraction; for example, 42.7 shows as 42.
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setProgress(progress);
    }


    @Override
    void onCheck(boolean newValue) {

        EngineActivity engineActivity = (EngineActivity)getActivity();
        ControllerWindowFragment windowFragment = (ControllerWindowFragment) engineActivity.getWindowFragment();
        MainSandboxController controller = (MainSandboxController) windowFragment.getController();

        NativeMethods nativeMethods = controller.getNativeMethods();
        nativeMethods.setToggleFountain(newValue);
    }

    @Override
    void onSlide(int progress) {

        EngineActivity engineActivity = (EngineActivity)getActivity();
        ControllerWindowFragment windowFragment = (ControllerWindowFragment) engineActivity.getWindowFragment();
        MainSandboxController controller = (MainSandboxController) windowFragment.getController();

        NativeMethods nativeMethods = controller.getNativeMethods();
        // Progress is passed as the magnitude unchanged, so the magnitude takes the same values as
        // the slider.
        nativeMethods.setFountainMagnitude(progress);
    }
}
