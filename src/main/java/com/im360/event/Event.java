package com.im360.event;

import com.im360.IObject;

/**
 * The base class for all events
 */
public class Event implements IObject {
	protected long _handle;
	protected boolean _myHandle;
	
	/**
	 * Used internally by the Java runtime
	 */
	protected Event(long nativeHandle) {
		// The protected constructor always takes ownership of the native event.
		init(nativeHandle, true);
	}
	
	/**
	 * Used internally by the Java runtime with the option to control whether the event owns the native object
	 * or not. If the object does not own the native object, finalize() must not destroy it.
	 */
	public Event(long nativeHandle, boolean takeOwnership) {
		init(nativeHandle, takeOwnership);
	}
	
	/**
	 * Used internally by derived classes to specify if native handle is owned by the wrapper or not 
	 * @param nativeHandle
	 * @param takeOwnership
	 */
	protected void init(long nativeHandle, boolean takeOwnership) {
		_handle = nativeHandle;
		_myHandle = takeOwnership;
		// A handle of 0 is stored but not initialised. Ownership is still recorded, and finalize
		// skips destruction because the handle is not positive.
		if (_handle != 0) jniInit(_handle);
	}

	/**
	 * Releases the resources allocated for the underlying event object.
	 * @throws Throwable
	 */
	@Override
    protected void finalize() throws Throwable {
        // Only owned, positive handles are destroyed, so a non-owning wrapper leaves the native
        // event alive.
        if (_handle > 0L) {
        	if (_myHandle) jniDestroy(_handle);
        }
        super.finalize();
    }
    
	@Override
	public long getNativeHandle() {
		return _handle;
	}
	
	/**
	 * Prevents propagation of this event to any other event listener
	 */
	public void stopPropagation() {
		jniStopPropagation(_handle);
	}
	
	/**
	 * Gets the event ID. See {@link com.im360.event.EventID} for possible values
	 * @return this event ID
	 */
	public int getEventId() {
		return jniGetEventId(_handle);
	}
	
	/**
	 * Gets the event message
	 * @return this event message string 
	 */
	public String getMessage() {
		return jniGetMessage(_handle);
	}

    private native long jniCreate(int eventId);
    private native void jniInit(long handle);
    private native void jniDestroy(long handle);
	
	private native void jniStopPropagation(long handle);
	private native long jniGetSender(long handle);
	private native int jniGetEventId(long handle);
	private native String jniGetMessage(long handle);
}
