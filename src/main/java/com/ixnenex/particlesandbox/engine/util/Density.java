/*
 * Reports physical screen size in inches from display metrics.
 */
package com.ixnenex.particlesandbox.engine.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ixnenex.particlesandbox.engine.HiveCore;

public class Density {

    public static float getScreenWidthInches() {
        DisplayMetrics dm = new DisplayMetrics();
        HiveCore.getCore().getEngineActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Divides pixels by dots per inch; for example, 1080 px at 400 xdpi gives 2.7 inches.
        return dm.widthPixels / dm.xdpi;
    }

    public static float getScreenHeightInches() {
        DisplayMetrics dm = new DisplayMetrics();

        HiveCore.getCore().getEngineActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels / dm.ydpi;
    }

    public static float getDiagonalInches() {
        // Uses the system display metrics and the bucketed densityDpi rather than the per-axis dpi
        // above; for example, a 1080x1920 screen at 480 gives about 4.59 inches.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float widthDpi = dm.densityDpi;
        return (float) Math.sqrt(
                (float) Math.pow(dm.widthPixels, 2) +
                        (float) Math.pow(dm.heightPixels, 2)) /
                widthDpi;
    }

}
