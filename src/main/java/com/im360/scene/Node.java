package com.im360.scene;

import com.im360.IObject;

/**
 * A node of the scene graph, wrapping a native node.
 */
public class Node implements IObject {

    /**
     * How a node is drawn: facing the view, or laid on the sphere.
     */
    public enum ProjectionMode {
        PROJECTION_VIEWPLANE, PROJECTION_SPHERE
    }

    /**
     * 0 means no native node. _myHandle decides whether release destroys the node.
     */
    private long _handle = 0;
    private boolean _myHandle = false;

    /**
     * Creates no native node; a subclass sets one with init.
     */
    public Node() {
    }

    /**
     * Wraps a native node and takes ownership of it.
     */
    public Node(long nativeHandle) {
        init(nativeHandle, true);
    }

    public Node(long nativeHandle, boolean takeOwnership) {
        init(nativeHandle, takeOwnership);
    }

    /**
     * Only assigns the handle; a handle held before is not released.
     */
    protected void init(long nativeHandle, boolean takeOwnership) {
        _handle = nativeHandle;
        _myHandle = takeOwnership;
    }

    @Override
    public long getNativeHandle() {
        return _handle;
    }

    /**
     * Destroys the native node if this wrapper owns it; the handle is cleared either way.
     */
    public void release() {
        // Only an owned, nonzero handle is destroyed, and a borrowed node is left alone. A second
        // call does nothing, because the handle is then 0.
        if (_handle != 0 && _myHandle) jniDestroy(_handle);
        _handle = 0;
    }

    /**
     * The position is read from the native node on each call.
     */
    public float getX() {
        return jniGetX(_handle);
    }

    public float getY() {
        return jniGetY(_handle);
    }

    public float getZ() {
        return jniGetZ(_handle);
    }

    /**
     * Adds a child at the index; -1 appends it.
     */
    public void addChild(Node child, int index) {
        jniAddChild(_handle, child.getNativeHandle(), index);
    }

    public void removeChild(Node child) {
        jniRemoveChild(_handle, child.getNativeHandle());
    }

    private native void jniDestroy(long handle);
    private native float jniGetX(long handle);
    private native float jniGetY(long handle);
    private native float jniGetZ(long handle);
    private native void jniAddChild(long handle, long childHandle, int index);
    private native void jniRemoveChild(long handle, long childHandle);
}
