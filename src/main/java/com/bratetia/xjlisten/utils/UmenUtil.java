/*
 * Stores and reads simple values in a private SharedPreferences file named umen_sp, separate from
 * the file SPUtils uses. put chooses the editor method by the value's runtime type; get chooses
 * the reader by the type of the default. A key must be read back with a default of the same type
 * it was stored with.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放、定时等状态的保存，与 SPUtils 分开的文件
 */
public class UmenUtil {

    private static final String FILLNAME = "umen_sp";

    public static void put(Context context, String key, Object obj) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE).edit();
        if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        }
        // apply writes to disk in the background; get sees the new value in memory at once.
        editor.apply();
    }

    // 默认值的类型决定读取方式
    public static Object get(Context context, String key, Object defaultObj) {
        SharedPreferences shp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE);
        if (defaultObj instanceof String) {
            return shp.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            // Reading a key stored with a different type throws ClassCastException from
            // SharedPreferences.
            return shp.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return shp.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Long) {
            return shp.getLong(key, (Long) defaultObj);
        }
        // A default of any other type, or null, returns null without reading the file.
        return null;
    }
}
