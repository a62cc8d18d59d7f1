package com.ixnenex.particlesandbox.viewmodels;

import androidx.lifecycle.ViewModel;

/**
 * Holds whether the simulation was paused before the save panel paused it.
 */
public class PanelSaveViewModel extends ViewModel
{

	private boolean paused;

	public boolean isPaused()
	{
		return paused;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
}
