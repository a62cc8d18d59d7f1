package com.ixnenex.particlesandbox.viewmodels;

import androidx.lifecycle.ViewModel;

import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.util.ClassHelper;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

/**
 * Keeps a window's controller across configuration changes.
 */
public class ControllerWindowFragmentViewModel extends ViewModel
{

	private Controller controller;

	/**
	 * Creates the controller on the first call only, and hands it the window on every call, since
	 * a recreated window is a new fragment.
	 */
	public void initController(Class controllerClass, ControllerWindowFragment windowFragment)
	{
		if(controller == null) controller = (Controller) ClassHelper.getInstance(controllerClass);
		controller.setWindowFragment(windowFragment);
	}

	public Controller getController()
	{
		return controller;
	}
}
