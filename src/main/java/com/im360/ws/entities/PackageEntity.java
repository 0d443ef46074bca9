/*
 * Wraps one native package record, and every getter and setter forwards to the native object
 * through the stored handle, so values are read live rather than cached in Java. Besides id, name
 * and description, it covers file and thumbnail names, URLs, keywords, a start value, place names,
 * latitude and longitude as doubles, and the added and updated dates as strings. JSON goes both
 * ways through the same native object, and clear resets it. Ownership can be taken or released
 * after construction, and finalize destroys the native package only while this wrapper owns it.
 */
package com.im360.ws.entities;

/**
 * This is a Wrapper to the C++ Class PACKAGE_ENTITY STRUCT
 * Which represent a part of the JSON response received from WS360
 */
public class PackageEntity  implements IEntity {
	/**
	 * Native pointer; zero means no native object.
	 */
	private long		_handle;
	/**
	 * Set from the constructor argument and changed later by takeOwnership or releaseOwnership;
	 * finalize reads it.
	 */
	private boolean		_myHandle;
	
	/**
	 * Creates and initializes a native package that this wrapper owns.
	 */
	public PackageEntity() {
		_handle = jniCreate();
		_myHandle = true;
		
		jniInit(_handle);
	}
	
	public PackageEntity(long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;

		// A zero handle is kept but not initialized, and later accessors pass zero to native code.
		if(_handle != 0)
			jniInit(_handle);
	}
	
	/**
	 * Makes this wrapper the one whose finalizer destroys the native package; ChannelEntity calls
	 * this right after building each child package wrapper.
	 */
	public void takeOwnership() {
		_myHandle = true;
	}

	/**
	 * After this, the finalizer leaves the native package to its new owner.
	 */
	public void releaseOwnership() {
		_myHandle = false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Only a positive owned handle is destroyed, so after releaseOwnership nothing is freed
		// here.
		if(_handle > 0 && _myHandle)
			jniDestroy(_handle);
		
		super.finalize();
	}
	
	@Override
	public void clear() {
		// Resets the native object in place; the handle and ownership flag stay unchanged.
		jniClear(_handle);
	}
	
	@Override
	public long getNativeHandle() {
		return _handle;
	}
	
	//===========================================================================

	@Override
	public long getKey() {
		// The key is the package id, read from native code on each call.
		return getPackageId();
	}

	public long getPackageId() {
		return jniGetPackageId(_handle);
	}

	/**
	 * Each setter writes straight to the native object, and no Java copy is kept.
	 */
	public void setPackageId(long id) {
		jniSetPackageId(_handle, id);
	}

	public String getPackageName() {
		return jniGetPackageName(_handle);
	}

	public void setPackageName(String value) {
		jniSetPackageName(_handle, value);
	}

	public String getPackageFile() {
		return jniGetPackageFile(_handle);
	}

	public void setPackageFile(String value) {
		jniSetPackageFile(_handle, value);
	}

	public String getPackageThumb() {
		return jniGetPackageThumb(_handle);
	}

	public void setPackageThumb(String value) {
		jniSetPackageThumb(_handle, value);
	}

	public String getPackageThumb2x() {
		return jniGetPackageThumb2x(_handle);
	}

	public void setPackageThumb2x(String value) {
		jniSetPackageThumb2x(_handle, value);
	}

	public String getPackageKeywords() {
		return jniGetPackageKeywords(_handle);
	}

	public void setPackageKeywords(String value) {
		jniSetPackageKeywords(_handle, value);
	}

	public String getPackageDescription() {
		return jniGetPackageDescription(_handle);
	}

	public void setPackageDescription(String value) {
		jniSetPackageDescription(_handle, value);
	}
	
	public String getPackageStart() {
		return jniGetPackageStart(_handle);
	}

	public void setPackageStart(String value) {
		jniSetPackageStart(_handle, value);
	}

	public String getPackageUrl() {
		return jniGetPackageUrl(_handle);
	}

	public void setPackageUrl(String value) {
		jniSetPackageUrl(_handle, value);
	}
	
	public String getPackageThumbUrl() {
		return jniGetPackageThumbUrl(_handle);
	}

	public void setPackageThumbUrl(String value) {
		jniSetPackageThumbUrl(_handle, value);
	}

	public String getPackageThumb2xUrl() {
		return jniGetPackageThumb2xUrl(_handle);
	}

