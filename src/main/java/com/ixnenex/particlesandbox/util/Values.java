/*
 * Reads integer and string resources by ID from the resources of the engine activity that
 * HiveCore's core instance returns.
 */
package com.ixnenex.particlesandbox.util;

import com.ixnenex.particlesandbox.engine.HiveCore;

public class Values
{

	public static int getInteger(int id)
	{
		return HiveCore.getCore().getEngineActivity().getResources().getInteger(id);
	}

	public static String getString(int id)
	{
		return HiveCore.getCore().getEngineActivity().getResources().getString(id);
	}

}
