/*
 * Counts frames per second and throttles a loop to a cap. Call check at the start of a frame, calc
 * once per frame, and limit at its end, which sleeps off the rest of the frame budget. Each time a
 * second passes, calc publishes the count and runs the optional onTick callback.
 */
package com.ixnenex.particlesandbox.engine.util;

/**
 * FPS manager class to keep track of a programs FPS and to hard limit the CPU when the program is moving through faster than the cap
 */
public class FPSManager {

    private int fps;
    private int lockFPS;
    private int tick;

    private Runnable onTick;

    public static final int DEFAULT_FPS = 60;

    private long start = System.currentTimeMillis();
    private long check;

    public FPSManager() {
        this.lockFPS = DEFAULT_FPS;
    }
    public FPSManager(int lockFPS) {
        this.lockFPS = lockFPS;
    }

    public void calc() {
        tick++;
        if( System.currentTimeMillis()-start >= 1000) {
            start = System.currentTimeMillis();
            fps = tick;
            // The reported rate is clamped to the cap even when more frames were counted.
            if(fps > lockFPS)fps = lockFPS;
            tick = 0;
            if(onTick != null) {
                onTick.run();
            }
        }
    }

    public synchronized void limit() {

        long timeItTook = System.currentTimeMillis()-check;
        // This is integer division: a cap of 60 gives 16 ms, not 16.67, and a cap of 0 throws
        // ArithmeticException.
        double targetTimePerFrame = 1000 / lockFPS;

        // At cap 60, a frame that took 10 ms sleeps 6 ms, while frames over budget do not sleep.
        long wait = (long)(targetTimePerFrame-timeItTook);

        if(wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void check() {
        check = System.currentTimeMillis();
    }

    public int getFPS() {
        return fps;
    }
    public int getFPSCap() { return lockFPS; }

    public void onTick(Runnable runnable) {
        this.onTick = runnable;
    }

}
