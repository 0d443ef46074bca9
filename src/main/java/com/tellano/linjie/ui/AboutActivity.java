/*
 * Shows the about screen and fills its version text with the localized version label, a space and
 * the app's versionName.
 */
package com.tellano.linjie.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.tellano.linjie.R;
import com.tellano.linjie.util.PhoneStateUtil;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the version view is not found.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(
                getResources().getString(R.string.version) + " " + PhoneStateUtil.getVersion(this));
    }
}
