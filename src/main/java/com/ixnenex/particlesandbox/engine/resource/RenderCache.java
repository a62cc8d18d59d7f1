/*
 * A mutable holder whose values are GL texture enums; setters store what they are given without
 * checking it, and the no-argument constructor keeps the defaults.
 */
package com.ixnenex.particlesandbox.engine.resource;

import android.opengl.GLES20;

/**
 * The texture parameters a Sprite rebuilds its textures with. By default a single-level texture
 * with nearest filtering, clamped at the edges.
 */
public class RenderCache {
	private int minFilter = GLES20.GL_NEAREST;
	private int magFilter = GLES20.GL_NEAREST;
	private int wrapS = GLES20.GL_CLAMP_TO_EDGE;
	private int wrapT = GLES20.GL_CLAMP_TO_EDGE;
	private boolean mipmap = false;

	public RenderCache() {
	}

	/**
	 * Arguments are stored as given; nothing here reconciles a mipmap flag with a min filter that
	 * does not use mipmaps.
	 */
	public RenderCache(int minFilter, int magFilter, int wrapS, int wrapT, boolean mipmap) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
		this.mipmap = mipmap;
	}

	public int getMinFilter() {
		return minFilter;
	}

	public void setMinFilter(int minFilter) {
		this.minFilter = minFilter;
	}

	public int getMagFilter() {
		return magFilter;
	}

	public void setMagFilter(int magFilter) {
		this.magFilter = magFilter;
	}

	public int getWrapS() {
		return wrapS;
	}

	public void setWrapS(int wrapS) {
		this.wrapS = wrapS;
	}

	public int getWrapT() {
		return wrapT;
	}

	public void setWrapT(int wrapT) {
		this.wrapT = wrapT;
	}

	public boolean getMipmap() {
		return mipmap;
	}

	public void setMipmap(boolean mipmap) {
		this.mipmap = mipmap;
	}
}
