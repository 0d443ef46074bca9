package com.im360;

import android.view.Display;
import android.view.Surface;
import android.view.Window;

import com.im360.device.ScreenOrientation;
import com.im360.util.PropertyBag;

/**
 * The Config class encapsulates the SDK configuration, as well as some device and environment info.
 * 
 */
public class Config extends PropertyBag {
	// singleton
	private static Config _instance;
    
    /**
     * The SDK version string
     */
    public static String sdkVersion = "0.6.2d";
	
	/**
	 * Returns the instance of the Config singleton
	 * @return the Config instance
	 */
	public synchronized static Config instance() {
		// The instance is created lazily on first call, and only once, because the method is
		// synchronized on the class.
		if (_instance == null) _instance = new Config();
		return _instance;
	}
	
	/**
	 * Method used internally to save the default screen orientation
	 * @param	window the window
	 */
	public synchronized static void saveDefaultOrientation(Window window) {
		final Display display = window.getWindowManager().getDefaultDisplay();
		final int displayRotation = display.getRotation();
		int width = 0;
		int height = 0;
		
		// For an unexpected rotation value both stay 0, so the orientation below falls back to
		// PORTRAIT.
		switch (displayRotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			width = display.getWidth();
			height = display.getHeight();
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			// rotated by a quarter turn: the natural width is the reported height
			width = display.getHeight();
			height = display.getWidth();
			break;
		}
		
		
		// A square display (width equal to height) is treated as PORTRAIT, since only a strictly
		// wider display counts as landscape.
		ScreenOrientation deviceScreenOrientation = ScreenOrientation.PORTRAIT;
		if (width > height) deviceScreenOrientation = ScreenOrientation.LANDSCAPE_LEFT;

		// Stored as the enum ordinal, so reordering ScreenOrientation changes the meaning of saved
		// values.
		instance().setInt("info.screenOrientation", deviceScreenOrientation.ordinal());
	}
	
	/**
	 * Private constructor used internally to instantiate a C++ SDKConfig object
	 */
	private Config() {
		// The handle is set to 0 here and replaced right after, so the superclass constructor does
		// not bind to any native object.
		super(0L, false);
		_handle = jniGetHandle();
		_myHandle = true;				// config owns its own handle
		jniInit(_handle);
	}
	
    /**
     * Destroy the underlying SDKConfig object
     */
    protected void finalize() throws Throwable {
    	if (_handle > 0L) {
    		if (_myHandle) jniDestroy(_handle);
    	}
        super.finalize();
    }

    private native long jniGetHandle();                 // get the SDKConfig object
    private native void jniInit(long handle);           // init the SDKConfig object
    private native void jniDestroy(long handle);        // destroy the SDKConfig object
}
