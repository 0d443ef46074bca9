/*
 * Stand-in for the Cardboard SDK's Viewport (a VR headset's screen area, a device).
 */
package com.google.vrtoolkit.cardboard;

public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;
}
