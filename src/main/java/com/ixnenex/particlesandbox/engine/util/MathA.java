/*
 * Static 2D geometry and interpolation helpers working in degrees.
 */
package com.ixnenex.particlesandbox.engine.util;

public class MathA {

    public static final double RADIAN = Math.PI / 180;

    public static float getDistance(float cx, float cy, float ex, float ey) {
        return (float)Math.sqrt(Math.pow((ex-cx), 2) + Math.pow((ey-cy), 2));
    }

    public static double getDirection(float sx, float sy, float cx, float cy) {
        // atan2 gives radians from -pi to pi, which are scaled to degrees, so a target straight
        // along +y from the start gives 90.
        return (Math.atan2(cy-sy, cx-sx)) * (180/ Math.PI);
    }

    public static float getDirX(float direction,float distance) {
        return (float) Math.cos(direction * RADIAN) * distance;
    }

    public static float getDirY(float direction,float distance) {
        return (float) Math.sin(direction * RADIAN) * distance;
    }

    public static int getRange(int min, int max) {
        // The result lies in [min, max), and the int cast truncates toward zero.
        return (int) (min + ((max - min) * Math.random()));
    }

    public static float getRange(float min, float max) {
        return (float) (min + ((max - min) * Math.random()));
    }

    public static float cosineLerp(float a, float b, float x)
    {
        // Maps x from 0..1 onto a curve that eases in and out; an x of 0.5 gives f of 0.5, the
        // midpoint of a and b.
        float ft = x * 3.1415927f;
        float f = (1f - (float)Math.cos(ft)) * 0.5f;
        return a*(1f-f) + b*f;
    }

    public static int getDistanceHueristic(float sx, float sy, float cx, float cy) {
        return (int)(cx - sx + (cy - sy));
    }

    public static float lerp(float a, float b, float f)
    {
        return (a * (1.0f - f)) + (b * f);
    }

}