	public void setPackageThumb2xUrl(String value) {
		jniSetPackageThumb2xUrl(_handle, value);
	}
	
	public String getPackageCity() {
		return jniGetPackageCity(_handle);
	}

	public void setPackageCity(String value) {
		jniSetPackageCity(_handle, value);
	}

	public String getPackageState() {
		return jniGetPackageState(_handle);
	}

	public void setPackageState(String value) {
		jniSetPackageState(_handle, value);
	}

	public String getPackageCountry() {
		return jniGetPackageCountry(_handle);
	}

	public void setPackageCountry(String value) {
		jniSetPackageCountry(_handle, value);
	}

	/**
	 * Coordinates pass through as doubles, and Java does no range check on them.
	 */
	public double getPackageLatitude() {
		return jniGetPackageLatitude(_handle);
	}

	public void setPackageLatitude(double value) {
		jniSetPackageLatitude(_handle, value);
	}

	public double getPackageLongitude() {
		return jniGetPackageLongitude(_handle);
	}

	public void setPackageLongitude(double value) {
		jniSetPackageLongitude(_handle, value);
	}

	/**
	 * Dates are plain strings here; Java does not parse or check their format.
	 */
	public String getPackageDateAdded() {
		return jniGetPackageDateAdded(_handle);
	}

	public void setPackageDateAdded(String value) {
		jniSetPackageDateAdded(_handle, value);
	}

	public String getPackageDateUpdated() {
		return jniGetPackageDateUpdated(_handle);
	}

	public void setPackageDateUpdated(String value) {
		jniSetPackageDateUpdated(_handle, value);
	}

	//============================================================================
	
	@Override
	public String getJson() {
		// Produced by the native object behind the stored handle.
		return jniGetJson(_handle);
	}

	@Override
	public void parseJson(String json) {
		// Parses into the existing native object rather than creating a new one; the handle stays
		// the same.
		jniParseJson(_handle, json);
	}
	
	//============================================================================

	private native long 	jniCreate();
	/**
	 * Called only from finalize, under the positive-handle and ownership check.
	 */
	private native long 	jniDestroy(long handle);
	private native void	 	jniInit(long handle);
	private native void		jniClear(long handle);

	private native long 	jniGetPackageId(long handle);
	private native void 	jniSetPackageId(long handle, long value);
	
	private native String	jniGetPackageName(long handle);
	private native void		jniSetPackageName(long handle, String value);
	
	private native String	jniGetPackageFile(long handle);
	private native void		jniSetPackageFile(long handle, String value);
	
	private native String	jniGetPackageThumb(long handle);
	private native void		jniSetPackageThumb(long handle, String value);
	
	private native String	jniGetPackageThumb2x(long handle);
	private native void		jniSetPackageThumb2x(long handle, String value);
	
	private native String	jniGetPackageKeywords(long handle);
	private native void		jniSetPackageKeywords(long handle, String value);

	private native String	jniGetPackageDescription(long handle);
	private native void		jniSetPackageDescription(long handle, String value);
	
	private native String	jniGetPackageStart(long handle);
	private native void		jniSetPackageStart(long handle, String value);
	
	private native String	jniGetPackageUrl(long handle);
	private native void		jniSetPackageUrl(long handle, String value);
	
	private native String	jniGetPackageThumbUrl(long handle);
	private native void		jniSetPackageThumbUrl(long handle, String value);
	
	private native String	jniGetPackageThumb2xUrl(long handle);
	private native void		jniSetPackageThumb2xUrl(long handle, String value);
	
	private native String	jniGetPackageCity(long handle);
	private native void		jniSetPackageCity(long handle, String value);
	
	private native String	jniGetPackageState(long handle);
	private native void		jniSetPackageState(long handle, String value);
	
	private native String	jniGetPackageCountry(long handle);
	private native void		jniSetPackageCountry(long handle, String value);

	private native double	jniGetPackageLatitude(long handle);
	private native void		jniSetPackageLatitude(long handle, double value);

	private native double	jniGetPackageLongitude(long handle);
	private native void		jniSetPackageLongitude(long handle, double value);
	
	private native String	jniGetPackageDateAdded(long handle);
	private native void		jniSetPackageDateAdded(long handle, String value);
	
	private native String	jniGetPackageDateUpdated(long handle);
	private native void		jniSetPackageDateUpdated(long handle, String value);

	private native void		jniParseJson(long handle, String json);
	private native String	jniGetJson(long handle);

	//============================================================================
}
