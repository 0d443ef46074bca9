/*
 * Wraps one native channel record that can be read and set field by field, parsed from or written
 * to JSON, and cleared. When built from a nonzero handle, it wraps the native child channels,
 * sources, packages and videos into Java Vectors at once. Each child ChannelEntity does the same,
 * so the whole channel tree is wrapped at construction. Scalar getters and setters go to the
 * native object on every call, while the four child lists live only on the Java side after
 * construction. finalize destroys the native object when this wrapper owns it.
 */
package com.im360.ws.entities;

import java.util.Vector;

/**
 * This class provides wrapper to the C++ CHANNEL_ENTITY STRUCT,
 * Which process part of the  JSON response fetched from the WS360 server 
 */
public class ChannelEntity implements IEntity {
/**
 * Native pointer; zero means no native object.
 */
private long 	_handle;
/**
 * Decides whether finalize destroys the native channel.
 */
private boolean _myHandle;
	
/**
 * Null when the native channel had no children of this kind at construction; the constructor never
 * stores an empty Vector.
 */
private Vector<ChannelEntity>	_channels;
private Vector<SourceEntity>	_sources;
private Vector<PackageEntity>	_packages;
private Vector<VideoEntity>		_videos;

/**
 * Creates a native channel that this wrapper owns; this constructor calls no jniInit and leaves
 * all four child lists null.
 */
public ChannelEntity() {
	_handle = jniCreate();
	_myHandle = true;
}

public ChannelEntity(long handle, boolean takeOwnership) {
	_handle = handle;
	_myHandle = takeOwnership;

	
	// A zero handle skips init and child wrapping, leaving every list null.
	if(_handle != 0) {
		jniInit(_handle);
		
		// Each child wrapper owns its handle, and building a child channel repeats this walk. A
		// channel with two sub-channels that each have one sub-channel ends up with four
		// ChannelEntity wrappers below it.
		long[] handles = jniGetChannels(_handle);
		int	   i;
		
		if(handles.length > 0) {
			_channels = new Vector<ChannelEntity>();
			for(i = 0; i < handles.length; ++i) {
				ChannelEntity e = new ChannelEntity(handles[i], true);
				e.takeOwnership();
				_channels.add(e);
			}
		}
		
		// The same array variable and index are reused for each kind, and each kind gets a Vector
		// only when it has at least one handle.
		handles = jniGetSources(_handle);
		if(handles.length > 0) {
			_sources = new Vector<SourceEntity>();
			for(i = 0; i < handles.length; ++i) {
				SourceEntity e = new SourceEntity(handles[i], true);
				e.takeOwnership();
				_sources.add(e);
			}
		}
		
		handles = jniGetPackages(_handle);
		if(handles.length > 0) {
			_packages = new Vector<PackageEntity>();
			for(i = 0; i < handles.length; ++i) {
				PackageEntity e = new PackageEntity(handles[i], true);
				e.takeOwnership();
				_packages.add(e);
			}
		}
		
		handles = jniGetVideos(_handle);
		if(handles.length > 0) {
			_videos = new Vector<VideoEntity>();
			for(i = 0; i < handles.length; ++i) {
				VideoEntity e = new VideoEntity(handles[i], true);
				e.takeOwnership();
				_videos.add(e);
			}
		}
	}
}

@Override	
public long getNativeHandle() {
	return _handle;
}

public void takeOwnership() {
	_myHandle = true;
}

@Override
protected void finalize() throws Throwable {
	// Destroys only a positive handle that this object owns.
	if(_handle > 0 && _myHandle)
		jniDestroy(_handle);
	
	super.finalize();
}

@Override
public void clear() {
	// Works on the native object only; the Java child lists keep their entries.
	jniClear(_handle);
}

//====================================================================

@Override 
public long getKey() {
	// The key is the channel id, read from native code on each call.
	return getChannelId();
}

public long getChannelId() {
	return jniGetChannelId(_handle);
}

public void setChannelId(long id) {
	jniSetChannelId(_handle, id);
}

public String getChannelName() {
	return jniGetChannelName(_handle);
}

public void setChannelName(String name) {
	jniSetChannelName(_handle, name);
}

public boolean getChannelActive() {
	return jniGetChannelActive(_handle);
}

public void setChannelActive(boolean active) {
	jniSetChannelActive(_handle, active);
}

public boolean getChannelPublic() {
	return jniGetChannelPublic(_handle);
}

public void setChannelPublic(boolean isPublic) {
	jniSetChannelPublic(_handle, isPublic);
}

public String getChannelDateAdded() {
	return jniGetChannelDateAdded(_handle);
}

public void setChannelDateAdded(String date) {
	jniSetChannelDateAdded(_handle, date);
}

public String getChannelDateUpdated() {
	return jniGetChannelDateUpdated(_handle);
}

public void setChannelDateUpdated(String date) {
	jniSetChannelDateUpdated(_handle, date);
}

public long getChannelParentId() {
	return jniGetChannelParentId(_handle);
}

public void setChannelParentId(long id) {
	jniSetChannelParentId(_handle, id);
}

public String getChannelThumbUrl() {
	return jniGetChannelThumbUrl(_handle);
}

public void setChannelThumbUrl(String url) {
	jniSetChannelThumbUrl(_handle, url);
}

//====================================================================

public Vector<ChannelEntity> getChannels() {
	return _channels;
}

/**
 * Replaces only the Java-side list; nothing here passes it to the native channel.
 */
public void setChannels(Vector<ChannelEntity> channels) {
	_channels = channels;
}

public Vector<SourceEntity> getSources() {
	return _sources;
}

public void setSources(Vector<SourceEntity> sources) {
	_sources = sources;
}

public Vector<PackageEntity> getPackages() {
	return _packages;
}

public void setPackages(Vector<PackageEntity> packages) {
	_packages = packages;
}

public Vector<VideoEntity> getVideos() {
	return _videos;
}

public void setVideos(Vector<VideoEntity> videos) {
	_videos = videos;
}

//====================================================================

@Override
public String getJson() {
	// The text comes from the native object through the handle, not from the Java child lists.
	return jniGetJson(_handle);
}

@Override
public void parseJson(String json) {
	// Parsing updates the native object; the child lists built at construction are not rebuilt, so
	// they keep their earlier wrappers.
	jniParseJson(_handle, json);	
}

//====================================================================

private native long 	jniCreate();
private native long 	jniDestroy(long handle);
private native void		jniInit(long handle);
private native void		jniClear(long handle);

private native long 	jniGetChannelId(long handle);
private native void 	jniSetChannelId(long handle, long value);

private native String 	jniGetChannelName(long handle);
private native void 	jniSetChannelName(long handle, String value);

private native boolean 	jniGetChannelActive(long handle);
private native void 	jniSetChannelActive(long handle, boolean value);

private native boolean 	jniGetChannelPublic(long handle);
private native void 	jniSetChannelPublic(long handle, boolean value);

private native String 	jniGetChannelDateAdded(long handle);
private native void 	jniSetChannelDateAdded(long handle, String value);

private native String 	jniGetChannelDateUpdated(long handle);
private native void 	jniSetChannelDateUpdated(long handle, String value);

private native long 	jniGetChannelParentId(long handle);
private native void 	jniSetChannelParentId(long handle, long value);

private native String 	jniGetChannelThumbUrl(long handle);
private native void 	jniSetChannelThumbUrl(long handle, String value);

/**
 * The constructor reads length directly on each result, so these must return an array, empty when
 * there are no children of that kind.
 */
private native long[]	jniGetChannels(long handle);
private native long[]	jniGetSources(long handle);
private native long[]	jniGetPackages(long handle);
private native long[]	jniGetVideos(long handle);

private native void		jniParseJson(long handle, String json);
private native String	jniGetJson(long handle);
//====================================================================


}
