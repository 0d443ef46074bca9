package com.im360.event;

/**
 * The callback of an {@link EventListener}.
 */
public interface IEventResponder {
    /**
     * Receives each event that the listener's dispatcher sends.
     */
    void onEvent(Event event);
}
