package com.ixnenex.particlesandbox;

import java.util.HashMap;
import java.util.Map;

// Holds sandboxes in memory, keyed by name
public class SandboxCache
{
	private Map<String, Sandbox> sandboxMap = new HashMap<String, Sandbox>();

	/**
	 * An existing entry with the same name is replaced. The key is not checked against
	 * sandbox.getName().
	 */
	public void add(String name, Sandbox sandbox)
	{
		sandboxMap.put(name, sandbox);
	}

	// Returns a reference to the sandbox with the specified name or null if one cannot be found
	public Sandbox get(String name)
	{
		return sandboxMap.get(name);
	}

	public void clear()
	{
		sandboxMap.clear();
	}
}
