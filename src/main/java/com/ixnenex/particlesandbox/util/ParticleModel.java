/*
 * Serializable data record for one particle kind: a name and index, colour and physical settings,
 * change and threshold values, display flags, and three arrays of collision settings with one
 * entry for each other particle. The constructor allocates only those arrays; every other field
 * keeps its Java default (0, false or null) until its setter is called. No setter checks its
 * value.
 */
package com.ixnenex.particlesandbox.util;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and changing the
 * fields makes earlier serialized instances fail to load.
 */
public class ParticleModel implements Serializable {

    private String name;
    private int index;

    private int color,
            viscosity, gravity,
            type;

    private boolean selectable;

    /**
     * Parallel arrays indexed by the other particle's index, all of length particleAmount.
     */
    private int[] collisionIndex;
    private int[] collisionChance;
    private boolean[] isExplosion;

    private boolean isVoid;

    private int changeIndex,
            changeChance;

    private int heatThreshold, heatIndex;
    private int coolThreshold, coolIndex;
    private int density;

    private boolean bloom;

    private int outlineIndex;

    /**
     * particleAmount fixes the valid per-particle index range for this object's lifetime; 0 makes
     * every per-particle accessor throw ArrayIndexOutOfBoundsException, and a negative value
     * throws NegativeArraySizeException here.
     */
    public ParticleModel(int particleAmount) {
        collisionIndex = new int[particleAmount];
        collisionChance = new int[particleAmount];
        isExplosion = new boolean[particleAmount];
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stored as given and not tied to the array length set by the constructor.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getViscosity() {
        return viscosity;
    }

    public void setViscosity(int viscosity) {
        this.viscosity = viscosity;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * collisionParticle must lie in 0 to particleAmount - 1; the stored value itself is not
     * checked against anything.
     */
    public void setCollisionIndex(int collisionParticle, int index) {
        collisionIndex[collisionParticle] = index;
    }

    public int getCollisionIndex(int collisionParticle) {
        return collisionIndex[collisionParticle];
    }

    public void setCollisionChance(int collisionParticle, int value) {
        collisionChance[collisionParticle] = value;
    }

    public int getCollisionChance(int collisionParticle) {
        return collisionChance[collisionParticle];
    }

    public void setIsExplosion(int collisionParticle, boolean value) {
        isExplosion[collisionParticle] = value;
    }

    public boolean isExplosion(int collisionParticle) {
        return isExplosion[collisionParticle];
    }

    public boolean getIsVoid() {
        return isVoid;
    }

    public void setIsVoid(boolean value) {
        isVoid = value;
    }

    public int getChangeIndex() {
        return changeIndex;
    }

    public void setChangeIndex(int changeIndex) {
        this.changeIndex = changeIndex;
    }

    public int getChangeChance() {
        return changeChance;
    }

    public void setChangeChance(int changeChance) {
        this.changeChance = changeChance;
    }

    public int getOutlineIndex() {
        return outlineIndex;
    }

    public void setOutlineIndex(int outlineIndex) {
        this.outlineIndex = outlineIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Threshold and index pairs are stored independently, with no check that an index lies within
     * particleAmount.
     */
    public int getHeatThreshold() {
        return heatThreshold;
    }

    public void setHeatThreshold(int heatThreshold) {
        this.heatThreshold = heatThreshold;
    }

    public int getHeatIndex() {
        return heatIndex;
    }

    public void setHeatIndex(int heatIndex) {
        this.heatIndex = heatIndex;
    }

    public int getCoolThreshold() {
        return coolThreshold;
    }

    public void setCoolThreshold(int coolThreshold) {
        this.coolThreshold = coolThreshold;
    }

    public int getCoolIndex() {
        return coolIndex;
    }

    public void setCoolIndex(int coolIndex) {
        this.coolIndex = coolIndex;
    }

    public boolean isBloom() {
        return bloom;
    }

    public void setBloom(boolean bloom) {
        this.bloom = bloom;
    }
}
