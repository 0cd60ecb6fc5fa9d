// Stand-in for OkGo 2.x (com.lzy.okgo), not served: a chained request sent through OkHttp.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** 同名参数后设的覆盖先设的；null 值不发送 */
    public R params(String key, String value, boolean... isReplace) {
        // isReplace is ignored, so a key always keeps a single value. In the library, passing
        // false appends another value under the same key.
        if (value != null) params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    // 每个 url 都带着变化的 headSeq 和 requestTime，缓存不会命中，所以总是请求
    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    protected abstract Request build();

    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        Request request;
        try {
            request = build().newBuilder().tag(tag).build();
        } catch (RuntimeException e) {
            fail(callback, null, null, e);
            return;
        }
        OkGo.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    T t = callback.convert(response);
                    OkGo.handler.post(() -> {
                        if (call.isCanceled()) return;
                        callback.onSuccess(t, call, response);
                        callback.onAfter(t, null);
                    });
                } catch (Exception e) {
                    fail(callback, call, response, e);
                }
            }
        });
    }

    private static <T> void fail(AbsCallback<T> callback, Call call, Response response, Exception e) {
        OkGo.handler.post(() -> {
            if (call != null && call.isCanceled()) return;
            callback.onError(call, response, e);
            callback.onAfter(null, e);
        });
    }
}
