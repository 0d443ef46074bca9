/*
 * Exposes one native video struct through IEntity. Each method passes the stored handle to a
 * native call, so clear, getKey, getJson and parseJson all act on that same struct.
 */
package com.im360.ws.entities;

/**
 * Wrapper of the native VIDEO_ENTITY struct: one video of the web service's replies.
 */
public class VideoEntity implements IEntity {
    private long _handle;
    private boolean _myHandle;

    public VideoEntity(long handle, boolean takeOwnership) {
        _handle = handle;
        _myHandle = takeOwnership;
    }

    @Override
    public void clear() {
        jniClear(_handle);
    }

    @Override
    public long getNativeHandle() {
        return _handle;
    }

    /**
     * The entity's key is the video id as read from the native struct.
     */
    @Override
    public long getKey() {
        return jniGetVideoId(_handle);
    }

    @Override
    public String getJson() {
        return jniGetJson(_handle);
    }

    @Override
    public void parseJson(String json) {
        jniParseJson(_handle, json);
    }

    private native void jniClear(long handle);
    private native long jniGetVideoId(long handle);
    private native String jniGetJson(long handle);
    private native void jniParseJson(long handle, String json);
}
