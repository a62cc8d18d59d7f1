/*
 * Adds to ControllerWindowFragmentViewModel a list of sandbox names and a map from string keys to
 * SandboxState. The setters store the given references, and both fields are null until set.
 */
package com.ixnenex.particlesandbox.viewmodels;

import com.ixnenex.particlesandbox.windows.load.SandboxState;

import java.util.List;
import java.util.Map;

public class LoadSandboxViewModel extends ControllerWindowFragmentViewModel
{

	private List<String> sandboxNameList;
	private Map<String, SandboxState> sandboxMetaDataMap;

	public LoadSandboxViewModel() {}

	public List<String> getSandboxNameList()
	{
		return sandboxNameList;
	}

	public void setSandboxNameList(List<String> sandboxNameList)
	{
		this.sandboxNameList = sandboxNameList;
	}

	public Map<String, SandboxState> getSandboxMetaDataMap() {
		return sandboxMetaDataMap;
	}

	public void setSandboxMetaDataMap(Map<String, SandboxState> sandboxMetaDataMap) {
		this.sandboxMetaDataMap = sandboxMetaDataMap;
	}
}
