// Stand-in for OkGo 2.x (com.lzy.okgo), not served: real HTTP through OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class OkGo {
    // 共享的客户端：代理与证书都用 JVM 默认设置
    public static final OkHttpClient client = new OkHttpClient();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    // IF_NONE_CACHE_REQUEST 的内存缓存，键为 url + 参数
    public static final Map<String, Object> cache = new ConcurrentHashMap<>();
    private static Application context;

    public static void init(Application app) {
        context = app;
        cache.clear();
    }

    public static Context getContext() {
        return context;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
