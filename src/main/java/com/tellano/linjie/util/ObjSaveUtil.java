/*
 * Converts objects to JSON with Gson and keeps them as strings through SettingUtil, so
 * SettingUtil.init must have run first.
 */
package com.tellano.linjie.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ObjSaveUtil {

    public static void saveData(final String settingStr, final Object obj) {
            String json = new Gson().toJson(obj);
            SettingUtil.setString(settingStr, json);
    }

    /**
     * When no string is stored, SettingUtil returns null and Gson turns it into null, so callers
     * must handle a null result.
     */
    public static Object getData(final String settingStr, Type type) {
        String content = SettingUtil.getString(settingStr);
        return new Gson().fromJson(content, type);
    }
}
