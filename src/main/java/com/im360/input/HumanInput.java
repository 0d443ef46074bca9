package com.im360.input;

/**
 * States of a touch gesture (pan, pinch, tap) as passed to the native player.
 */
public class HumanInput {
    /**
     * These values go to the native player, so keep them fixed.
     */
    public static final int STARTED = 0;
    public static final int CHANGED = 1;
    public static final int ENDED = 2;
}
