package com.ixnenex.particlesandbox.engine.util;

/**
 * Randomizer class to hand out random numbers from a seed on demand
 */
public class Random {

    //Max value is max signed short
    public static final int MAX_VALUE = (1<<15)-1;

    //Seed is set per instance rather than allowing for a global one...
    private int seed;

    public Random(int seed) {
        this.seed = seed;
    }

    public int rand() {
        // Int overflow wraps silently, which this sequence relies on.
        seed = (seed * 214013 + 2531011);
        // Takes bits 16 to 30, so the result is always from 0 to 32767.
        return seed >> 16 & MAX_VALUE;
    }

    /**
     * Returns only the output, not the advanced seed, so the same seed always gives the same
     * value.
     */
    public static int rand(int seed) {
        seed = (seed * 214013 + 2531011);
        return seed >> 16 & MAX_VALUE;
    }
}
