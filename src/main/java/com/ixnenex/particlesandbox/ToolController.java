package com.ixnenex.particlesandbox;

/**
 * Static passthroughs to NativeMethods. Coordinates and particle codes are passed on unchanged,
 * with no bounds check or validation here.
 */
public class ToolController {

    public static void drawLock(int toPt1X, int toPt1Y, int toPt2X, int toPt2Y, boolean horz){
        NativeMethods.nativeDrawLock(toPt1X, toPt1Y, toPt2X, toPt2Y, horz);
    }

    public static void drawRect(int left, int top, int right, int bottom, int particle){
        NativeMethods.nativeDrawRect(left, top, right, bottom, particle);
    }

    public static void fillRect(int left, int top, int right, int bottom, int particle){
        NativeMethods.nativeFillRect(left, top, right, bottom, particle);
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
     * Unlike the three-argument overload, this sets tool parameters through a separate native call
     * instead of placing a particle at a point. The two differ only in argument count and types.
     */
    public static void setParticle(int type, int index, int diameter, boolean line, float direction){
        NativeMethods.nativeSetParticleParams(type, index, diameter, line, direction);
    }
}
