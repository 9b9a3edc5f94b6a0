/*
 * Wraps one private preferences file named by SP_NAME. Each typed getter and putter opens the file
 * through getSp and writes with apply. saveObject and readObject layer Java serialization and
 * Base64 on top of the string methods, so both must use the same Base64 flag and the stored class
 * must still deserialize.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences读写工具，对象以Java序列化后Base64的字符串保存
 */
public class SharedPreUtils {

    private static final String SP_NAME = "config";

    /**
     * Looked up on every call; this class keeps no cached instance.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        // A missing key reads as an empty string here, whereas readObject passes null as its
        // default.
        return getString(key, "", context);
    }

    public static String getString(String key, String defValue, Context context) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply updates memory at once and writes to disk in the background, so callers do not
        // wait for the write and do not learn whether it failed.
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, Context context) {
        return getBoolean(key, false, context);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * 保存对象，对象须实现Serializable；null时删除该key
     */
    public static void saveObject(Context context, String key, Object object) {
        if (object == null) {
            // Null clears the key, so a later readObject returns null just as for a key that was
            // never saved.
            getSp(context).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing flushes the stream's buffered bytes before toByteArray is taken.
            oos.close();
            // The object is stored through putString, so it shares the file and key space with
            // plain strings, and a key used for both overwrites the other.
            putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP), context);
        } catch (Exception e) {
            // An object that cannot be serialized fails here and the error is only logged, leaving
            // any older stored value in place.
            e.printStackTrace();
        }
    }

    /**
     * 读取对象，没有或读取失败时返回null
     */
    public static Object readObject(Context context, String key) {
        // A null default separates a missing key from a stored value, and an empty string is also
        // treated as missing.
        String str = getString(key, null, context);
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            // Decoded with the same NO_WRAP flag that saveObject used.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
