package com.ixnenex.particlesandbox.util;

import android.content.pm.ActivityInfo;

import com.ixnenex.particlesandbox.Sandbox;

/**
 * Static helpers only; the class holds no state.
 */
public class SandboxUtil
{

	// A landscape sandbox maps to the landscape screen, every other value to portrait
	public static int getOrientationFromSandbox(int sandboxOrientation)
	{
		if(sandboxOrientation != Sandbox.ORIENTATION_LANDSCAPE)
		{
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

}
