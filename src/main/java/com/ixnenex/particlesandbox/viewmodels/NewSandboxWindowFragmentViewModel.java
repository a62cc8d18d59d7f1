/*
 * Holds the settings for a new sandbox as plain fields with no validation: size ratio, background
 * color, orientation, width and height. The numbers start at 0 and the color at null until their
 * setters run.
 */
package com.ixnenex.particlesandbox.viewmodels;

import com.ixnenex.particlesandbox.engine.util.Color;

public class NewSandboxWindowFragmentViewModel extends ControllerWindowFragmentViewModel
{

	private float sandboxSizeRatio;
	private Color sandboxBackgroundColor;
	/**
	 * An int orientation code of the kind SandboxUtil.getOrientationFromSandbox maps to a screen
	 * orientation.
	 */
	private int sandboxOrientation;
	private int sandboxWidth;
	private int sandboxHeight;

	public float getSandboxSizeRatio()
	{
		return sandboxSizeRatio;
	}

	public void setSandboxSizeRatio(float sandboxSizeRatio)
	{
		this.sandboxSizeRatio = sandboxSizeRatio;
	}

	public Color getSandboxBackgroundColor()
	{
		return sandboxBackgroundColor;
	}

	public void setSandboxBackgroundColor(Color sandboxBackgroundColor)
	{
		this.sandboxBackgroundColor = sandboxBackgroundColor;
	}

	public int getSandboxOrientation()
	{
		return sandboxOrientation;
	}

	public void setSandboxOrientation(int sandboxOrientation)
	{
		this.sandboxOrientation = sandboxOrientation;
	}

	public int getSandboxWidth()
	{
		return sandboxWidth;
	}

	public void setSandboxWidth(int sandboxWidth)
	{
		this.sandboxWidth = sandboxWidth;
	}

	public int getSandboxHeight()
	{
		return sandboxHeight;
	}

	public void setSandboxHeight(int sandboxHeight)
	{
		this.sandboxHeight = sandboxHeight;
	}
}
