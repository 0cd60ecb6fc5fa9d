/*
 * Stores and reads single values in one SharedPreferences file. The typed editor call or getter is
 * chosen from the runtime class of the value passed in, and writes are applied asynchronously.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import java.util.Map;

/**
 * SharedPreferences保存工具类
 */

public class SPUtils {
    /**
     * This is the same file name as ShareUtils.SP_NAME_GLOBAL, so both classes read and write the
     * same preferences.
     */
    public static String FILLNAME = "rryue_sp";
    /**
     * put
     */
    public static void put(Context context, String key, Object obj) {
        SharedPreferences shp = context.getSharedPreferences(
                FILLNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = shp.edit();
        // Only String, Integer, Boolean, Float and Long are stored. Any other type, or null,
        // writes nothing, though the editor is still applied.
        if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        }
        // apply queues the disk write without blocking, while the new value is visible to get at
        // once.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * get
     */
    public static Object get(Context context, String key, Object defaultObj){
        SharedPreferences shp = context.getSharedPreferences(
                FILLNAME, Context.MODE_PRIVATE);
        // The default's type picks the getter and so the return type; for example, get(ctx,
        // "playSx", 1) returns an Integer that callers cast to int. A null or unsupported default
        // returns null, and a key stored under a different type makes SharedPreferences throw
        // ClassCastException.
        if (defaultObj instanceof String) {
            return shp.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return shp.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return shp.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return shp.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return shp.getLong(key, (Long) defaultObj);
        }
        return null;
    }

    /**
     * get all
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences shp = context.getSharedPreferences(
                FILLNAME, Context.MODE_PRIVATE);
        return shp.getAll();
    }

    /**
     * remove 删除某条数据
     */
    public static void remove(Context context, String key){
        SharedPreferences shp = context.getSharedPreferences(
                FILLNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.remove(key);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * clear
     */
    public static void clear(Context context) {
        SharedPreferences shp = context.getSharedPreferences(
                FILLNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        // Removes every key in the file, including those written through ShareUtils.
        editor.clear();
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }
}
