package com.im360.math;

/**
 * Transformation class.
 * 
 * Defines 3D translation, rotation, and scale.  Includes convenience methods 
 * for setting and retrieving the individual values.
 *
 */
public class Transform {
	/**
	 * Native object address; 0 means no native object. Accessors pass it to native code unchecked,
	 * so after release() they run against handle 0.
	 */
	private long 		_handle = 0;
	/**
	 * Decides whether release() and finalize() destroy the native object. A wrapper made with
	 * takeOwnership false leaves it alive for its owner.
	 */
	private boolean		_myHandle = false;
	
/**
 * Create a new transform with zeroed properties
 */
	public Transform()
	{
		_handle = jniCreate();
		_myHandle = true;
	}
	
/**
 * Wrap an existing transform
 * 
 * The object takes ownership of the native object and deletes it
 * when released.
 * 
 * @param handle native transform handle
 */
	public Transform(long handle)
	{
		init(handle, true);
	}
	
/**
 * Wrap an existing transform
 * 
 * If the takeOwnership argument is true, then the object assumes ownership
 * and deletes the native object when released.
 * 
 * @param handle native transform handle
 * @param takeOwnership whether this object owns the native object
 */
	public Transform(long handle, boolean takeOwnership)
	{
		init(handle, takeOwnership);
	}
	
	/**
	 * jniInit runs only for a nonzero handle, so wrapping 0 gives an object with no native state
	 * behind it.
	 */
	protected void init(long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;
		if (_handle != 0)
			jniInit(_handle);
	}
	
	public long getNativeHandle() { return _handle; }
	/**
	 * After this call release() and finalize() destroy the native object. Only one wrapper of a
	 * handle should own it, or it is destroyed twice.
	 */
	public void takeOwnership() {
		_myHandle = true;
	}
	
	/**
	 * The handle is cleared even when not owned, so a second release() and the later finalize() do
	 * nothing.
	 */
	public void release() {
		if((_handle != 0) && _myHandle)
			jniDestroy(_handle);
		_handle = 0;
	}
	
	@Override
    protected void finalize() throws Throwable {
		// Only a positive handle that this object owns is destroyed here.
		if((_handle>0) && _myHandle)
			jniDestroy(_handle);
		super.finalize();
	}
	
	public float getX() { return jniGetX(_handle); }
	public void setX(float value) { jniSetX(_handle, value); }

	public float getY() { return jniGetY(_handle); }
	public void setY(float value) { jniSetY(_handle, value); }

	public float getZ() { return jniGetZ(_handle); }
	public void setZ(float value) { jniSetZ(_handle, value); }

	public void setPosition(float x, float y, float z) { jniSetPosition(_handle, x, y, z); }

	public float getRotationX() { return jniGetRotationX(_handle); }
	public void setRotationX(float value) { jniSetRotationX(_handle, value); }

	public float getRotationY() { return jniGetRotationY(_handle); }
	public void setRotationY(float value) { jniSetRotationY(_handle, value); }

	public float getRotationZ() { return jniGetRotationZ(_handle); }	// TODO: should be radians or degrees?
	public void setRotationZ(float value) { jniSetRotationZ(_handle, value); }	// TODO: should be radians or degrees?

	public void setRotation(float x, float y, float z) { jniSetRotation(_handle, x, y, z); }	// TODO: should be radians or degrees?

	public float getScaleX() { return jniGetScaleX(_handle); }
	public void setScaleX(float value) { jniSetScaleX(_handle, value); }

	public float getScaleY() { return jniGetScaleY(_handle); }
	public void setScaleY(float value) { jniSetScaleY(_handle, value); }

	public float getScaleZ() { return jniGetScaleZ(_handle); }
	public void setScaleZ(float value) { jniSetScaleZ(_handle, value); }

	public void setScale(float x, float y, float z) { jniSetScale(_handle, x, y, z); }
	public void setUniformScale(float s) { jniSetUniformScale(_handle, s); }

	// Native methods
	private native long jniCreate();
	private native void jniInit(long handle);
	private native long jniDestroy(long handle);
	
	private native void jniSetX(long handle, float value);
	private native float jniGetX(long handle);
	private native void jniSetY(long handle, float value);
	private native float jniGetY(long handle);
	private native void jniSetZ(long handle, float value);
	private native float jniGetZ(long handle);
	private native void jniSetPosition(long handle, float x, float y, float z);

	private native void jniSetRotationX(long handle, float value);
	private native float jniGetRotationX(long handle);
	private native void jniSetRotationY(long handle, float value);
	private native float jniGetRotationY(long handle);
	private native void jniSetRotationZ(long handle, float value);
	private native float jniGetRotationZ(long handle);
	private native void jniSetRotation(long handle, float x, float y, float z);	// TODO: should be radians or degrees?

	private native void jniSetScaleX(long handle, float value);
	private native float jniGetScaleX(long handle);
	private native void jniSetScaleY(long handle, float value);
	private native float jniGetScaleY(long handle);
	private native void jniSetScaleZ(long handle, float value);
	private native float jniGetScaleZ(long handle);
	private native void jniSetScale(long handle, float x, float y, float z);
	private native void jniSetUniformScale(long handle, float s);
}
