package com.im360;

/**
 * An SDK object that wraps a native object.
 */
public interface IObject {
    /**
     * @return the native object's handle, or 0 when there is none
     */
    long getNativeHandle();
}
