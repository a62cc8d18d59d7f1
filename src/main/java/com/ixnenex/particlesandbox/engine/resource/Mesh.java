package com.ixnenex.particlesandbox.engine.resource;

import android.opengl.GLES20;

import com.ixnenex.particlesandbox.engine.util.BufferUtil;

import java.nio.FloatBuffer;

/**
 * Vertex data for the shaders: slot 0 holds positions (meshSize floats a vertex), slot 1 texture
 * coordinates (2 a vertex) and slot 2 colours (RGBA a vertex). Each slot is a direct copy of the
 * array it was set from.
 */
public class Mesh {
	private static final int SLOT_COUNT = 3;

	private final FloatBuffer[] data = new FloatBuffer[SLOT_COUNT];
	private int meshType = GLES20.GL_TRIANGLES;
	private int meshSize = 2;

	public Mesh() {
	}

	public Mesh(float[] vertices, int meshType) {
		setData(0, vertices);
		this.meshType = meshType;
	}

	public void setData(int slot, float[] array) {
		data[slot] = BufferUtil.arrayToFloatBufferDirect(array);
	}

	public FloatBuffer getData(int slot) {
		return data[slot];
	}

	public int getMeshType() {
		return meshType;
	}

	public void setMeshType(int meshType) {
		this.meshType = meshType;
	}

	public int getMeshSize() {
		return meshSize;
	}

	public void setMeshSize(int meshSize) {
		this.meshSize = meshSize;
	}

	public int getTotalPoints() {
		return data[0].capacity() / meshSize;
	}
}
