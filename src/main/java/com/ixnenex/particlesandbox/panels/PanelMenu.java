/*
 * Builds the layer-1 menu row. The constructor points PanelButtonRow at the menu title and icon
 * arrays, and inflating those arrays calls onButtonCreate once per title to attach a click
 * listener chosen by exact title text. Most buttons toggle a panel in layer 2 through PanelManager
 * and then recolor their icon by checking which panel now occupies that layer. Play flips the
 * native pause flag and swaps its icon, Save passes the pause state to PanelSave, and Exit asks
 * for confirmation before returning to the title window.
 */
package com.ixnenex.particlesandbox.panels;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnenex.particlesandbox.PanelManager;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.DisplayHelper;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

/**
 * A Panel in layer 1 containing buttons which toggle other panels in the layer above it.
 * For instance, clicking on the particle button from the menu will toggle the particle chooser panel.
 * Clicking on the same button again will remove that panel.
 */
public class PanelMenu extends PanelButtonRow
{
    /**
     * Being a small panel, it gets the button panel background from Panel.onViewCreated instead of
     * margins; the array ids must be set here because PanelButtonRow only inflates buttons when
     * the title array id is above -1.
     */
    public PanelMenu()
    {
        this.layerId = 1;
        this.largePanel = false;
        setTitleArrayId(R.array.button_row_menu_titles);
        setIconArrayId(R.array.button_row_menu_icons);
    }

    /**
     * Runs once per title during inflation; the checks below compare the exact title text, so a
     * title matching none of them leaves the listener null and that button has no click handling.
     */
    @Override
    void onButtonCreate(final String buttonActionItemTitle, final View buttonActionItem)
    {
        // The casts assume the hosting activity is an EngineActivity whose window fragment is a
        // ControllerWindowFragment driving a MainSandboxController; the controller is looked up
        // once here and captured by the Play and Save listeners.
        ControllerWindowFragment windowFragment = ((ControllerWindowFragment) ((EngineActivity) getActivity()).getWindowFragment());
        final MainSandboxController controller = (MainSandboxController) windowFragment.getController();

        View.OnClickListener onClickListener = null;

        // Menu button removes the panels from layer 1
        if (buttonActionItemTitle.equals("Menu"))
        {
            onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PanelManager.removePanel(((EngineActivity) getActivity()), 1);
                }
            };
        }

        // Particles button toggles the particle chooser
        if (buttonActionItemTitle.equals("Particles"))
        {
            onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggling must come first: setButtonActive then inspects layer 2, so a second
                    // click that removes the chooser leaves this icon white rather than selected.
                    PanelManager.togglePanel(((EngineActivity) getActivity()), PanelParticleChooser.class, "particles");

                    // color this as active
                    setButtonActive(buttonActionItem, PanelParticleChooser.class, layerId + 1, layerId);
                }
            };
        }

        if (buttonActionItemTitle.equals("Tools"))
        {
            onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // No tag string is passed for this toggle, unlike the Particles and Help
                    // buttons.
                    PanelManager.togglePanel(((EngineActivity) getActivity()), PanelTools.class);

                    // color this as active
                    setButtonActive(buttonActionItem, PanelTools.class, layerId + 1, layerId);
                }
            };
        }

        if (buttonActionItemTitle.equals("Play"))
        {
            // Sets the starting icon from the current pause state, so the button shows play while
            // paused and pause while running.
            togglePlayPauseImage(controller, buttonActionItem);

            onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Inverts the native pause flag, then reads it back to pick the new icon; for
                    // example, a running simulation becomes paused and the icon switches to play.
                    controller.getNativeMethods().setPaused(!controller.getNativeMethods().isPaused());
                    togglePlayPauseImage(controller, buttonActionItem);
                }
            };
        }

        if (buttonActionItemTitle.equals("Save"))
        {
            onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle args = new Bundle();
                    // Records whether the simulation was paused when the save panel was opened,
                    // under the key "paused", for PanelSave to read from its arguments.
                    args.putBoolean("paused", controller.getNativeMethods().isPaused());
                    PanelManager.togglePanel(((EngineActivity) getActivity()), PanelSave.class, args);

                    // color this as active
                    setButtonActive(buttonActionItem, PanelSave.class, layerId + 1, layerId);
                }
            };
        }

        if (buttonActionItemTitle.equals("Help"))
        {
            onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PanelManager.togglePanel(((EngineActivity) getActivity()), PanelHelp.class, "help");

                    // color this as active
                    setButtonActive(buttonActionItem, PanelHelp.class, layerId + 1, layerId);
                }
            };
        }

        if (buttonActionItemTitle.equals("Exit"))
        {
            onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Runs only when the user confirms the dialog; switching to
                    // TitleWindowFragment also sets the screen orientation to follow the sensor.
                    Runnable confirmExitPositive = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // go back to the title window
                            windowFragment.switchWindows(new TitleWindowFragment(), ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    };

                    String message = getActivity().getResources().getString(R.string.exit_confirm);
                    // No action is passed for the negative choice of the dialog.
                    DisplayHelper.showDialog(getActivity(), message, confirmExitPositive, null);
                }
            };
        }

        // For an unmatched title this passes null, which clears any click handler on the button.
        buttonActionItem.setOnClickListener(onClickListener);
    }

    /**
     * Chooses the icon from the current pause state rather than flipping it, so calling it twice
     * in a row leaves the same image.
     */
    private void togglePlayPauseImage(MainSandboxController controller, View buttonActionItem)
    {
        int drawableId = controller.getNativeMethods().isPaused() ? R.drawable.button_play : R.drawable.button_pause;
        Drawable d = getResources().getDrawable(drawableId);
        ImageView imageViewActionIcon = buttonActionItem.findViewById(R.id.imageViewActionIcon);
        imageViewActionIcon.setImageDrawable(d);
    }
}
