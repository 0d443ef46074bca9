package com.tellano.linjie.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: the toast is posted to the main thread, so GL and network threads
 * may call it. init must run before the first toast.
 */
public class ToastMaker {

    private static Context mAppContext;
    private static Handler mHandler;

    public static void init(Context context) {
        mAppContext = context.getApplicationContext();
        // Uses the main looper, so toasts show on the UI thread whichever thread calls.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void showToastLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showToastShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    private static void show(final String text, final int duration) {
        // Without init, mHandler is null and this call throws.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAppContext, text, duration).show();
            }
        });
    }
}
