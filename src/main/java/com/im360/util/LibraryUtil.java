package com.im360.util;

import android.content.Context;

import com.im360.render.ShaderProgramPool;

import java.io.File;

public class LibraryUtil {
    private static boolean _loaded = false;

    /**
     * Loads the native engine, once per process.
     */
    public static synchronized void loadLibs() {
        // Synchronized together with the flag, so concurrent callers load the library only once.
        if (!_loaded) {
            System.loadLibrary("im360");
            _loaded = true;
        }
    }

    /**
     * Prepares the app's SDK data folder, named after the app, and points the shader pool at it.
     */
    public static void initData(Context context, String appName) {
        File dir = new File(context.getFilesDir(), appName);
        // mkdirs returns false when the folder already exists; the result is not needed.
        dir.mkdirs();
        ShaderProgramPool.instance().setRootPath(dir.getAbsolutePath());
    }
}
