package com.im360.event;

/**
 * Sent by a scene after a tap on the view, with the tap's screen position.
 */
public class TapEvent extends Event {

    public TapEvent(long nativeHandle, boolean takeOwnership) {
        super(nativeHandle, takeOwnership);
    }

    /**
     * The tap's screen coordinates are read from the native event on each call.
     */
    public float getScreenX() {
        return jniGetScreenX(_handle);
    }

    public float getScreenY() {
        return jniGetScreenY(_handle);
    }

    private native float jniGetScreenX(long handle);
    private native float jniGetScreenY(long handle);
}
