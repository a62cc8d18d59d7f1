/*
 * Holds a current and a new Color as LiveData. Either the getter or the setter creates each
 * LiveData on first use, so an observer attached through a getter before any value is set still
 * receives later updates.
 */
package com.ixnenex.particlesandbox.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixnenex.particlesandbox.engine.util.Color;

public class ColorChooserViewModel extends ViewModel
{

	private MutableLiveData<Color> currentColor;
	private MutableLiveData<Color> newColor;

	public void setCurrentColor(Color currentColor)
	{
		if(this.currentColor == null) this.currentColor = new MutableLiveData<>();
		// setValue must run on the main thread, and it notifies active observers at once.
		this.currentColor.setValue(currentColor);
	}

	public LiveData<Color> getCurrentColor() {
		if(this.currentColor == null) this.currentColor = new MutableLiveData<>();
		return currentColor;
	}

	public void setNewColor(Color newColor) {
		if(this.newColor == null) this.newColor = new MutableLiveData<>();
		this.newColor.setValue(newColor);
	}

	public LiveData<Color> getNewColor() {
		if(this.newColor == null) this.newColor = new MutableLiveData<>();
		return newColor;
	}

}
