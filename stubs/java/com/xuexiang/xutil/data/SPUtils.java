// Stand-in for XUtil (not served by Maven Central): named SharedPreferences helpers; objects are stored as Gson JSON.
package com.xuexiang.xutil.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.xuexiang.xutil.XUtil;

/**
 * Reads and writes private SharedPreferences through the context given to XUtil.init; writes
 * commit synchronously, objects round-trip as Gson JSON, and a missing key gives null.
 */
public final class SPUtils {
    private static final Gson GSON = new Gson();

    public static SharedPreferences getSharedPreferences(String name) {
        return XUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences sp, String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public static void putBoolean(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public static <T> T getObject(SharedPreferences sp, String key, Class<T> type) {
        String json = sp.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static void putObject(SharedPreferences sp, String key, Object value) {
        putString(sp, key, GSON.toJson(value));
    }

    public static void clear(SharedPreferences sp) {
        sp.edit().clear().commit();
    }
}
