/*
 * Singleton store that keeps Java objects in a private SharedPreferences file under string keys.
 * saveObj serializes an object with ObjectOutputStream, encodes the bytes as Base64 and commits
 * the string; loadObj decodes and deserializes it. init must run after LinJieApplication.linjieApp
 * is set, because each instance's field initializer reads that static. Failures are swallowed: a
 * failed save writes nothing and a failed load returns null, so callers cannot tell a missing key
 * from a bad one.
 */
package com.tellano.linjie.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * LinJieSharedPreferences.java  通过SharedPreferences存储相关的信息
 */

public class LinJieSharedPreferences {

    /**
     * This is set for each instance from the application's preferences, and throws
     * NullPointerException if linjieApp is still null.
     */
    SharedPreferences sp = LinJieApplication.linjieApp.getSharedPreferences(TAG_SP,Context.MODE_PRIVATE);
    private final static String TAG_SP = "LinjieSP_V0"; //调用相关的数据TAG

    private static LinJieSharedPreferences singleton = null;
    private static Context mContext = null;

    /**
     * Creates an instance lazily when init was never called. init, by contrast, always replaces
     * the current instance.
     */
    public static LinJieSharedPreferences getSingleton() {
        if (singleton == null)
            singleton = new LinJieSharedPreferences();
        return singleton;
    }
    public static void init(Context context) {
        mContext = context;
        // Calling init again discards the old instance, but every instance opens the same
        // preference file.
        singleton = new LinJieSharedPreferences();
    }

    private LinJieSharedPreferences(){}

    public boolean contains(String key) {
        // This fallback reopens the same file through the context given to init, which is null if
        // init never ran.
        if (sp == null)
            sp = mContext.getSharedPreferences(TAG_SP, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public void saveObj(String key, Object obj) {
        if (sp == null)
            sp = mContext.getSharedPreferences(TAG_SP, Context.MODE_PRIVATE);
        // 将定义的实体类对象转化为Base64格式。
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            // 序列化
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // obj must be Serializable, along with everything it references. Otherwise writeObject
            // throws and the catch below drops the save without a trace.
            oos.writeObject(obj); // 将对象写入

            // 将字节流编码成base64的字符串
            String strBase64 = new String(Base64.encodeBase64(baos
                    .toByteArray()));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, strBase64);
            // commit writes synchronously, blocking the calling thread until the file is saved.
            editor.commit();

        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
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
    public Object loadObj(String key) {
        Object objRet = null;
        if (sp == null)
            sp = mContext.getSharedPreferences(TAG_SP, Context.MODE_PRIVATE);
        // 从SharedPreferences中读取 Base64格式的数据。
        String productBase64 = sp.getString(key, "");

        // 读取字节
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());

        // 封装到字节流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        // 在finally中进行关闭
        ObjectInputStream bis = null;
        // 反序列化
        try {
            // For a missing key, the decoded array is empty, so reading the stream header fails
            // and null is returned.
            bis = new ObjectInputStream(bais);
            // The caller must cast the result. A class whose serialized form changed since saving
            // fails to deserialize and also yields null.
            objRet = bis.readObject(); // 返回对象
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

        // Null means the key was absent, the data could not be read, or the stored value itself
        // was null.
        return objRet;
    }
}
