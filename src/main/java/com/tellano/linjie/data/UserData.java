package com.tellano.linjie.data;

import com.tellano.linjie.util.ObjSaveUtil;
import com.tellano.linjie.util.SettingUtil;

import java.io.Serializable;

/**
 * The logged-in user; uid and pwd "0" mean no saved login.
 */
public class UserData implements Serializable {
    /**
     * The fields start at "0", so a missing save reads as no login.
     */
    public String uid = "0";
    public String pwd = "0";
    public String sid = "0";
    public String mobile = "";

    /**
     * 返回保存的用户数据，没有时返回 uid 和 pwd 为 "0" 的新用户
     */
    public static UserData getUserData() {
        UserData userData = (UserData) ObjSaveUtil.getData(SettingUtil.USER_DATA, UserData.class);
        return userData == null ? new UserData() : userData;
    }

    public static void save(UserData userData) {
        // Overwrites the stored user under the same key that getUserData reads.
        ObjSaveUtil.saveData(SettingUtil.USER_DATA, userData);
    }
}
