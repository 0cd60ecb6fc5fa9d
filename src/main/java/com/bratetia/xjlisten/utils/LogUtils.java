/*
 * Writes debug messages to the log under one fixed tag.
 */
package com.bratetia.xjlisten.utils;

import android.util.Log;

public class LogUtils {

    public static void logTo(String msg) {
        Log.d("xjlisten", msg);
    }
}
