/*
 * Pen size panel: converts between the slider's progress out of 100 and the engine's pen size. On
 * creation, the stored pen size is scaled from sandbox units to screen pixels and expressed as a
 * share of the maximum pen size dimension. On slide, the share is handed to
 * DisplayHelper.calculatePenSize and the result is stored in NativeMethods. The checkbox callback
 * does nothing.
 */
package com.ixnenex.particlesandbox.panels;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.DisplayHelper;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

public class PanelToolPenSize extends PanelSlider {

    private static final int SLIDER_MAX = 100;

    public PanelToolPenSize() {

        layerId = 3;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ControllerWindowFragment gameWindowFragment = ((ControllerWindowFragment)((EngineActivity) getActivity()).getWindowFragment());
        MainSandboxController mainSandboxController = (MainSandboxController) gameWindowFragment.getController();
        EngineSurfaceView engineSurfaceView = gameWindowFragment.getEngineSurfaceView();

        //Scale from sandbox units to screen pixels
        int engineViewWidth = engineSurfaceView.getWidth();
        int sandboxWidth = mainSandboxController.getSandboxWidth();

        // Pixels per sandbox cell horizontally; for example, a 1080 px wide view over a 360 wide
        // sandbox gives 3.0. If the view is not laid out yet, its width is 0, so the scale and the
        // resulting progress are 0.
        float scale = (engineViewWidth /  (float) sandboxWidth);
        int penSizeMax = getResources().getDimensionPixelSize(R.dimen.particle_pen_size_max);

        // Example: pen size 10 with scale 3 rounds to 30 px. Against a 60 px maximum that is 0.5,
        // and times 100 gives progress 50. The float cast before dividing keeps the fraction from
        // being lost to integer division.
        int progress = (int) (((float) Math.round(mainSandboxController.getNativeMethods().getPenSize() * scale) / penSizeMax) * SLIDER_MAX);

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setProgress(progress);
    }


    @Override
    void onCheck(boolean newValue) {}


    @Override
    void onSlide(int progress) {

        EngineActivity engineActivity = (EngineActivity)getActivity();
        ControllerWindowFragment windowFragment = (ControllerWindowFragment) engineActivity.getWindowFragment();
        MainSandboxController mainSandboxController = (MainSandboxController) windowFragment.getController();

        //Get sandbox height and width
        int sandboxWidth = mainSandboxController.getSandboxWidth();
        int sandboxHeight = mainSandboxController.getSandboxHeight();

        // Progress becomes a fraction, so 50 gives 0.5. calculatePenSize turns that fraction into
        // the engine's pen size for this sandbox's width and height.
        float percentage = progress / (float) SLIDER_MAX;
        float scaledPenSize = DisplayHelper.calculatePenSize(engineActivity, sandboxWidth, sandboxHeight, percentage);

        mainSandboxController.getNativeMethods().setPenSize(scaledPenSize);
    }
}
