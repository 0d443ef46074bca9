package com.im360.device;

import android.util.Log;

import com.im360.IObject;

public class DeviceInfo implements IObject {
    // This class must maintain a single native object instance
    private static DeviceInfo _instance = null;
    protected long _handle = 0;

    @Override
    public long getNativeHandle() { return _handle; }

    /**
     * Gets the DeviceInfo instance. Use this object to get info on the device
     * @return access to the DeviceInfo
     */
    public synchronized static DeviceInfo instance() {
        if (_instance == null) {
            Log.i("im360", "DeviceInfo() new instance ");
            _instance = new DeviceInfo();
        }
        return _instance;
    }

    /**
     * Releases the resources allocated for the underlying DeviceInfo object.
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        // A handle of 0 from a failed jniCreate skips destruction. This object always owns its
        // handle.
        if (_handle > 0) {
            jniDestroy(_handle);
        }
        super.finalize();
    }

    /**
     * Checks whether a native handle is valid
     * @param handle the handle to check
     * @return true if the handle refers to a valid object, false otherwise
     */
    public static boolean isHandleValid(long handle) {
        return jniIsHandleValid(handle);
    }


    /**
     * If jniCreate returns 0, jniInit is skipped and later native calls receive a handle of 0.
     */
    private DeviceInfo() {
        _handle = jniCreate();
        if (_handle != 0) {
            Log.i("im360", "DeviceInfo() HANDLE: " + _handle);
            jniInit(_handle);
        }
    }

    /**
     * Gets the 2D screen rotation
     * @return value that can be applied as a 2D rotation for elements in the scene.
     * Not supported on Android
     */
    public float get2DScreenRotation() {
        Log.i("im360", "DeviceInfo() get screen rotation ");
        // On Android the returned value is not meaningful, as documented above.
        return jniGet2DScreenRotation(_handle);
    }

    private native long jniCreate();
    private native void jniInit(long handle);
    private native void jniDestroy(long handle);
    private static native boolean jniIsHandleValid(long handle);
    private native long jniGetHandle();

    private native float jniGet2DScreenRotation(long handle);
}
