package com.tellano.linjie.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Device and app details sent with the login.
 */
public class PhoneStateUtil {

    private static final String MY_UUID = "my_uuid";

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package cannot be found, so callers show no version.
            return "";
        }
    }

    /**
     * A random id made on the first call and kept in the settings, so every start sends the same
     * one.
     */
    public static String getMyUUID(Context context) {
        String uuid = SettingUtil.getString(MY_UUID);
        // null only on the first call; later calls return the stored id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SettingUtil.setString(MY_UUID, uuid);
        }
        return uuid;
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }
}
