package com.tellano.linjie.ui;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: reports each screen's resume and pause to the analytics service.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen that extends this class reports resume and pause in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
