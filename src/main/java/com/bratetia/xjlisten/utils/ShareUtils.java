/*
 * Hands out one cached wrapper per SharedPreferences file name and offers typed put and get calls
 * on it. Writes commit synchronously, and getters fall back to fixed defaults.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class ShareUtils {
    private SharedPreferences sharePref;
    /**
     * This is the same name as SPUtils.FILLNAME, so the default instance shares that file.
     */
    public final static String SP_NAME_GLOBAL = "rryue_sp";
    private SharedPreferences.Editor editor;

    public static ShareUtils getInstance(Context context) {
        // Locking on the class makes the check and insert atomic, so concurrent callers get the
        // same instance for a name.
        synchronized (ShareUtils.class) {
            ShareUtils sp = spCache.get(SP_NAME_GLOBAL);
            if (sp == null) {
                sp = new ShareUtils(context, SP_NAME_GLOBAL);
                spCache.put(SP_NAME_GLOBAL, sp);
            }
            return sp;
        }
    }

    public static ShareUtils getInstance(Context context, String name) {
        synchronized (ShareUtils.class) {
            // An empty name or a null context returns null instead of an instance, and a cached
            // instance is returned whichever context is passed later.
            if (!TextUtils.isEmpty(name) && context != null) {
                ShareUtils sp = spCache.get(name);
                if (sp == null) {
                    sp = new ShareUtils(context, name);
                    spCache.put(name, sp);
                }
                return sp;
            }
            return null;
        }
    }

    /**
     * The map is static and never cleared, so each instance lasts for the life of the process.
     */
    private static HashMap<String, ShareUtils> spCache = new HashMap<String, ShareUtils>();

    private ShareUtils(Context context, String name) {
        sharePref = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
    }

    public void putValue(String key, String value) {
        // One editor is created lazily and reused by every put. commit writes synchronously, and
        // its boolean result is ignored.
        if (editor == null)
            editor = sharePref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putValue(String key, int value) {
        if (editor == null)
            editor = sharePref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putValue(String key, long value) {
        if (editor == null)
            editor = sharePref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putValue(String key, boolean value) {
        if (editor == null)
            editor = sharePref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getValue(String key) {
        // Missing keys read as null here, as -1 from getInt and getLong, and as the caller's
        // default from getBoolean.
        return sharePref.getString(key, null);
    }

    public int getInt(String key) {
        return sharePref.getInt(key, -1);
    }

    public long getLong(String key) {
        return sharePref.getLong(key, -1);
    }

    public boolean getBoolean(String key, boolean value) {
        return sharePref.getBoolean(key, value);
    }
}
