package com.tellano.linjie.util;

import android.content.Context;

/**
 * Entry point of the OSS resource service; Init keeps the application context for it.
 */
public class OSSManager {

    private static Context mContext;

    public static void Init(Context context) {
        // Uses the application context, so this static field keeps no activity alive.
        mContext = context.getApplicationContext();
    }
}
