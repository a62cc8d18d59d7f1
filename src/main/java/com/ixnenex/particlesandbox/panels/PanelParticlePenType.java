/*
 * Builds the pen-type button row. For each button created from the title and icon arrays,
 * onButtonCreate matches the title to one of four pen types, tints the button if that type is the
 * controller's current one, and attaches a click listener that sets the type on the
 * MainSandboxController. After a click, the row either asks PanelManager to remove layer 1 or
 * stays open with its highlight moved to the clicked button. Which one happens depends on a
 * preference read when the buttons are built.
 */
package com.ixnenex.particlesandbox.panels;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.ixnenex.particlesandbox.PanelManager;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

public class PanelParticlePenType extends PanelButtonRow {

    public PanelParticlePenType() {
        // Layer 3 is also the panelLayer passed to deselectIcons on click when the row stays open
        // after a selection.
        layerId = 3;
        largePanel = false;

        setTitleArrayId(R.array.button_row_pen_type_titles);
        setIconArrayId(R.array.button_row_pen_type_icons);
    }

    /**
     * Called once per button with its title. The title must equal one of the four literal strings
     * below; otherwise no branch runs and the button ends up with a null listener, so tapping it
     * does nothing.
     */
    @Override
    void onButtonCreate(String title, final View buttonActionItem) {

        View.OnClickListener onClickListener = null;
        final EngineActivity engineActivity = (EngineActivity)getActivity();
        final MainSandboxController mainController = (MainSandboxController) ((ControllerWindowFragment) engineActivity.getWindowFragment()).getController();

        //Are we hiding panel after selecting an item?
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once here and captured by the listeners, so a change to this preference only takes
        // effect once the buttons are created again. A missing key defaults to hiding the panel.
        final boolean hideOnSelect = preferences.getBoolean("hide_on_tool_select", true);

        if(title.equals("Pen")) {

            // Tints the icon only when the current pen type equals PEN. Nothing here clears a
            // tint, so a freshly built row shows the active type as the selected one.
            setButtonActive(buttonActionItem, mainController.getParticlePenType(), MainSandboxController.PARTICLE_PEN_TYPE_PEN); //Initialize button

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainController.setParticlePenType(MainSandboxController.PARTICLE_PEN_TYPE_PEN);

                    // With hiding on, the click calls removePanel with layer 1. Otherwise the row
                    // stays open, and the four-argument setButtonActive deselects layer 3's icons
                    // and tints this button instead.
                    if(hideOnSelect)
                        PanelManager.removePanel(engineActivity, 1);
                    else
                        setButtonActive(buttonActionItem, 0, 0, 3);
                }
            };
        }

        if(title.equals("Line")) {

            // Same pattern as the Pen branch, checked and set against the LINE constant.
            setButtonActive(buttonActionItem, mainController.getParticlePenType(), MainSandboxController.PARTICLE_PEN_TYPE_LINE); //Initialize button

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainController.setParticlePenType(MainSandboxController.PARTICLE_PEN_TYPE_LINE);

                    if(hideOnSelect)
                        PanelManager.removePanel(engineActivity, 1);
                    else
                        setButtonActive(buttonActionItem, 0, 0, 3);
                }
            };
        }

        if (title.equals("Rectangle")) {

            // Same pattern again, for the RECTANGLE constant.
            setButtonActive(buttonActionItem, mainController.getParticlePenType(), MainSandboxController.PARTICLE_PEN_TYPE_RECTANGLE); //Initialize button

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainController.setParticlePenType(MainSandboxController.PARTICLE_PEN_TYPE_RECTANGLE);

                    if(hideOnSelect)
                        PanelManager.removePanel(engineActivity, 1);
                    else
                        setButtonActive(buttonActionItem, 0, 0, 3);
                }
            };
        }

        if(title.equals("Fill")){

            // Same pattern again, for the FILL constant.
            setButtonActive(buttonActionItem, mainController.getParticlePenType(), MainSandboxController.PARTICLE_PEN_TYPE_FILL); //Initialize button

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainController.setParticlePenType(MainSandboxController.PARTICLE_PEN_TYPE_FILL);

                    if(hideOnSelect)
                        PanelManager.removePanel(engineActivity, 1);
                    else
                        setButtonActive(buttonActionItem, 0, 0, 3);
                }
            };
        }

        // onClickListener is still null when the title matched none of the branches, which clears
        // any listener already on the view.
        buttonActionItem.setOnClickListener(onClickListener);
    }


    /**
     * Initial-state tint: applies the selected colour with MULTIPLY blending only when
     * particlePenType equals toggle. For example, current type LINE against toggle LINE tints the
     * icon, while LINE against PEN leaves it as it was.
     */
    private void setButtonActive(View buttonActionItem, int particlePenType, int toggle) {
        if (particlePenType == toggle) {
            ImageView imageViewActionIcon = buttonActionItem.findViewById(R.id.imageViewActionIcon);
            imageViewActionIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.iconSelected), android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Click-time selection: asks PanelManager to deselect the icons on panelLayer, then tints this
     * button's icon, so the highlight moves from the old choice to the new one.
     */
    protected void setButtonActive(View buttonActionItem, int particlePenType, int toggle, int panelLayer) {
        PanelManager.deselectIcons((EngineActivity)getActivity(), panelLayer);
        ImageView iconImageView = buttonActionItem.findViewById(R.id.imageViewActionIcon);
        iconImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.iconSelected), android.graphics.PorterDuff.Mode.MULTIPLY);
    }
}
