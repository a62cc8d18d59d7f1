/*
 * Builds NIO buffers from Java arrays, either wrapping the array on the heap or copying it into
 * direct memory in the platform's byte order.
 */
package com.ixnenex.particlesandbox.engine.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BufferUtil {

    public static final int BYTES_PER_FLOAT = 4;

    public static final int BYTES_PER_PIXEL = 4;

    /**
     * Wraps without copying, so later writes to the array show through the buffer.
     */
    public static FloatBuffer arrayToFloatBuffer(float[] array) {
        return FloatBuffer.wrap(array);
    }

    public static FloatBuffer arrayToFloatBufferDirect(float[] array) {
        FloatBuffer fb;
        ByteBuffer vbb = ByteBuffer.allocateDirect(array.length * BYTES_PER_FLOAT);
        vbb.order(ByteOrder.nativeOrder());
        fb = vbb.asFloatBuffer();
        fb.put(array);
        // flip sets the limit to the written length and the position back to 0, so readers see the
        // floats from the start.
        fb.flip();
        return fb;
    }

    public static ByteBuffer arrayToByteBufferDirect(byte[] array) {
        ByteBuffer drawListBuffer = ByteBuffer.allocateDirect(array.length * BYTES_PER_FLOAT);
        drawListBuffer.order(ByteOrder.nativeOrder());
        drawListBuffer.put(array);
        drawListBuffer.flip();
        return drawListBuffer;
    }

    public static IntBuffer arrayToIntBuffer(int[] array) { return IntBuffer.wrap(array); }
}
