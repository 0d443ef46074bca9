/*
 * Stand-in for the Cardboard SDK's ScreenParams (a VR headset's screen, a device): the screen size
 * in pixels.
 */
package com.google.vrtoolkit.cardboard;

import android.graphics.Point;
import android.view.Display;

public class ScreenParams {
    private int mWidth;
    private int mHeight;

    public ScreenParams(Display display) {
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
