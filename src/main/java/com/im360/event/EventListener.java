package com.im360.event;

import android.util.Log;

import com.im360.IObject;

/**
 * The EventListener class provides support for the EventDispatcher pub-sub like event notification.
 * Use the setEventResponder method to set a callback for events received.  
 */
public class EventListener implements IObject {
    private long _handle;
    private boolean _myHandle;
    private IEventResponder _eventResponder;
    
    /**
     * Sets an event handler for this listener
     * @param responder a callback for event handling
     */
    public void setEventResponder(IEventResponder responder) {
    	_eventResponder = responder;
    }
    
    /**
     * Get the current event handler
     * @return the current event handler
     */
    public IEventResponder getEventResponder() {
    	return _eventResponder;
    }

    /**
     * Constructor used internally by the Java runtime
     */
    public EventListener() {
        _handle = jniCreate();
        _myHandle = true;
        jniInit(_handle);
    }
    
    /**
     * Used internally by the Java runtime with the option to control whether the object owns the native object
     * or not. If the object does not own the native object, finalize() must not destroy it.
     */
    public EventListener(long nativeHandle, boolean takeOwnership) {
        _handle = nativeHandle;
        _myHandle = takeOwnership;
        if (_handle != 0) jniInit(_handle);
    }
    
    /**
     * Releases the resources for the underlying EventListener object
     */
    protected void finalize() throws Throwable {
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
     * The callback that's invoked when an event is received. If this method is
     * overridden, the base class must be called to propagate the event.
     * @param event the event received
     */
    protected void onEvent(Event event) {
    	// With no responder set, the event is dropped.
    	if (_eventResponder != null) _eventResponder.onEvent(event);
    }
    
    /**
     * Called with a raw native event handle. A handle that CatalogEvent accepts is wrapped as a
     * CatalogEvent, and any other handle as a plain Event. In both cases the wrapper takes
     * ownership, so it destroys the native event when finalized.
     */
    private void javaOnEvent(long eventHandle) {
        Log.i("im360", "javaOnEvent HANDLE: " + eventHandle + " me: " + _handle);
        if (CatalogEvent.isHandleValid(eventHandle)) {
            onEvent(new CatalogEvent(eventHandle, true));
        } else {
            onEvent(new Event(eventHandle, true));
        }
    }
    
    /**
     * Overload for an event that is already wrapped. It forwards without re-wrapping, so ownership
     * stays unchanged.
     */
    private void javaOnEvent(Event event) {
        onEvent(event);
    }

    private native long jniCreate();
    private native void jniInit(long handle);
    private native void jniDestroy(long handle);
}
