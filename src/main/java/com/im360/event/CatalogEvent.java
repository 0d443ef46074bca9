package com.im360.event;

/**
 * Sent by the catalog when its content has loaded.
 */
public class CatalogEvent extends Event {

    public CatalogEvent(long nativeHandle, boolean takeOwnership) {
        super(nativeHandle, takeOwnership);
    }

    /**
     * @return true if the handle refers to a native catalog event
     */
    public static boolean isHandleValid(long handle) {
        // Lets a caller test a handle before wrapping it in a CatalogEvent.
        return jniIsHandleValid(handle);
    }

    private static native boolean jniIsHandleValid(long handle);
}
