/*
 * Wraps a native channel manager that holds one handle, either created here or passed in, and
 * turns native channel query results into owning ChannelEntity wrappers. Lists come back as a
 * Vector and single loads as one entity, and either is null when native code returns nothing. The
 * handle is destroyed at finalization only when this object owns it.
 */
package com.im360.ws;

import com.im360.IObject;
import com.im360.ws.entities.ChannelEntity;

import java.util.Vector;

/**
 * This class Represents Wrapper of the C++ CLASS, whereby
 * It is responsible for managing the channels and fetching
 * their data from the WS
 */
public class Channels implements IObject {
/**
 * Native pointer value; zero means no native object, and every query passes it through unchanged.
 */
private long 	_handle;
/**
 * True when finalize must destroy the handle.
 */
private boolean _myHandle;

public Channels() {
	_handle = jniCreate();
	_myHandle = true;
	jniInit(_handle);
}

public Channels(long handle, boolean takeOwnership) {
	_handle = handle;
	_myHandle = takeOwnership;

	// A zero handle skips init, so later calls pass zero to native code.
	if(_handle != 0)
		jniInit(_handle);
}

@Override
protected void finalize() throws Throwable {
	// Only a positive handle owned by this object is destroyed; borrowed handles are left to their
	// owner.
	if(_handle > 0 && _myHandle)
		jniDestroy(_handle);

	super.finalize();
}

@Override
public long getNativeHandle() {
	return _handle;
}

//===========================================================

public int getLastResponseCode() {
	return jniGetLastResponseCode(_handle);
}

public Vector<ChannelEntity> getChannelList(boolean asTreeRoot) {
	return getChannelList(asTreeRoot, 0);
}

public Vector<ChannelEntity> getChannelList(boolean asTreeRoot, int flags) {
	Vector<ChannelEntity> list;
	long[]	 handles = jniGetChannelList(_handle, asTreeRoot, flags);

	// An empty result gives null, not an empty Vector, so callers must check for null; three
	// handles give a Vector of three owning entities in native order.
	if(handles.length == 0)
		list = null;
	else {
		list = new Vector<ChannelEntity>();
		for(int i = 0; i < handles.length; ++i) {
			ChannelEntity e = new ChannelEntity(handles[i], true);
			e.takeOwnership();

			list.add(e);
		}
	}

	return list;
}

public ChannelEntity loadChannel(long channelId, int packageLevel, int videoLevel) {
	return loadChannel(channelId, packageLevel, videoLevel, 0);
}

public ChannelEntity loadChannel(long channelId, int packageLevel, int videoLevel, int flags) {
	ChannelEntity	chan;
	long 			handle = jniLoadChannel(_handle, channelId, packageLevel, videoLevel, flags);

	// A zero handle means nothing was loaded and yields null.
	if(handle == 0)
		chan = null;
	else {
		chan = new ChannelEntity(handle, true);
		chan.takeOwnership();
	}

	return chan;
}

//===========================================================

private native long		jniCreate();
private native long		jniDestroy(long handle);
private native void		jniInit(long handle);

private native int		jniGetLastResponseCode(long handle);

private native long[]		jniGetChannelList(long handle, boolean asTreeRoot, int flags);
private native long			jniLoadChannel(long handle, long channelId, int packageLevel, int videoLevel, int flags);

//===========================================================

}
