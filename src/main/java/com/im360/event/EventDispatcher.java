package com.im360.event;

import com.im360.IObject;

/**
 * A simple event dispatcher. This is just a basic implementation of the {@link IEventDispatcher} interface member functions.
 * This component is not intended and should not be added to the scene graph for dispatching. 
 */
public class EventDispatcher implements IObject, IEventDispatcher {
    protected long _handle;
    protected boolean _myHandle;

	/**
	 * Used internally by the Java runtime
	 */
	public EventDispatcher() {
        // This dispatcher creates and always owns a new native object.
        _handle = jniCreate();
        _myHandle = true;
        jniInit(_handle);
	}
	
	/**
	 * Used internally by the Java runtime with the option to control whether the dispatcher owns the native object
	 * or not. If the object does not own the native object, finalize() must not destroy it.
	 */
	public EventDispatcher(long nativeHandle, boolean takeOwnership) {
        _handle = nativeHandle;
        _myHandle = takeOwnership;
        // A handle of 0 skips jniInit. Native calls made later would still receive 0.
        if (_handle != 0) jniInit(_handle);
	}
	
	/**
	 * Releases the resources allocated for the underlying event dispatcher object.
	 * @throws Throwable
	 */
	@Override
    protected void finalize() throws Throwable {
        if (_handle > 0) {
        	if (_myHandle) jniDestroy(_handle);
        }
        super.finalize();
    }
	
	@Override
	public long getNativeHandle() {
		return _handle;
	}

	@Override
	public void addEventListener(EventListener eventListener) {
        // A null listener is ignored silently.
        if (eventListener != null) jniAddEventListener(_handle, eventListener.getNativeHandle());
	}

	@Override
	public void removeEventListener(EventListener eventListener) {
        // Removal is matched by the listener's native handle, not by the Java object.
        if (eventListener != null) jniRemoveEventListener(_handle, eventListener.getNativeHandle());
	}
	
    private native long jniCreate();
    private native void jniInit(long handle);
    private native void jniDestroy(long handle);
    private native void jniAddEventListener(long handle, long eventListenerHandle);
    private native void jniRemoveEventListener(long handle, long eventListenerHandle);
}
