package com.ixnenex.particlesandbox;

/**
 * Static passthroughs to NativeMethods. Coordinates and particle codes are passed on unchanged,
 * with no bounds check or validation here.
 */
public class ToolController {

    public static void drawLock(int x, int y, int width, int height, boolean lock){
        NativeMethods.nativeDrawLock(x, y, width, height, lock);
    }

    public static void drawRect(int left, int top, int width, int height, int particle){
        NativeMethods.nativeDrawRect(left, top, width, height, particle);
    }

    public static void fillRect(int left, int top, int width, int height, int particle){
        NativeMethods.nativeFillRect(left, top, width, height, particle);
    }

    public static void fillCircle(int x, int y, int diameter, int particle){
        NativeMethods.nativeFillCircle(x, y, diameter, particle);
    }

    public static void drawLine(int x0, int y0, int x1, int y1, int particle){
        NativeMethods.nativeDrawLine(x0, y0, x1, y1, particle);
    }

    public static void fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int particle){
        NativeMethods.nativeFillTriangle(x0, y0, x1, y1, x2, y2, particle);
    }

    public static void setParticle(int x, int y, int particle){
        NativeMethods.nativeSetParticle(x, y, particle);
    }

    /**
     * Unlike the three-argument overload, this places the particle with its own fountain flag and
     * magnitude, through a separate native call. The two differ only in argument count and types.
     */
    public static void setParticle(int x, int y, int particle, boolean fountain, float fountainMagnitude){
        NativeMethods.nativeSetParticleParams(x, y, particle, fountain, fountainMagnitude);
    }
}
