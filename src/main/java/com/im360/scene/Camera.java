/*
 * Exposes a native camera node's field of view, its allowed field-of-view range and its mixing
 * offsets around each axis; each accessor forwards to a native call on the node's handle.
 */
package com.im360.scene;

public class Camera extends Node {

    /**
     * Distinct single bits for setMixingOffsetFlags, combinable with |: X | Z is 5, and all three
     * together are 7.
     */
    public static final int MIX_OFFSET_ANGLE_X = 1;
    public static final int MIX_OFFSET_ANGLE_Y = 2;
    public static final int MIX_OFFSET_ANGLE_Z = 4;

    /**
     * Package-private, like the two-argument form, so only classes in this package wrap existing
     * camera handles.
     */
    Camera(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * Scene.init uses this form with takeOwnership true to wrap the camera handle it gets from the
     * native scene.
     */
    Camera(long nativeHandle, boolean takeOwnership) {
        super(nativeHandle, takeOwnership);
    }

    public Camera() {

    }

    public float getFov() {
        return jniGetFov(getNativeHandle());
    }

    public void setFov(float fov) {
        jniSetFov(getNativeHandle(), fov);
    }

    public float getFovRangeMin() {
        return jniGetFovRangeMin(getNativeHandle());
    }

    public void setFovRangeMin(float fovRangeMin) {
        jniSetFovRangeMin(getNativeHandle(), fovRangeMin);
    }

    public float getFovRangeMax() {
        return jniGetFovRangeMax(getNativeHandle());
    }

    public void setFovRangeMax(float fovRangeMax) {
        jniSetFovRangeMax(getNativeHandle(), fovRangeMax);
    }

    public void setMixingOffsets(float offsetAngleX, float offsetAngleY, float offsetAngleZ) {
        jniSetMixingOffsets(getNativeHandle(), offsetAngleX, offsetAngleY, offsetAngleZ);
    }

    public float[] getMixingOffsets() {
        return jniGetMixingOffsets(getNativeHandle());
    }

    public void setMixingOffsetFlags(int flags) {
        // The int returned by the native setter is discarded.
        jniSetMixingOffsetFlags(getNativeHandle(), flags);
    }

    private native long jniCreate();

    private native float jniGetFov(long cameraHandle);

    private native void jniSetFov(long cameraHandle, float fov);

    private native float jniGetFovRangeMin(long cameraHandle);

    private native void jniSetFovRangeMin(long cameraHandle, float fovRangeMin);

    private native float jniGetFovRangeMax(long cameraHandle);

    private native void jniSetFovRangeMax(long cameraHandle, float fovRangeMax);

    private native void jniSetMixingOffsets(long cameraHandle, float offsetAngleX, float offsetAngleY,
                                            float offsetAngleZ);

    private native float[] jniGetMixingOffsets(long cameraHandle);

    private native int jniSetMixingOffsetFlags(long cameraHandle, int lookMask);
}
