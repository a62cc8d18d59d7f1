/*
 * Defines the contract that each sandbox file format implements. The save methods write particles,
 * fountains, entities or a framebuffer to a path. The load and getter methods each read one piece
 * back from a path, so each call stands alone and may reopen the file. The stored controller is
 * the object implementations cast to reach the loader manager and the native methods.
 */
package com.ixnenex.particlesandbox.sandbox_io;

import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.entities.Entity;
import com.ixnenex.particlesandbox.game_controllers.Controller;

import java.nio.ByteBuffer;
import java.util.List;

//--------------------------------------------------------------------------------
// Base loader of all the different sandbox data structure loaders (classes that
// can load, parse and save particle sandboxes).
//--------------------------------------------------------------------------------
public abstract class SandboxLoader {
	
	//Controller for this particular sandbox loader.
	private Controller controller;
	
	//---------------------------------------------------------------------------------------------
	public SandboxLoader(Controller controller) {
		// The implementations in this document cast this to MainSandboxController, so any other
		// Controller type fails there with a ClassCastException.
		this.controller = controller;
	}

	//---------------------------------------------------------------------------------------------
	public Controller getController() {
		return controller;
	}

	//---------------------------------------------------------------------------------------------
	public void setController(Controller controller) {
		// Replacing the controller affects every later call, because implementations read it
		// through getController each time.
		this.controller = controller;
	}
	
	//---------------------------------------------------------------------------------------------
	//Saving data.
	//---------------------------------------------------------------------------------------------
	public abstract void saveSandboxParticleData(int width, int height, int orientation, int[] particles, boolean[] fountains, String path, Color backgroundColor, long dateCreated);
	public abstract void saveFramebufferData(ByteBuffer framebuffer, String path);
	public abstract void saveEntityData(List<Entity> entities, String path);
	
	//---------------------------------------------------------------------------------------------
	//Loading methods.
	//---------------------------------------------------------------------------------------------
	public abstract int[] loadSandboxParticleData(String path);
	/**
	 * Returns one fountain flag per cell, in the same index order as the particle array.
	 */
	public abstract boolean[] loadSandboxFountainData(String path);
	
	//---------------------------------------------------------------------------------------------
	public abstract int getSandboxOrientation(String path);
	/**
	 * Width, height and orientation are read from the file header at path, not from any array
	 * already loaded.
	 */
	public abstract int getSandboxWidth(String path);
	public abstract int getSandboxHeight(String path);
	public abstract Color getBackgroundColor(String path);
	public abstract long getDateCreated(String path);
	public abstract long getDateModified(String path);
	public abstract String getSandboxName(String path);
	public abstract List<Entity> getEntityList(String path);
	
	//---------------------------------------------------------------------------------------------
	public abstract byte[] getFramebufferData(String path);
	public abstract Sandbox getSandbox(String path);
}
