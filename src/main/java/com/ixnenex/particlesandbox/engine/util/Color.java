package com.ixnenex.particlesandbox.engine.util;

/**
 * An immutable RGBA colour with float channels from 0 to 1. Two colours are equal when their
 * 8-bit ARGB values are.
 */
public class Color {

    public static final Color BLACK = new Color(0f, 0f, 0f);
    public static final Color WHITE = new Color(1f, 1f, 1f);
    public static final Color RED = new Color(1f, 0f, 0f);
    public static final Color GREEN = new Color(0f, 1f, 0f);
    public static final Color BLUE = new Color(0f, 0f, 1f);
    public static final Color YELLOW = new Color(1f, 1f, 0f);
    public static final Color CYAN = new Color(0f, 1f, 1f);
    /**
     * The sixth stop of the hue strip, between blue and red.
     */
    public static final Color PURPLE = new Color(1f, 0f, 1f);

    private final float red, green, blue, alpha;

    public Color(float red, float green, float blue) {
        this(red, green, blue, 1f);
    }

    public Color(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public Color(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    /**
     * Channels from 0 to 255. Signed bytes are masked, so a byte of -1 reads as 255.
     */
    public Color(int red, int green, int blue, int alpha) {
        this((red & 0xFF) / 255f, (green & 0xFF) / 255f, (blue & 0xFF) / 255f, (alpha & 0xFF) / 255f);
    }

    /**
     * A packed Android colour, 0xAARRGGBB.
     */
    public Color(int argb) {
        this(argb >> 16, argb >> 8, argb, argb >>> 24);
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getRedInt() {
        return toInt(red);
    }

    public int getGreenInt() {
        return toInt(green);
    }

    public int getBlueInt() {
        return toInt(blue);
    }

    public int getAlphaInt() {
        return toInt(alpha);
    }

    /**
     * The packed Android colour, 0xAARRGGBB.
     */
    public int asARGB() {
        return getAlphaInt() << 24 | getRedInt() << 16 | getGreenInt() << 8 | getBlueInt();
    }

    public int asInt() {
        return asARGB();
    }

    private static int toInt(float channel) {
        return Math.round(Math.max(0f, Math.min(1f, channel)) * 255);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).asARGB() == asARGB();
    }

    @Override
    public int hashCode() {
        return asARGB();
    }
}
