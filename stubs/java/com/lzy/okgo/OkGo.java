// Stand-in for OkGo 2.x (com.lzy.okgo), not served: real HTTP through OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    // 共享的客户端：代理与证书都用 JVM 默认设置
    public static final OkHttpClient client = new OkHttpClient();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static Application context;
    private static final OkGo instance = new OkGo();

    public static void init(Application app) {
        context = app;
    }

    /**
     * Gives null before init(), whereas the library throws an IllegalStateException asking for
     * init() first.
     */
    public static Context getContext() {
        return context;
    }

    public static OkGo getInstance() {
        return instance;
    }

    /** 取消带这个 tag 的请求，它们的回调不再调用 */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag == call.request().tag()) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag == call.request().tag()) call.cancel();
        }
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
