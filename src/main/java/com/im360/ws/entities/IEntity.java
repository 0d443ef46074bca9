package com.im360.ws.entities;

/**
 * An entity of the web service's JSON replies, wrapping a native struct.
 */
public interface IEntity {
    void clear();
    long getNativeHandle();
    /**
     * Identifies the entity; VideoEntity returns its video id.
     */
    long getKey();
    String getJson();
    void parseJson(String json);
}
