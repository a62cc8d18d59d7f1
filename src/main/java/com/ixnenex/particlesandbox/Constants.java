/*
 * Holds app-wide constants: time ratios, the frame rate, layout and scroll tuning values, font
 * sizes, shared colors, asset directory and file names, and a purchase id.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.engine.util.Color;

public class Constants {

    /**
     * Unit ratios used for converting durations, for example 1 second = 1000 ms = 1,000,000,000
     * ns.
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * The value is 10^9, which still fits in an int because it is below 2^31 - 1 (about 2.147 *
     * 10^9).
     */
    public static final int NANOSECONDS_PER_SECOND = 1000000000;

    public static final int FRAMES_PER_SECOND = 60;
    public static final String PARTICLE_LOAD_ORDER_FILE_NAME = "particle_load_order.pld";

    /**
     * These two values give orientation codes for the sandbox: 0 for portrait and 1 for landscape.
     */
    public static final int SANDBOX_ORIENTATION_PORTRAIT = 0;
    public static final int SANDBOX_ORIENTATION_LANDSCAPE = 1;
    /**
     * Reference UI size of 1440 x 2560, height taller than width, given as separate height and
     * width values.
     */
    public static final int UI_SCALE_DEFAULT_SIZE_HEIGHT = 2560;
    public static final int UI_SCALE_DEFAULT_SIZE_WIDTH = 1440;
    public static final float FLUID_SCROLL_MAGNITUDE = 1.0F;
    public static final float FLUID_SCROLL_FRICTION = 1.25F;
    public static final int PIXEL_SIZE_BUFFER = 2;
    public static final int DEFAULT_LARGE_FONT_SIZE = 96;
    public static final int DEFAULT_MEDIUM_FONT_SIZE = 64;

    public static final String SANDBOX_FILE_DATA_DIRECTORY = "sandbox_data";

    /**
     * Colors built from float channels in the 0 to 1 range, with an optional fourth value.
     */
    public static final Color DEFAULT_PANEL_BACKGROUND_COLOR = new Color(0.0F, 0.0F, 0.0F, 0.5F);
    public static final Color DEFAULT_GRAY_COLOR = new Color(0.5F, 0.5F, 0.5F);
    public static final Color LIGHT_GRAY_COLOR = new Color(0.75F, 0.75F, 0.75F);
    public static final Color DARK_SHADOW_COLOR = new Color(0.0F, 0.0F, 0.0F, 0.5F);
    public static final Color LOCK_ICON_COLOR = new Color(1.0F, 0.85F, 0.25F);
    public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    public static final Color DEFAULT_BACKGROUND_COLOR = Color.BLACK;

    public static final int HIVE_FRAMEWORK_UI_WIDTH = 800;
    public static final String PARTICLE_DATA_DIRECTORY_NAME = "particle_data";
    public static final String EXPLOSION_DATA_DIRECTORY_NAME = "explosion_data";
    public static final String SKU_ID_FULL_VERSION = "full_version";
    /**
     * The value -1 is a marker kept apart from real creation values.
     */
    public static final long DATE_CREATED_NEVER = -1;

}
