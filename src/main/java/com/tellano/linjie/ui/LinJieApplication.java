/*
 * Application subclass whose onCreate stores itself in the static linjieApp, then initializes the
 * app's helpers in a fixed order before any activity runs. The static must be assigned first,
 * because every LinJieSharedPreferences instance reads it when it is built. Next, four bundled raw
 * resources are copied to files under PathUtil's paths on the device. Last, the local movie
 * manager and OSS manager are initialized.
 */
package com.tellano.linjie.ui;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tellano.linjie.R;
import com.tellano.linjie.util.LocalMovieManager;
import com.tellano.linjie.util.OSSManager;
import com.tellano.linjie.util.PathUtil;
import com.tellano.linjie.util.SettingUtil;
import com.tellano.linjie.util.ToastMaker;
import com.tellano.linjie.util.net.FileUtil;
import com.tellano.linjie.util.net.MyRequest;

public class LinJieApplication extends Application{
    /**
     * Null until onCreate runs. Code that reads it earlier, such as a LinJieSharedPreferences
     * constructor, throws.
     */
    public static LinJieApplication linjieApp; //唯一的App实例

    @Override
    public void onCreate() {
        super.onCreate();
        //0.初始化LINJIE唯一实例
        linjieApp = this;
        //1.初始化吐司相关。
        ToastMaker.init(this);
        SettingUtil.init(this);
        MyRequest.init(this);
        Fresco.initialize(this);
        //2.初始化自定义的数据存储数据
        LinJieSharedPreferences.init(getApplicationContext());
        //3.将内置资源导出到设备
        FileUtil.exportAssetToDevice(this, R.raw.hot_spot, PathUtil.HOT_SPOT);
        // The three file names are built by appending to PathUtil.MY_ROOT, so that root must end
        // with a separator.
        FileUtil.exportAssetToDevice(this, R.raw.movie360_halloween, PathUtil.MY_ROOT+"movie360_halloween.mp4");
        FileUtil.exportAssetToDevice(this, R.raw.interaction_halloween, PathUtil.MY_ROOT+"interaction_halloween.txt");
        FileUtil.exportAssetToDevice(this, R.raw.icon_128, PathUtil.MY_ROOT+"icon_128.png");
        LocalMovieManager.getSingleton().init(this);
        OSSManager.Init(getApplicationContext());
    }
}
