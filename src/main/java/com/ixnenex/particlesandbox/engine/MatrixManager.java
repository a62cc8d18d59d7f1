/*
 * Transforms post-multiply the matrix picked by the current mode, so callers select a mode with
 * matrixMode before translating, scaling, rotating or pushing, and getMvpMatrix combines the
 * projection and model-view results for the shaders.
 */
package com.ixnenex.particlesandbox.engine;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * OpenGL-style matrix state: a model-view (0), projection (1) and texture (2) matrix, column-major,
 * each with its own stack. getMatrix returns the live arrays, which stay valid across push and pop.
 */
public class MatrixManager {
    /**
     * Indexed by mode; a mode outside 0 to 2 makes the next getMatrix throw
     * ArrayIndexOutOfBoundsException, since matrixMode does not check it.
     */
    private final float[][] matrices = new float[3][16];
    private final Deque<float[]>[] stacks;
    private final float[] mvpMatrix = new float[16];
    /**
     * Starts on the model-view matrix.
     */
    private int mode = 0;

    @SuppressWarnings("unchecked")
    public MatrixManager() {
        // Java cannot create an array of a generic type, so a raw array is made and the cast left
        // unchecked.
        stacks = new Deque[3];
        for (int i = 0; i < 3; i++) {
            Matrix.setIdentityM(matrices[i], 0);
            stacks[i] = new ArrayDeque<>();
        }
    }

    public void matrixMode(int mode) {
        this.mode = mode;
    }

    public int getCurrentMatrixMode() {
        return mode;
    }

    public float[] getMatrix() {
        return matrices[mode];
    }

    public float[] getMatrix(int mode) {
        return matrices[mode];
    }

    public void loadIdentity() {
        Matrix.setIdentityM(getMatrix(), 0);
    }

    /**
     * translateM multiplies on the right (M = M × T), so the translation acts in the local space
     * of transforms already applied.
     */
    public void translate(float x, float y, float z) {
        Matrix.translateM(getMatrix(), 0, x, y, z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(getMatrix(), 0, x, y, z);
    }

    /**
     * The angle is in degrees.
     */
    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(getMatrix(), 0, angle, x, y, z);
    }

    public void ortho(float left, float right, float bottom, float top, float near, float far) {
        // multiplyMM gives undefined results when the result array overlaps an operand, so the
        // product goes to a temporary and is copied back into the live array.
        float[] ortho = new float[16];
        Matrix.orthoM(ortho, 0, left, right, bottom, top, near, far);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, getMatrix(), 0, ortho, 0);
        System.arraycopy(result, 0, getMatrix(), 0, 16);
    }

    public void pushMatrix() {
        // A clone, so later edits to the live matrix leave the saved copy untouched.
        stacks[mode].push(getMatrix().clone());
    }

    /**
     * Copied into the existing array rather than swapped in, which keeps earlier getMatrix
     * references valid; popping an empty stack throws NoSuchElementException.
     */
    public void popMatrix() {
        System.arraycopy(stacks[mode].pop(), 0, getMatrix(), 0, 16);
    }

    /**
     * Projection times model-view, recomputed on every call.
     */
    public float[] getMvpMatrix() {
        // The same array is refilled on each call, so a caller holding it sees it change on the
        // next call.
        Matrix.multiplyMM(mvpMatrix, 0, matrices[1], 0, matrices[0], 0);
        return mvpMatrix;
    }
}
