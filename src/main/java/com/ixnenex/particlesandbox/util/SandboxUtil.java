package com.ixnenex.particlesandbox.util;

/**
 * Static helpers only; the class holds no state.
 */
public class SandboxUtil
{

	// Sandbox orientation 1 maps to 0, every other value maps to 1
	public static int getOrientationFromSandbox(int sanboxOrientation)
	{
		if(sanboxOrientation != 1)
		{
			return 1;
		}
		return 0;
	}

}
