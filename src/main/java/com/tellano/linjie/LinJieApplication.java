/*
 * Application subclass that, when the process starts, publishes itself through a static field and
 * sets up the toast, settings, network-request, Fresco image, shared-preferences and local-movie
 * helpers before any activity is created.
 */
package com.tellano.linjie;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tellano.linjie.util.LinJieSharedPreferences;
import com.tellano.linjie.util.LocalMovieManager;
import com.tellano.linjie.util.SettingUtil;
import com.tellano.linjie.util.ToastMaker;
import com.tellano.linjie.util.net.MyRequest;

public class LinJieApplication extends Application {

    /**
     * Null until onCreate runs; after that, code without a Context can reach the application
     * through this field.
     */
    public static LinJieApplication linjieApp;

    @Override
    public void onCreate() {
        super.onCreate();
        linjieApp = this;
        ToastMaker.init(this);
        SettingUtil.init(this);
        MyRequest.init(this);
        Fresco.initialize(this);
        LinJieSharedPreferences.init(getApplicationContext());
        LocalMovieManager.getSingleton().init(this);
    }
}
