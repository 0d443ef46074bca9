/*
 * Stand-in for the Cardboard SDK's HeadTransform (head tracking of a VR headset, a device): the
 * head always looks straight ahead.
 */
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class HeadTransform {

    /**
     * This stub always gives the identity, unlike the SDK, which gives the tracked head pose.
     */
    public void getHeadView(float[] headView, int offset) {
        Matrix.setIdentityM(headView, offset);
    }
}
