/*
 * Declares the Java side of the native simulation and drawing library. It covers lifecycle hooks,
 * primitive drawing, particle and explosion setup, per-particle property queries, sandbox state
 * such as pause, pen size, temperature, fountain and spray settings, and the background color. The
 * instance methods need a NativeMethods object, while the static drawing and particle-placement
 * calls can be made without one.
 */
package com.ixnenex.particlesandbox;

import android.content.res.AssetManager;

import com.ixnenex.particlesandbox.util.ParticleModel;

public class NativeMethods {

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method here is called. If the library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("native-binding");
    }

    /**
     * These hooks carry start, resume, pause, update and render steps to native code with no
     * arguments or result.
     */
    public native void nativeOnStart();

    public native void nativeOnResume();

    public native void nativeOnPause();

    public native void nativeOnUpdate();

    public native void nativeOnRender();

    /**
     * The drawing primitives take integer coordinates and sizes, and a color packed into a single
     * int.
     */
    public static native void nativeFillCircle(final int x, final int y, final int radius, final int color);

    public static native void nativeFillRect(final int x, final int y, final int width, final int height, final int color);

    public static native void nativeFillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int color);

    public static native void nativeDrawRect(final int x, final int y, final int width, final int height, final int color);

    public static native void nativeDrawLine(final int x1, final int y1, final int x2, final int y2, final int color);

    public static native void nativeDrawLock(int x, int y, int width, int height, boolean toggleLock);

    public native void nativeBufferData();

    /**
     * Sets up the particle arrays with the given size. The index passed to nativeSetParticleData
     * is a slot in those arrays, so it should stay below that size.
     */
    public native void nativeInitParticleArrays(final int particleArraySize);

    public native void nativeSetParticleData(final ParticleModel particleModel, int particleIndex);

    public static native void nativeSetParticleParams(final int x, final int y, final int particleId, final boolean fountainActive, final float fountainMagnitude);

    /**
     * Maps an explosion name to the integer id used by native code.
     */
    public native int nativeGetExplosionId(final String explosionName);

    public native int getParticleIndexByName(final String particleName);

    /**
     * Takes the AssetManager so native code can read the listed explosion files from the given
     * asset directory.
     */
    public native void nativeLoadExplosions(final AssetManager assetManager, final String[] explosionFileNames, final String explosionDataDirectoryName);

    public native void nativeClearExplosions();

    /**
     * These getters take a particle index and return one property each: name, selectability,
     * gravity, density, the color split into red, green and blue ints, and bloom.
     */
    public native String getParticleName(final int index);

    public native boolean getParticleSelectable(final int index);

    public native int getParticleGravity(final int index);

    public native int getParticleDensity(final int index);

    public native int getParticleColorRed(final int index);

    public native int getParticleColorGreen(final int index);

    public native int getParticleColorBlue(final int index);

    public native boolean nativeIsBloom(final int index);

    public native void nativeSetSprayMagnitude(float magnitude);

    public native float getSprayMagnitude();

    public native void setSprayMagnitude(float magnitude);

    public native void clearSandbox();

    /**
     * Returns the particle index at one sandbox coordinate, and the array getters below return
     * whole-grid state from native code.
     */
    public native int getParticleIndex(final int x, final int y);

    public native int[] getParticleArray();

    public native boolean[] getFountainArray();

    public native boolean isPaused();

    public native boolean isLocked(final int x, final int y);

    public native int getParticleCount();

    public native void setPaused(final boolean paused);

    /**
     * Receives the width and height as ints.
     */
    public native void nativeStartGame(final int w, final int h);

    /**
     * Hands native code the id of the texture used as its framebuffer target.
     */
    public native void nativeSetFramebufferTextureId(final int framebufferTextureId);

    public native void nativeEndGame();

    /**
     * Fixed lookups that return the index of well-known particle types in the native particle
     * table.
     */
    public native int getSandParticleIndex();

    public native int getWaterParticleIndex();

    public native int getVoidParticleIndex();

    public native int getWallParticleIndex();

    public native int getFireParticleIndex();

    public native int getAirParticleIndex();

    public native int getOilParticleIndex();

    public native boolean getTemperatureToggle();

    public native void setTemperatureToggle(final boolean temperatureToggle);

    public native float getTemperature();

    public native float getPenSize();

    public native void setTemperature(final float temperature);

    public native void setPenSize(final float penSize);

    public native void setFountainMagnitude(final float magnitude);

    public native float getFountainMagnitude();

    public native boolean getToggleFountain();

    public native void setToggleFountain(final boolean toggleFountain);

    public native void nativeSetToggleFountain(final boolean toggleFountain);

    public native void nativeSetFountainMagnitude(final float fountainMagnitude);

    /**
     * Static like the drawing calls, so a particle can be placed at (x, y) without an instance.
     */
    public static native void nativeSetParticle(final int x, final int y, final int particleIndex);

    /**
     * Sets all three background channels in one call; the single-channel setters below change one
     * each.
     */
    public native void updateBackgroundColor(final float red, final float green, final float blue);

    public native float getBackgroundColorRed();

    public native float getBackgroundColorGreen();

    public native float getBackgroundColorBlue();

    public native void setBackgroundColorRed(float red);

    public native void setBackgroundColorGreen(float green);

    public native void setBackgroundColorBlue(float blue);

}
