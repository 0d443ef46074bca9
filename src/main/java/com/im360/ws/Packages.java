/*
 * Wraps a native package loader that holds one handle, owned or borrowed, and turns a loaded
 * package handle into a PackageEntity, or null when that handle is zero. The static methods need
 * no instance handle: they take a string key and the native handle of the given entity.
 */
package com.im360.ws;

import com.im360.ws.entities.PackageEntity;

/**
 * This class is a Wrapper for the C++ CLASS,
 *
 * Responsible to fetch Package Data from the WS , as well as managing
 * remembering, recalling and forgetting packages
 */
public class Packages {
	private long	_handle;
	private boolean	_myHandle;
	
	public Packages() {
		_handle = jniCreate();
		_myHandle = true;
		jniInit(_handle);
	}

	public Packages(long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;

		if(_handle != 0)
			jniInit(_handle);
	}

	@Override
	protected void finalize() throws Throwable {
		// Destroys only a positive handle that this object owns.
		if(_handle > 0 && _myHandle)
			jniDestroy(_handle);
		
		super.finalize();
	}
	
	public long getNativeHandle() {
		return _handle;
	}

	//===========================================================
	
	public PackageEntity loadPackage(long packageId, int flags) {
		PackageEntity	pkg;
		long 			handle = jniLoadPackage(_handle, packageId, flags);
		
		// A zero handle means no package and yields null; otherwise the wrapper is built with
		// ownership already set by the true argument.
		if(handle == 0)
			pkg = null;
		else
			pkg = new PackageEntity(handle, true);
		
		return pkg;
	}
	
	//===========================================================

	public static boolean rememberPackage(String key, PackageEntity pkg) {
		// Only the entity's native handle crosses to native code, so a null pkg throws
		// NullPointerException here; the native boolean is returned as is.
		return jniRememberPackage(key, pkg.getNativeHandle());
	}
	
	/**
	 * The caller supplies the target entity, and its handle is what native code receives; the
	 * boolean is the native result.
	 */
	public static boolean recallPackage(String key, PackageEntity pkg) {
		return jniRecallPackage(key, pkg.getNativeHandle());
	}

	public static void forgetPackage(String key) {
		jniForgetPackage(key);
	}
	
	//===========================================================

	private native long 		jniCreate();
	private native long 		jniDestroy(long handle);
	private native void 		jniInit(long handle);

	private native long			jniLoadPackage(long handle, long packageId, int flags);

	private static native boolean	jniRememberPackage(String key, long packageHandle);
	private static native boolean	jniRecallPackage(String key, long packageHandle);
	private static native void		jniForgetPackage(String key);
	
	//===========================================================

}
