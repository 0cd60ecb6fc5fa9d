/*
 * Maps a JSON string to the given class, using a new Gson instance for each call.
 */
package com.bratetia.xjlisten.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        return new Gson().fromJson(jsonData, type);
    }
}
