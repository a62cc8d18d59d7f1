/*
 * Holds a static Thread field next to static register and unregister methods that each take a
 * Thread.
 */
package com.ixnenex.particlesandbox;

public class GlobalThreadState {

    private static Thread runningThread;

    public static void register(Thread thread) {
    }

    public static void unregister(Thread thread) {
    }

}
