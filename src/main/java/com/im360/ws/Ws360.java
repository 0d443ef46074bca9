/*
 * Static entry points that pass a request string to native web service calls and wrap the returned
 * handles as owning SourceEntity or ChannelEntity objects. Each loader has a shorter form that
 * passes flags as 0. A zero handle gives null, and an empty handle array gives null rather than an
 * empty Vector. No state is kept between calls.
 */
package com.im360.ws;

import com.im360.ws.entities.ChannelEntity;
import com.im360.ws.entities.SourceEntity;

import java.util.Vector;

/**
 * This class is a wrapper for static C++ web service calls
 * that load sources and channels for a request
 */
public class Ws360 {

	public static SourceEntity loadSource(String request) {
		// Same as calling the two-argument form with flags 0.
		return loadSource(request, 0);
	}

	public static SourceEntity loadSource(String request, int flags) {
		SourceEntity source;
		long		 handle = jniLoadSource(request, flags);
		
		// Zero means nothing was loaded, and the caller gets null.
		if(handle == 0)
			source = null;
		else {
			source = new SourceEntity(handle, true);
			// The wrapper is marked as the owner of its native object.
			source.takeOwnership();
		}
		
		return source;
	}

	public static Vector<SourceEntity> loadSources(String request) {
		return loadSources(request, 0);
	}

	public static Vector<SourceEntity> loadSources(String request, int flags) {
		Vector<SourceEntity> list;
		long[] handles = jniLoadSources(request, flags);
		
		// An empty result is null, not an empty Vector; two handles yield a two-entry Vector in
		// native order.
		if(handles.length == 0) 
			list = null;
		else {
			list = new Vector<SourceEntity>();
			for(int i = 0; i < handles.length; ++i) {
				SourceEntity source = new SourceEntity(handles[i], true);
				source.takeOwnership();
				list.add(source);
			}
		}
		
		return list;
	}

	public static ChannelEntity loadChannel(String request) {
		return loadChannel(request, 0);
	}
	
	public static ChannelEntity loadChannel(String request, int flags) {
		ChannelEntity	channel;
		long			handle = jniLoadChannel(request, flags);
		
		// Zero means no channel, and the caller gets null.
		if(handle == 0)
			channel = null;
		else {
			channel = new ChannelEntity(handle, true);
			channel.takeOwnership();
		}
		
		return channel;
	}

	public static Vector<ChannelEntity> loadChannels(String request) {
		return loadChannels(request, 0);
	}
	
	public static Vector<ChannelEntity> loadChannels(String request, int flags) {
		Vector<ChannelEntity> list;
		long[] handles = jniLoadChannels(request, flags);
		
		// Same rule as loadSources: null on empty, one owning ChannelEntity per handle otherwise;
		// each ChannelEntity also wraps its own children while it is built.
		if(handles.length == 0)
			list = null;
		else {
			list = new Vector<ChannelEntity>();
			for(int i = 0; i < handles.length; ++i) {
				ChannelEntity channel = new ChannelEntity(handles[i], true);
				channel.takeOwnership();
				list.add(channel);
			}
		}

		return list;
	}

	//===========================================================

	private static native long[] jniLoadSources(String request, int flags);
	private static native long jniLoadSource(String request, int flags);

	private static native long[] jniLoadChannels(String request, int flags);
	private static native long jniLoadChannel(String request, int flags);

	//===========================================================

}
