/*
 * Stand-in for PanoramaGL's PLSpherical2Panorama (PanoramaGL is an OpenGL panorama renderer): an
 * equirectangular panorama; the PLView showing it is told when its image changes.
 */
package com.panoramagl;

public class PLSpherical2Panorama {
    private PLImage mImage;
    private PLView mView;

    public synchronized void setImage(PLImage image) {
        mImage = image;
        if (mView != null) mView.showImage(image);
    }

    synchronized void attach(PLView view) {
        mView = view;
        if (mImage != null) view.showImage(mImage);
    }
}
