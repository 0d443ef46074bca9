/*
 * Wraps one private "setting" preferences file, opened with mode 0, which is MODE_PRIVATE. It
 * offers typed getters and setters. init must run before any other call, because every method goes
 * through the stored application Context. Writes use commit and complete before returning.
 */
package com.tellano.linjie.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {

	private static final String SETTING = "setting";
	
	private static Context mAppContext;
	
	public static final String USER_DATA = "user_data";
	
	public static final String DOWNLOAD_MOVIE_DATA = "download_movie_dat";
	
	/**
	 * The application Context is kept rather than the one passed, so no Activity is held for the
	 * life of the process.
	 */
	public static void init(Context context) {
		mAppContext = context.getApplicationContext();
	}
	
	public static void setString(String key, String value) {
		SharedPreferences.Editor mEditor = mAppContext.getSharedPreferences(SETTING, 0).edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}

	/**
	 * Returns null for a missing key. ObjSaveUtil relies on this.
	 */
	public static String getString(String key) {
		return mAppContext.getSharedPreferences(SETTING, 0).getString(key, null);
	}

	public static void setInt(String key, int value) {
		SharedPreferences.Editor mEditor = mAppContext.getSharedPreferences(SETTING, 0).edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public static int getInt(String key) {
		return mAppContext.getSharedPreferences(SETTING, 0).getInt(key, 0);
	}

	public static int getInt(String key, int defult) {
		return mAppContext.getSharedPreferences(SETTING, 0).getInt(key, defult);
	}
	
	/**
	 * Reads and then writes with no locking. A missing key counts as 0, so the first call stores
	 * 1.
	 */
	public static void addInt(String key) {
		int old = getInt(key);
		setInt(key, old+1);
	}

	public static void clearInt(String key) {
		setInt(key, 0);
	}
	
	public static void setBoolean(String key, Boolean bool) {
		SharedPreferences.Editor mEditor = mAppContext.getSharedPreferences(SETTING, 0).edit();
		mEditor.putBoolean(key, bool);
		mEditor.commit();
	}
	
	public static Boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	public static Boolean getBoolean(String key, boolean defult) {
		return mAppContext.getSharedPreferences(SETTING, 0).getBoolean(key, defult);
	}

}
