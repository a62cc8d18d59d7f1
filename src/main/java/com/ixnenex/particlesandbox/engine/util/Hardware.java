/*
 * Reports how many processors the Java runtime can use.
 */
package com.ixnenex.particlesandbox.engine.util;

public class Hardware {

    public static final int getCores() {
        return Runtime.getRuntime().availableProcessors();
    }

}
