/*
 * Reads JVM heap figures from Runtime and scales them by a unit divisor.
 */
package com.ixnenex.particlesandbox.engine.util;

/**
 * Memory management class
 * Contains methods for geting total / used / free memory
 */
public class Memory {

    /**
     * Pass one of these as type; for example, 268435456 bytes with MEGABYTES gives 256, and
     * integer division drops any remainder.
     */
    public static final int BYTES = 1;
    public static final int KILOBYTES = BYTES * 1024;
    public static final int MEGABYTES = KILOBYTES * 1024;
    public static final int GIGABYTES = MEGABYTES * 1024;

    public static long getFreeMemory(int type) { return Runtime.getRuntime().freeMemory() / type; }
    public static long getMaxMemory(int type) { return Runtime.getRuntime().maxMemory() / type; }
    public static long getTotalMemory(int type) { return Runtime.getRuntime().totalMemory() / type; }

    public static long getUsedMemory(int type) {
        // Used memory is the allocated heap minus its free part.
        return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / type;
    }

}
