/*
 * Keeps particle models in a map keyed by their name, and can return them all as an array.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.util.ParticleModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ParticleCache {

    private Map<String, ParticleModel> particleModelMap;

    public ParticleCache(){
        this.particleModelMap = new HashMap<>();
    }

    /**
     * A later model whose name matches an earlier one replaces it, so the map can hold fewer
     * entries than the input array.
     */
    public ParticleCache(ParticleModel[] particleModels){
        this.particleModelMap = new HashMap<>();
        for(ParticleModel particleModel : particleModels){
            particleModelMap.put(particleModel.getName(), particleModel);
        }
    }

    public Map<String, ParticleModel> getParticleModelMap() {
        return particleModelMap;
    }

    /**
     * The given map is stored as-is, not copied, so later changes made through the caller's
     * reference show up here.
     */
    public void setParticleModelMap(Map<String, ParticleModel> particleModelMap) {
        this.particleModelMap = particleModelMap;
    }

    /**
     * Element order follows HashMap iteration, not the order the models were added. An empty map
     * gives an empty array.
     */
    public ParticleModel[] asArray() {
        Collection<ParticleModel> particleModelList = particleModelMap.values();
        return new ArrayList<>(particleModelList).toArray(new ParticleModel[0]);
    }

}
