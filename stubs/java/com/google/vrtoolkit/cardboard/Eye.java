/*
 * Stand-in for the Cardboard SDK's Eye (a VR headset, a device): one eye's type, view matrix and
 * perspective projection.
 */
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class Eye {

    public static class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    /** Half the distance between the eyes, in scene units. */
    private static final float HALF_IPD = 0.032f;
    private static final float FOV_Y = 90.0f;

    private final int mType;
    private final float[] mEyeView = new float[16];

    public Eye(int type) {
        mType = type;
        Matrix.setIdentityM(mEyeView, 0);
        if (type == Type.LEFT) Matrix.translateM(mEyeView, 0, HALF_IPD, 0, 0);
        if (type == Type.RIGHT) Matrix.translateM(mEyeView, 0, -HALF_IPD, 0, 0);
    }

    public int getType() {
        return mType;
    }

    public float[] getEyeView() {
        return mEyeView;
    }

    /**
     * The field of view is a fixed 90 degrees with a square aspect, unlike the SDK, which takes
     * the field of view from the headset.
     */
    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        Matrix.perspectiveM(perspective, 0, FOV_Y, 1.0f, zNear, zFar);
        return perspective;
    }
}
