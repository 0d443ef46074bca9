package com.im360.device;

/**
 * The device screen orientation; the ordinal is what the native side receives.
 */
public enum ScreenOrientation {
    /**
     * The native side receives the ordinal, so reordering these values changes what it gets.
     */
    PORTRAIT, LANDSCAPE_LEFT, PORTRAIT_UPSIDE_DOWN, LANDSCAPE_RIGHT
}
