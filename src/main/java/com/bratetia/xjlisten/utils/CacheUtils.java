/*
 * Keeps raw JSON strings in a private SharedPreferences file under keys formed as "cache" plus an
 * int number. Saves are applied asynchronously, and initCache returns null when nothing was
 * stored. deleteAllCache clears every key in that file.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratetia.xjlisten.MyApplication;

/**
 * 接口数据缓存，按编号保存（1：首页 /home）
 */
public class CacheUtils {

    private static SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences("json_cache", Context.MODE_PRIVATE);
    }

    public static boolean hasCache(int key) {
        return sp().contains("cache" + key);
    }

    public static String initCache(int key) {
        return sp().getString("cache" + key, null);
    }

    public static void saveCache(int key, String json) {
        sp().edit().putString("cache" + key, json).apply();
    }

    public static void deleteAllCache() {
        sp().edit().clear().apply();
    }
}
