package com.ixnenex.particlesandbox.windows;

import com.ixnenex.particlesandbox.Constants;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.ToolController;
import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.DisplayHelper;

import java.util.ArrayList;

/**
 * Base class for handling common calls in the main menu screens
 */
public abstract class SandboxMenuWindowFragment extends SandboxWindowFragment {

    private static final float DEFAULT_FOUNTAIN_MAGNITUDE = 10f; // default fountain particle magnitude value for all menu windows
    /**
     * This is a float so the fountain width division below is not integer division.
     */
    private static final float TITLE_FOUNTAIN_COUNT = 3f; // how many fountains to show on the title screen

    private boolean isTouchAllowed = false;

    @Override
    public void onOrientationChanged(Graphics graphics, int width, int height) {
        super.onOrientationChanged(graphics, width, height);

        // post so the session is set up on the view's UI thread
        requireView().post(() -> {
            // The fragment may be removed, or its view destroyed, before this posted runnable
            // runs.
            if (isRemoving() || getView() == null) {
                return;
            }
            MainSandboxController controller = (MainSandboxController) getController();

            // create the particle sandbox
            Sandbox mySandbox = createSandbox(width, height);

            // start a sandbox session
            controller.setCurrentSandbox(mySandbox);

            // The sandbox must be set on the controller before the session starts. Fountains and
            // touch are set up after the start, and the logic thread starts last.
            getController().startSession();

            // create and start any respective fountains on the currently loaded sandbox
            createFountains(mySandbox.getWidth(), mySandbox.getHeight());

            onPostSessionStart();

            if (isTouchAllowed()) {
                float penSize = DisplayHelper.calculatePenSize(getEngineActivity(), mySandbox.getWidth(), mySandbox.getHeight(), 0.25f);
                controller.getNativeMethods().setPenSize(penSize);
                controller.setSelectedParticleIndex(controller.getNativeMethods().getFireParticleIndex());
                controller.attachTouchListener(getEngineSurfaceView());
            }

            controller.startLogicThread();
        });
    }

    /**
     * Returns an instance of Sandbox
     *
     * @param width  sandbox width
     * @param height sandbox height
     *
     * @return new instance of sandbox
     */
    private Sandbox createSandbox(int width, int height) {
        MainSandboxController controller = (MainSandboxController) getController();
        // In portrait the width is the resource value. In landscape the width is scaled by the
        // aspect ratio, so the short side always equals the resource value.
        boolean portrait = width < height;
        float aspectRatio = (float) width / height;
        int mySandboxWidth = getResources().getInteger(R.integer.title_sandbox_width);
        if (!portrait) {
            // Example: a resource width of 100 on 1920x1080 (ratio 1.778) gives a width of 178,
            // and the next line then gives a height of 100.
            mySandboxWidth = Math.round(mySandboxWidth * aspectRatio);
        }
        int mySandboxHeight = Math.round(mySandboxWidth / aspectRatio);
        return new Sandbox(null, controller.getSandboxLoaderManager().getCurrentSandboxVersion(), mySandboxWidth, mySandboxHeight, Sandbox.ORIENTATION_PORTRAIT, null, null, Constants.DEFAULT_BACKGROUND_COLOR, new ArrayList<>(), Constants.DATE_CREATED_NEVER, 0L);
    }

    /**
     * Creates the fountains on the screen
     *
     * @param width  sandbox width
     * @param height sandbox height
     */
    private void createFountains(int width, int height) {
        MainSandboxController controller = (MainSandboxController) getController();
        // The fountain toggle is on only around the setParticle calls below and is turned off
        // again afterwards. Keep those calls between the two toggles.
        controller.getNativeMethods().setToggleFountain(true);
        controller.getNativeMethods().setSprayMagnitude(1);
        controller.getNativeMethods().setFountainMagnitude(DEFAULT_FOUNTAIN_MAGNITUDE);

        int[] fountainParticles = {
                controller.getNativeMethods().getWaterParticleIndex(),
                controller.getNativeMethods().getSandParticleIndex(),
                controller.getNativeMethods().getOilParticleIndex()
        };

        // The width is truncated. For example, 178 / 3 gives 59, so the three bands cover columns
        // 0 to 176 and the last column stays empty.
        int fountainWidth = (int) (width / TITLE_FOUNTAIN_COUNT);
        // Bands are laid out side by side. fountainParticles must not hold more entries than
        // TITLE_FOUNTAIN_COUNT, or the bands run past the sandbox width.
        for (int fountainIndex = 0; fountainIndex < fountainParticles.length; fountainIndex++) {
            int fountainX = (fountainWidth * fountainIndex);
            for (int x = 0; x < fountainWidth; x++) {
                // All fountains are placed on row 1.
                ToolController.setParticle(fountainX + x, 1, fountainParticles[fountainIndex]);
            }
        }
        controller.getNativeMethods().setToggleFountain(false);
    }

    /**
     * Returns true if touching is allowed on the main view, false otherwise
     *
     * @return if touching is allowed
     */
    public boolean isTouchAllowed() {
        return isTouchAllowed;
    }

    /**
     * Sets whether touching is allowed on the main view
     *
     * @param touchAllowed true if touch allowed, false otherwise
     */
    public void setTouchAllowed(boolean touchAllowed) {
        isTouchAllowed = touchAllowed;
    }

    /**
     * Override when needing an action once a session has started
     */
    public abstract void onPostSessionStart();
}
