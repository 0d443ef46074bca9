package com.im360.event;

/**
 * An object that sends events to the listeners added to it.
 */
public interface IEventDispatcher {
    /**
     * Listeners added here receive the events this object sends.
     */
    void addEventListener(EventListener listener);
    void removeEventListener(EventListener listener);
}
