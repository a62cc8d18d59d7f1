/*
 * Plain data holder for one saved sandbox: its name, version, size, orientation, per-cell particle
 * and fountain arrays, background color, entities and creation and modification timestamps. Both
 * short constructors delegate to the full one, which stores every argument as given. Arrays and
 * the entity list are kept by reference, so later changes by the caller show through the getters.
 * The getters hand back these same references, except that a null entity list is replaced by a
 * fresh empty list.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.entities.Entity;

import java.util.ArrayList;
import java.util.List;

// Contains all the data for a sandbox
public class Sandbox
{
	/**
	 * Orientation is kept as one of these int codes rather than an enum.
	 */
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;

	private String name = "";

	private int version = 0; // For versioning
	private int width = 0; // Width of the sandbox
	private int height = 0; // Height of the sandbox
	private int orientation = ORIENTATION_PORTRAIT; // App orientation: ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	private int[] particleData; // The particle data of the sandbox, what particles are where
	private boolean[] fountainData; // The fountain data of the sandbox, where the fountains are
	private Color backgroundColor; // The background color of the sandbox
	private List<Entity> entityList; // The entities in the scene

	// Metadata
	private long dateCreated;
	private long dateModified;

	/**
	 * Leaves the size and timestamps at zero and the data arrays, color and entity list null, so
	 * callers must set them before use.
	 */
	public Sandbox()
	{
		this("", 0, 0, 0, ORIENTATION_PORTRAIT, null, null, null, null, 0, 0);
	}

	public Sandbox(String name)
	{
		this(name, 0, 0, 0, ORIENTATION_PORTRAIT, null, null, null, null, 0, 0);
	}

	public Sandbox(String name, int version, int width, int height, int orientation, int[] particleData, boolean[] fountainData, Color backgroundColor, List<Entity> entityList, long dateCreated, long dateModified)
	{
		this.name = name;
		this.version = version;
		this.width = width;
		this.height = height;
		this.orientation = orientation;
		this.particleData = particleData;
		this.fountainData = fountainData;
		this.backgroundColor = backgroundColor;
		this.entityList = entityList;
		this.dateCreated = dateCreated;
		this.dateModified = dateModified;
	}

	public void setName(String name) { this.name = name; }

	public String getName() { return name; }

	public void setVersion(int version) { this.version = version; }

	public int getVersion() { return version; }

	public void setWidth(int width) { this.width = width; }

	public int getWidth() { return width; }

	public void setHeight(int height) { this.height = height; }

	public int getHeight() { return height; }

	public void setOrientation(int orientation) {this.orientation = orientation; }

	public int getOrientation() { return orientation; }

	/**
	 * The array is stored without copying, so the caller and this sandbox share it.
	 */
	public void setParticleData(int[] particleData) { this.particleData = particleData; }

	public int[] getParticleData() { return particleData; }

	public void setFountainData(boolean[] fountainData) { this.fountainData = fountainData; }

	public boolean[] getFountainData() { return fountainData; }

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(Color color){
		this.backgroundColor = color;
	}

	/**
	 * A null list yields a new empty list on each call that is not stored, so adding to it does
	 * not change the sandbox.
	 */
	public List<Entity> getEntityList()
	{
		if(entityList == null)
		{
			return new ArrayList<Entity>();
		}

		return entityList;
	}

	public void setDateCreated(long dateCreated) { this.dateCreated = dateCreated; }

	public long getDateCreated() { return dateCreated; }

	public void setDateModified(long dateModified) { this.dateModified = dateModified; }

	public long getDateModified() { return dateModified; }
}
