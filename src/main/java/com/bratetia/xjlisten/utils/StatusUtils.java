/*
 * Reads fields from a JSON reply body. status and code use getInt and return -1 on an unparsable
 * body, a missing key or a non-numeric value. message returns an empty string when it cannot be
 * read. getIsStatus is the success test callers use, and only status 1 passes.
 */
package com.bratetia.xjlisten.utils;

import org.json.JSONObject;

/**
 * 读取返回数据的 status / code / message；数据读不出时 status 与 code 为 -1
 */
public class StatusUtils {

    public static int getStatus(String s) {
        try {
            return new JSONObject(s).getInt("status");
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean getIsStatus(String s) {
        return getStatus(s) == 1;
    }

    public static String getMessage(String s) {
        try {
            // optString already returns an empty string for a missing key; the catch covers bodies
            // that are not a JSON object.
            return new JSONObject(s).optString("message");
        } catch (Exception e) {
            return "";
        }
    }

    // 300 表示登录已失效
    public static int getCode(String s) {
        try {
            return new JSONObject(s).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }
}
