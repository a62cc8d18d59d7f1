/*
 * Builds the tools button row and gives each button its click action by matching the button's
 * title text. Pen Type, Pen Size, Spray Magnitude and Fountain each toggle a sub-panel through
 * PanelManager and mark their button active one layer above this panel. Clear asks for
 * confirmation before posting a clear to the logic thread. Border flips the controller's border
 * flag and swaps the button icon. Every listener shares one MainSandboxController, which is looked
 * up from the hosting EngineActivity when the button is created.
 */
package com.ixnenex.particlesandbox.panels;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ixnenex.particlesandbox.PanelManager;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.DisplayHelper;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

//--------------------------------------------------------------------------------
// Tools Panel.
//--------------------------------------------------------------------------------
public class PanelTools extends PanelButtonRow {
	
	//---------------------------------------------------------------------------------------------
	public PanelTools() {
		super();
		// Layer 2 is this panel's layer; each sub-panel opened below is registered one layer up,
		// as layerId+1 (3), when its button is marked active.
		layerId = 2;
		largePanel = false;
		
		// Titles and icons come from parallel resource arrays, and each title must match one of
		// the exact, case-sensitive literals in onButtonCreate to get a click action.
		setTitleArrayId(R.array.button_row_tools_titles);
		setIconArrayId(R.array.button_row_tools_icons);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	void onButtonCreate(String title, final View buttonActionItem) {
		// This cast chain throws a ClassCastException unless the activity is an EngineActivity
		// whose window fragment is a ControllerWindowFragment holding a MainSandboxController; the
		// local is final so the listeners can capture it.
		final MainSandboxController mainSandboxController = (MainSandboxController) ((ControllerWindowFragment) ((EngineActivity) getActivity()).getWindowFragment()).getController();
		
		//Select what particle the player is placing (rock, dirt etc).
		View.OnClickListener onClickListener = null;
		if (title.equals("Pen Type")) {
			onClickListener = new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Each press first puts the controller into particle placement, even when that
					// press closes the pen type panel.
					mainSandboxController.setPlaceIndex(MainSandboxController.PLACING_PARTICLES);
					
					//Open the pen type panel.
					PanelManager.togglePanel(((EngineActivity)getActivity()), PanelParticlePenType.class, "pen_type");
					// Marks this button active for the panel at layer 3 relative to layer 2; the
					// next three buttons follow the same pattern with their own panel classes.
					setButtonActive(buttonActionItem, PanelParticlePenType.class, layerId+1, layerId);
				}
			};
		}
		
		//Select what brush size the player is using.
		if (title.equals("Pen Size")) {
			onClickListener = new View.OnClickListener() {
				@Override public void onClick(View v) {
					//Open the pen size panel.
					PanelManager.togglePanel(((EngineActivity)getActivity()), PanelToolPenSize.class);
					setButtonActive(buttonActionItem, PanelToolPenSize.class, layerId+1, layerId);
				}
			};
		}
		
		//Select what spray magnitude the player is using.
		if (title.equals("Spray Magnitude")) {
			onClickListener = new View.OnClickListener() {
				@Override public void onClick(View v) {
					//Open the spray magnitude panel.
					PanelManager.togglePanel(((EngineActivity)getActivity()), PanelToolSprayMagnitude.class);
					setButtonActive(buttonActionItem, PanelToolSprayMagnitude.class, layerId+1, layerId);
				}
			};
		}
		
		//Configure the fountain.
		if (title.equals("Fountain")) {
			onClickListener = new View.OnClickListener() {
				@Override public void onClick(View v) {
					//Open the fountain panel.
					PanelManager.togglePanel(((EngineActivity)getActivity()), PanelToolFountain.class);
					setButtonActive(buttonActionItem, PanelToolFountain.class, layerId+1, layerId);
				}
			};
		}
		
		//Clear the sandbox canvas.
		if (title.equals("Clear")) {
			onClickListener = new View.OnClickListener() {
				@Override public void onClick(View v) {
					//Ask for confirmation, then clear on the logic thread.
					Runnable onPress = new Runnable() {
						@Override public void run() {
							Runnable run = new Runnable() {
								@Override public void run() {
									// The border is drawn last, so it is laid over the freshly
									// cleared sandbox and explosions.
									mainSandboxController.getNativeMethods().clearSandbox();
									mainSandboxController.getNativeMethods().nativeClearExplosions();
									mainSandboxController.drawBorder();
								}
							};
							mainSandboxController.getLogicThread().setEvent(run);
						}
					};
					String text = getActivity().getResources().getString(R.string.clear_confirm);
					DisplayHelper.showDialog(getActivity(), text, onPress, null);
				}
			};
		}
		
		//Toggle the on/off state of the sandbox border.
		if (title.equals("Border")) {
			// Sets the icon once at creation so it matches the current border state before any
			// press.
			toggleBorderOnOffImage(buttonActionItem, mainSandboxController);
			onClickListener = new View.OnClickListener() {
				@Override public void onClick(View v) {
					mainSandboxController.setBorder(!mainSandboxController.hasBorder());
					toggleBorderOnOffImage(buttonActionItem, mainSandboxController);
				}
			};
		}
		// Runs for every title; an unmatched title installs null, which clears any earlier
		// listener.
		buttonActionItem.setOnClickListener(onClickListener);
	}
	
	//---------------------------------------------------------------------------------------------
	//Update the "Border" option image (on/off).
	//---------------------------------------------------------------------------------------------
	private void toggleBorderOnOffImage(View v, MainSandboxController mainSandboxController) {
		int image = (mainSandboxController.hasBorder()) ? R.drawable.button_border_off : R.drawable.button_border_on;
		Drawable drawable = getResources().getDrawable(image);
		ImageView imageView = v.findViewById(R.id.imageViewActionIcon);
		imageView.setImageDrawable(drawable);
	}
	
}
