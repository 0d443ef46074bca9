package com.im360.scene;

/**
 * A square image plane placed in the scene, e.g. a hot spot.
 */
public class PlaneNode extends Node {

    /**
     * @param imagePath the image drawn on the plane
     * @param position  the plane's center x, y, z
     * @param size      the plane's side length
     * @param mode      how the plane is projected
     * @param flags     drawing flags
     */
    public PlaneNode(String imagePath, float[] position, float size, ProjectionMode mode, int flags) {
        // The native plane is created here and owned by this wrapper, so release destroys it. The
        // mode is passed as its ordinal.
        init(jniCreate(imagePath, position, size, mode.ordinal(), flags), true);
    }

    private native long jniCreate(String imagePath, float[] position, float size, int mode, int flags);
}
