/*
 * Stores any serializable object in a private SharedPreferences file as Base64 text of its Java
 * serialization, and reads it back. Instances come from getSingleton, or are replaced by init,
 * which also records the Context used when the preference handle is null. The handle is taken from
 * the application object when an instance is created.
 */
package com.tellano.linjie.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellano.linjie.LinJieApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class LinJieSharedPreferences {
	private static final String TAG_SP = "LinjieSP_V0";
	SharedPreferences sp = LinJieApplication.linjieApp.getSharedPreferences(TAG_SP, Context.MODE_PRIVATE);
	private static LinJieSharedPreferences singleton;

	private static Context mContext;
	
	private LinJieSharedPreferences() {
	}

	public static LinJieSharedPreferences getSingleton() {
		if (singleton == null) {
			singleton = new LinJieSharedPreferences();
		}
		return singleton;
	}
	
	/**
	 * Replaces any existing instance, so the Context passed here is used from then on by the
	 * null-handle fallback.
	 */
	public static void init(Context context) {
		mContext = context;
		singleton = new LinJieSharedPreferences();
	}
	
	public boolean contains(String key) {
		if (sp == null) {
			sp = mContext.getSharedPreferences(TAG_SP, Context.MODE_PRIVATE);
		}
		return sp.contains(key);
	}
	
	/**
	 * Each call overwrites the key. It uses commit, so the write completes before the method
	 * returns. Any exception or OutOfMemoryError is swallowed, and the previous value then stays
	 * stored.
	 */
	public void saveObj(String key, Object obj) {
		if (sp == null) {
			sp = mContext.getSharedPreferences(TAG_SP, Context.MODE_PRIVATE);
		}
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			String strBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, strBase64);
			editor.commit();
		} catch (Exception e) {
			;
		} catch (OutOfMemoryError e) {
			;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Any exception while decoding or deserializing is caught, and the method then returns null.
	 * Callers must cast the result to the type that was saved.
	 */
	public Object loadObj(String key) {
		if (sp == null) {
			sp = mContext.getSharedPreferences(TAG_SP, Context.MODE_PRIVATE);
		}
		String productBase64 = sp.getString(key, "");
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis = null;
		Object obj = null;
		try {
			bis = new ObjectInputStream(bais);
			obj = bis.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return obj;
	}
}
