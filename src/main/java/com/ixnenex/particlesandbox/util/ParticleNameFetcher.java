/*
 * Builds a lookup from the engine's particle indices to Android string resource IDs, so that a
 * particle's display name can be shown for a given index. generateParticleNameList clears the map.
 * It then asks the controller's native methods for the index registered under each English
 * particle name and stores that index against the matching resource. getParticleName resolves an
 * index through the given activity's resources, so generateParticleNameList must run first.
 */
package com.ixnenex.particlesandbox.util;

import android.app.Activity;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;

import java.util.HashMap;

public class ParticleNameFetcher
{

	/**
	 * Must be a MainSandboxController whenever addParticle runs, because addParticle casts it.
	 */
	private Controller controller;
	private HashMap<Integer, Integer> particleNameMap;

	public ParticleNameFetcher(Controller controller)
	{
		this.controller = controller;
		particleNameMap = new HashMap<>();
	}

	public void generateParticleNameList()
	{
		// Clearing first lets the list be regenerated without indices from an earlier native state
		// surviving.
		particleNameMap.clear();
		addParticle("Acid", R.string.particle_acid);
		addParticle("Air", R.string.particle_air);
		addParticle("Fire", R.string.particle_fire);
		addParticle("Hydrogen", R.string.particle_hydrogen);
		addParticle("Iron Bar", R.string.particle_iron_bar);
		addParticle("Iron Powder", R.string.particle_iron_powder);
		addParticle("Napalm", R.string.particle_napalm);
		addParticle("Oil", R.string.particle_oil);
		addParticle("Plant", R.string.particle_plant);
		addParticle("Salt", R.string.particle_salt);
		addParticle("Sand", R.string.particle_sand);
		addParticle("Steam", R.string.particle_steam);
		addParticle("Stone", R.string.particle_stone);
		addParticle("Void", R.string.particle_void);
		addParticle("Water", R.string.particle_water);
		addParticle("Wood", R.string.particle_wood);
		addParticle("Magma", R.string.particle_magma);
		addParticle("Ice", R.string.particle_ice);
		addParticle("Corrosive Gas", R.string.particle_corrosive_gas);
		addParticle("Wax", R.string.particle_wax);
		addParticle("Gun Powder", R.string.particle_gun_powder);
		addParticle("Steel", R.string.particle_steel);
		addParticle("Caesium Powder", R.string.particle_caesium_powder);
		addParticle("Caesium Bar", R.string.particle_caesium_bar);
		addParticle("Snow", R.string.particle_snow);
		addParticle("Coal", R.string.particle_coal);
		addParticle("Methane", R.string.particle_methane);
		addParticle("Strong Fuse", R.string.particle_strong_fuse);
		addParticle("White Phosphorus", R.string.particle_white_phosphorus);
		addParticle("Red Phosphorus", R.string.particle_red_phosphorus);
		addParticle("Fly", R.string.particle_fly);
		addParticle("Fire Fly", R.string.particle_fire_fly);
	}

	private void addParticle(String name, int resourceId)
	{
		int index = ((MainSandboxController) controller).getNativeMethods().getParticleIndexByName(name);
		// If two names return the same index, the later call overwrites the earlier resource ID.
		particleNameMap.put(index, resourceId);
	}

	public String getParticleName(Activity activity, int index)
	{
		// An index that was never added makes get return null, which throws NullPointerException
		// when it is unboxed to the int resource ID.
		return activity.getResources().getString(particleNameMap.get(index));
	}

}
