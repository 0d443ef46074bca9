/*
 * Holds the app's single Volley request queue. init must run with a Context before any addQueue
 * call, and API's request methods all send through addQueue.
 */
package com.tellano.linjie.util.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyRequest {
    private static RequestQueue queue;

    public static void init(Context mContext) {
        queue = Volley.newRequestQueue(mContext);
    }

    public static void addQueue(Request request) {
        queue.add(request);
    }
}
