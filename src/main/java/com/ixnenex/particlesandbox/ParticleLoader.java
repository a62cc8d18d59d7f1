/*
 * Reads particle definition assets under "particle_data/", turns each into a ParticleModel and
 * pushes the models to native code. Loading runs in two parallel passes: the first maps each
 * asset's "name" line to that asset's position in the input array, and the second parses every
 * line of every asset, turning particle names in change, outline, collide, cool and heat lines
 * into indices through that map. The map must be complete before the second pass starts, because a
 * name missing from it unboxes null and throws. The controller must be a MainSandboxController,
 * since native calls go through that cast.
 */
package com.ixnenex.particlesandbox;

import android.content.Context;

import com.ixnenex.particlesandbox.engine.resource.Loader;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.ParticleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ParticleLoader {

    /**
     * Numeric type codes stored on the model; the "type" line's text is mapped to one of these,
     * and text matching none of them yields SAND (0).
     */
    private static final int PARTICLE_TYPE_SAND = 0;
    private static final int PARTICLE_TYPE_OUTLINE = 1;
    private static final int PARTICLE_TYPE_SOLID = 2;
    private static final int PARTICLE_TYPE_BLANK = 3;
    private static final int PARTICLE_TYPE_SELF_COLLIDE = 4;
    private static final int PARTICLE_TYPE_FLY = 5;

    /**
     * Shifts that pack red, green and blue into the top three bytes of one int; the lowest byte is
     * never written here. For example, red 200 becomes 0xC8000000.
     */
    private static final int RED_PIXEL_BIT_OFFSET = 24;
    private static final int GREEN_PIXEL_BIT_OFFSET = 16;
    private static final int BLUE_PIXEL_BIT_OFFSET = 8;
    private static final int PIXEL_BIT_MASK = 255;

    private Controller controller;

    public ParticleLoader(Controller controller) {
        this.controller = controller;
    }

    public List<ParticleModel> loadParticles(Context context, String[] particleAssetNameArr) {
        return getParticleModelList(context, particleAssetNameArr);
    }

    /**
     * Native arrays are sized first with the total count, then each model is sent along with that
     * same count. Models go in list order, which is task completion order, so native code must
     * rely on each model's own index.
     */
    public void bufferParticlesToNative(List<ParticleModel> particleModelList) {

        MainSandboxController mainSandboxController = (MainSandboxController) controller;

        final int numParticles = particleModelList.size();

        mainSandboxController.getNativeMethods().nativeInitParticleArrays(numParticles);

        for (ParticleModel particleModel : particleModelList) {
            mainSandboxController.getNativeMethods().nativeSetParticleData(particleModel, numParticles);
        }
    }

    /**
     * Asynchronously converts list of particle asset names into a list of
     * particle models that hold particle data
     * @return particleModelList
     */
    private List<ParticleModel> getParticleModelList(Context context, String[] particleAssetNameArr) {

        Map<String, Integer> particleIndexMap = buildParticleIndexMap(context, particleAssetNameArr);

        // Synchronized because every loader task appends from its own worker thread.
        List<ParticleModel> particleModelList = Collections.synchronizedList(new ArrayList<>());

        // One task per asset, run on a pool sized to the processor count.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        for(String particleName : particleAssetNameArr) {
            executor.execute(() -> {
                ParticleModel particleModel = loadParticleModel(context, particleName, particleIndexMap);
                particleModelList.add(particleModel);
            });
        }

        executor.shutdown();

        try {
            // shutdown followed by a practically unbounded wait guarantees all tasks have finished
            // before the list is returned; if interrupted, the trace is printed and whatever was
            // added so far is returned.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return particleModelList;
    }

    /**
     * Maps each particle's name to the position of its asset in the given array
     */
    private Map<String, Integer> buildParticleIndexMap(Context context, String[] particleAssetNameArr) {

        // Synchronized because tasks insert concurrently.
        Map<String, Integer> particleIndexMap = Collections.synchronizedMap(new HashMap<>());

        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        for(int i = 0; i < particleAssetNameArr.length; i++) {
            // Effectively final copy of the loop counter so the lambda can capture it.
            int numParticle = i;
            executor.execute(() -> {
                String particlePath = "particle_data/" + particleAssetNameArr[numParticle];
                ArrayList<String> particleAttributes = Loader.listRawAsset(context, particlePath);

                // An asset that listRawAsset returns null for adds no name, so other particles
                // cannot reference it.
                if (particleAttributes != null) {
                    for(String attribute : particleAttributes) {
                        // Each line is expected as "field: value"; only the first "name" line
                        // counts, and the return ends this task at once. If two assets share a
                        // name, whichever task writes last decides its index.
                        String[] data = attribute.split(": ");
                        String field = data[0];
                        String value = data[1];
                        if (field.equals("name")) {
                            particleIndexMap.put(value, numParticle);
                            return;
                        }
                    }
                }
            });
        }

        executor.shutdown();

        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return particleIndexMap;
    }

    private ParticleModel loadParticleModel(Context context, String particleName, Map<String, Integer> particleIndexMap) {

        // Receives the number of mapped names, which is smaller than the asset count when some
        // asset had no name line.
        ParticleModel newParticle = new ParticleModel(particleIndexMap.size());

        String particlePath = "particle_data/" + particleName;
        ArrayList<String> particleAttributes = Loader.listRawAsset(context, particlePath);

        MainSandboxController mainSandboxController = (MainSandboxController) controller;

        for (String attribute : particleAttributes) {
            String[] data = attribute.split(": ");
            String field = data[0];
            String value = data[1];

            if (field.equals("name")) {
                newParticle.setName(value);
                // The index comes from the first pass, so it equals this asset's position in the
                // input array regardless of load order.
                newParticle.setIndex(particleIndexMap.get(value));
            }

            if (field.equals("selectable")) {
                newParticle.setSelectable(Boolean.parseBoolean(value));
            }

            if (field.equals("density")) {
                newParticle.setDensity(Integer.parseInt(value));
            }

            if (field.equals("viscosity")) {
                newParticle.setViscosity(Integer.parseInt(value));
            }

            if (field.equals("gravity")) {
                newParticle.setGravity(Integer.parseInt(value));
            }

            if (field.equals("isVoid")) {
                newParticle.setIsVoid(Boolean.parseBoolean(value));
            }

            if (field.equals("bloom")) {
                newParticle.setBloom(Boolean.parseBoolean(value));
            }

            if (field.equals("type")) {
                // Only an exact, case-sensitive match changes the type; anything else stays SAND.
                int particleType = PARTICLE_TYPE_SAND;
                if (value.equals("Sand")) {
                    particleType = PARTICLE_TYPE_SAND;
                }
                if (value.equals("Outline")) {
                    particleType = PARTICLE_TYPE_OUTLINE;
                }
                if (value.equals("Solid")) {
                    particleType = PARTICLE_TYPE_SOLID;
                }
                if (value.equals("Blank")) {
                    particleType = PARTICLE_TYPE_BLANK;
                }
                if (value.equals("Self Collide")) {
                    particleType = PARTICLE_TYPE_SELF_COLLIDE;
                }
                if (value.equals("Fly")) {
                    particleType = PARTICLE_TYPE_FLY;
                }
                newParticle.setType(particleType);
            }

            // For example "change: Stone, 5" stores Stone's index with chance 5.
            if (field.equals("change")) {
                String[] changeArr = value.split(", ");
                int changeIndex = particleIndexMap.get(changeArr[0]);
                int changeChance = Integer.parseInt(changeArr[1]);
                newParticle.setChangeIndex(changeIndex);
                newParticle.setChangeChance(changeChance);
            }

            // Three parts: outline particle name, change particle name, chance. It also writes the
            // change index and chance, so if an asset has both "change" and "outline" lines, the
            // later line wins.
            if (field.equals("outline")) {
                String[] outlineArr = value.split(", ");
                int typeIndex = particleIndexMap.get(outlineArr[0]);
                int changeIndex = particleIndexMap.get(outlineArr[1]);
                int changeChance = Integer.parseInt(outlineArr[2]);
                newParticle.setOutlineIndex(typeIndex);
                newParticle.setChangeIndex(changeIndex);
                newParticle.setChangeChance(changeChance);
            }

            // For example "collide: Water, Steam, 30" stores, under Water's index, Steam's index
            // and chance 30. A fourth part swaps the collision index for a native explosion id and
            // flags that target as an explosion, yet the second name must still exist in the map.
            if (field.equals("collide")) {
                String[] collideArr = value.split(", ");
                String targetName = collideArr[0];
                String collisionName = collideArr[1];
                int targetIndex = particleIndexMap.get(targetName);
                int collisionIndex = particleIndexMap.get(collisionName);
                int collisionChance = Integer.parseInt(collideArr[2]);
                if (collideArr.length == 4) {
                    collisionIndex = mainSandboxController.getNativeMethods().nativeGetExplosionId(collideArr[3]);
                    newParticle.setIsExplosion(targetIndex, true);
                }
                newParticle.setCollisionIndex(targetIndex, collisionIndex);
                newParticle.setCollisionChance(targetIndex, collisionChance);
            }

            if (field.equals("red")) {
                int colorValue = Integer.parseInt(value);
                // Masking keeps only the low 8 bits, so 300 becomes 44 before shifting.
                int newColor = (colorValue & PIXEL_BIT_MASK) << RED_PIXEL_BIT_OFFSET;
                int oldColor = newParticle.getColor();

                // & binds tighter than |, so the lower 24 bits are kept and red is placed on top;
                // old 0x00FF00FF with red 200 gives 0xC8FF00FF.
                int combinedColor = oldColor & (0xFFFFFF) | newColor;

                newParticle.setColor(combinedColor);
            }

            if (field.equals("green")) {
                int colorValue = Integer.parseInt(value);
                int newColor = (colorValue & PIXEL_BIT_MASK) << GREEN_PIXEL_BIT_OFFSET;
                int oldColor = newParticle.getColor();

                // Clears only bits 16 to 23 before inserting, so red and blue survive; green 128
                // contributes 0x00800000.
                int combinedColor = (oldColor & (~(PIXEL_BIT_MASK << GREEN_PIXEL_BIT_OFFSET))) | newColor;

                newParticle.setColor(combinedColor);
            }

            if (field.equals("blue")) {
                int colorValue = Integer.parseInt(value);
                int newColor = (colorValue & PIXEL_BIT_MASK) << BLUE_PIXEL_BIT_OFFSET;
                int oldColor = newParticle.getColor();

                // Same pattern for bits 8 to 15; blue 255 contributes 0x0000FF00.
                int combinedColor = (oldColor & (~(PIXEL_BIT_MASK << BLUE_PIXEL_BIT_OFFSET))) | newColor;

                newParticle.setColor(combinedColor);
            }

            if (field.equals("cool")) {
                // Threshold comes first, then the target name, as in "cool: 20, Ice".
                String[] coolArr = value.split(", ");
                int coolThreshold = Integer.parseInt(coolArr[0]);
                int coolIndex = particleIndexMap.get(coolArr[1]);
                newParticle.setCoolThreshold(coolThreshold);
                newParticle.setCoolIndex(coolIndex);
            }

            if (field.equals("heat")) {
                // Same "threshold, name" layout as the cool line.
                String[] heatArr = value.split(", ");
                int heatThreshold = Integer.parseInt(heatArr[0]);
                int heatIndex = particleIndexMap.get(heatArr[1]);
                newParticle.setHeatThreshold(heatThreshold);
                newParticle.setHeatIndex(heatIndex);
            }
        }

        // Fields with no matching line keep whatever ParticleModel's constructor set.
        return newParticle;
    }
}
