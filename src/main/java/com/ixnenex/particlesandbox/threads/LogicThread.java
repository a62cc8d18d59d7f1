/*
 * FPSThread whose thread name ends with its creation time in milliseconds.
 */
package com.ixnenex.particlesandbox.threads;

public class LogicThread extends FPSThread {

    public LogicThread(Runnable target) {
        super(target);
        setName("Logic-Thread" + System.currentTimeMillis());
    }

}
