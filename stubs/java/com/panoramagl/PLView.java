/*
 * Stand-in for PanoramaGL's PLView (PanoramaGL is an OpenGL panorama renderer): an Activity that
 * shows its panorama's image, flat, in an ImageView.
 */
package com.panoramagl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class PLView extends Activity {
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageView = new ImageView(this);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(mImageView);
    }

    public void setPanorama(PLSpherical2Panorama panorama) {
        panorama.attach(this);
    }

    /**
     * Shows the image on the UI thread; the panorama may change on any thread.
     */
    void showImage(final PLImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageView.setImageBitmap(image.getBitmap());
            }
        });
    }
}
