package com.im360.util;

import com.im360.IObject;

/**
 * Wraps a native property bag that holds values by key.
 */
public class PropertyBag implements IObject {
    /**
     * Protected so subclasses such as PlayerConfig can use the handle. _myHandle marks ownership.
     */
    protected long _handle;
    protected boolean _myHandle;

    /**
     * Wraps an existing bag; takeOwnership tells whether this wrapper owns the native object.
     */
    public PropertyBag(long nativeHandle, boolean takeOwnership) {
        _handle = nativeHandle;
        _myHandle = takeOwnership;
    }

    @Override
    public long getNativeHandle() {
        return _handle;
    }

    public int getInt(String key, int defaultValue) {
        // defaultValue goes to the native lookup for a key that is missing.
        return jniGetInt(_handle, key, defaultValue);
    }

    public void setInt(String key, int value) {
        jniSetInt(_handle, key, value);
    }

    private native int jniGetInt(long handle, String key, int defaultValue);
    private native void jniSetInt(long handle, String key, int value);
}
