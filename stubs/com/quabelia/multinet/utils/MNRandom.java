// Stand-in for the MultiNet SDK's shared random source (the SDK can't be had here): the same seed
// gives the same sequence, so both players of a two-player game get the same tasks.
package com.quabelia.multinet.utils;

import java.util.Random;

public class MNRandom {
    public static final MNRandom mn = new MNRandom();

    private final Random random = new Random();

    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    /** A non-negative int. */
    public int rand() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
