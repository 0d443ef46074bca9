/*
 * Stand-in for PanoramaGL's PLImage (PanoramaGL is an OpenGL panorama renderer): holds the bitmap
 * of a panorama.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {
    private final Bitmap mBitmap;

    public PLImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
