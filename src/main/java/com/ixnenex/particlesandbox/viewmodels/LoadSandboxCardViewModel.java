/*
 * Holds one sandbox's metadata and its bitmap as plain fields. Both stay null until set, and no
 * LiveData is used, so changes are not observed.
 */
package com.ixnenex.particlesandbox.viewmodels;

import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import com.ixnenex.particlesandbox.SandboxMetaData;

public class LoadSandboxCardViewModel extends ViewModel
{

	private SandboxMetaData sandboxMetaData;
	private Bitmap sandboxBitmap;

	public SandboxMetaData getSandboxMetaData()
	{
		return sandboxMetaData;
	}

	public void setSandboxMetaData(SandboxMetaData sandboxMetaData)
	{
		this.sandboxMetaData = sandboxMetaData;
	}

	public Bitmap getSandboxBitmap()
	{
		return sandboxBitmap;
	}

	public void setSandboxBitmap(Bitmap sandboxBitmap)
	{
		this.sandboxBitmap = sandboxBitmap;
	}
}
