/*
 * Runs a target Runnable in a loop on its own thread, paced to a desired frame rate. Each frame
 * first runs one pending event handed over through setEvent, then runs the target, counts the
 * frame and sleeps out the rest of its time slot. About once a second the frame count is stored
 * and passed to the OnFpsCheckEvent listener. The loop ends on setRunning(false) or an interrupt,
 * and then onDestroy runs on this thread.
 */
package com.ixnenex.particlesandbox.threads;

import com.ixnenex.particlesandbox.Constants;

public class FPSThread extends Thread {

    //global properties

    private static int DEFAULT_FPS = 60;

    //properties

    private int desiredFPS = DEFAULT_FPS;
    /**
     * Start of the current counting window; 0 makes the first frame close a window at once.
     */
    private long currentTime = 0;
    private int currentFPS = 0;
    private int displayFPS = 0;
    private int sleepTime = 0;

    private volatile Runnable event = null;
    private Runnable onDestroy = null;

    private volatile boolean running = false;

    //listeners

    private OnFpsCheckEvent onFpsCheck;

    //constructor

    public FPSThread(Runnable target) {
        // Thread.run() calls this target, so super.run() inside the loop runs it once per frame.
        super(target);
    }

    /**
     * Called on thread initialization
     */

    public void start() {
        // Set before the thread starts so the loop condition already holds on its first check.
        running = true;

        super.start();
    }

    /**
     * Called when thread is ready to run
     */

    public void run() {
        try {
            while (isRunning() && !isInterrupted()) {
                // At 60 FPS this is floor(16.67) = 16 ms per frame.
                sleepTime = (int) Math.floor(1000f / desiredFPS);
                long startTime = System.currentTimeMillis();

                // A pending event is taken and cleared, then runs once, before the target. One set
                // while it runs is kept for the next frame.
                Runnable current;
                synchronized (this) {
                    current = event;
                    event = null;
                }
                if (current != null) {
                    current.run();
                }

                //call the given runnable (if any)

                super.run();

                //FPS Logic

                currentFPS++;

                // Because currentTime starts at 0, the first frame passes this test and reports 1;
                // later reports hold the frames counted since the previous report.
                if (System.currentTimeMillis() - currentTime >= Constants.MILLISECONDS_PER_SECOND) {
                    displayFPS = currentFPS;
                    currentFPS = 0;
                    currentTime = System.currentTimeMillis();

                    if (onFpsCheck != null)
                        onFpsCheck.onFpsCheck(this, displayFPS);
                }

                long totalTime = System.currentTimeMillis() - startTime;
                // Sleeps only what is left of the slot: a 10 ms frame with a 16 ms slot sleeps 6
                // ms, and a 20 ms frame does not sleep.
                long diff = sleepTime - totalTime;

                if (diff > 0) {
                    Thread.sleep(diff);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached both after a normal stop and after an interrupt ends the loop.
        if (onDestroy != null)
            onDestroy.run();
    }

    //getters

    public int getDesiredFPS() {
        return desiredFPS;
    }

    //setters

    public void setDesiredFPS(int desiredFPS) {
        this.desiredFPS = desiredFPS;
    }

    public Runnable getEvent() {
        return event;
    }

    public synchronized void setEvent(Runnable event) {
        this.event = event;
    }

    public int getDisplayFPS() {
        return displayFPS;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public OnFpsCheckEvent getOnFpsCheck() {
        return onFpsCheck;
    }

    public void setOnFpsCheck(OnFpsCheckEvent onFpsCheck) {
        this.onFpsCheck = onFpsCheck;
    }

    public Runnable getOnDestroy() {
        return onDestroy;
    }

    public void setOnDestroy(Runnable onDestroy) {
        this.onDestroy = onDestroy;
    }

    //subclasses

    public interface OnFpsCheckEvent {
        void onFpsCheck(FPSThread thread, int fps);
    }

}
