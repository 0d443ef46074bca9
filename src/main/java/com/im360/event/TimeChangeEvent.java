package com.im360.event;

/**
 * Sent by a scene when the media time has moved.
 */
public class TimeChangeEvent extends Event {

    public enum EventId {
        TIME_CHANGED
    }

    public TimeChangeEvent(long nativeHandle, boolean takeOwnership) {
        super(nativeHandle, takeOwnership);
    }

    /**
     * @return the media time in seconds
     */
    public float getTime() {
        // Read from the native event on each call; nothing is cached here.
        return jniGetTime(_handle);
    }

    private native float jniGetTime(long handle);
}
