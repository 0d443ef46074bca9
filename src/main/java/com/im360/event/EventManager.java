package com.im360.event;

import com.im360.IObject;

/**
 * Dispatches events that are placed in the event queue
 */
public class EventManager implements IObject {
    private long _handle;
    private static EventManager _instance;

    @Override
    public long getNativeHandle() {return _handle;}

    /**
     * Returns access to the EventManager singleton
     * @return the EventManager instance
     */
    public static synchronized EventManager instance() {
        if (_instance == null) _instance = new EventManager();
        return _instance;
    }

    private EventManager() {
        // Gets a handle to the native manager instead of creating one. Even so, finalize destroys
        // it whenever the handle is positive.
        _handle = jniGetHandle();
        jniInit(_handle);
    }

    /**
     * Processes the events in the queue and notifies listeners as needed.
     * This method should be called frequently to dispatch all events
     */
    public void dispatchEvents() {
        // Listeners are notified only while this call runs, so events wait in the queue until it
        // is called.
        jniDispatchEvents(_handle);
    }
    
    /**
     * Releases the resources allocated for the underlying EventManager object.
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        if (_handle > 0) {
            jniDestroy(_handle);
        }
        super.finalize();
    }

    private native long jniGetHandle();
    private native void jniDestroy(long handle);
    private native void jniInit(long handle);

    private native void jniDispatchEvents(long handle);
}
