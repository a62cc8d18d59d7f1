package com.ixnenex.particlesandbox.threads;

/**
 * Created by each controller; holds nothing yet.
 */
public class ThreadManager {
}
