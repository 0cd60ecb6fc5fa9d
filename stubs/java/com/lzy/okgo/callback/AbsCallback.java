// Stand-in for OkGo 2.x (com.lzy.okgo), not served: base of the request callbacks.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** 请求前，在调用线程 */
    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(T t, Call call, Response response);

    public void onCacheSuccess(T t, Call call) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    /** 最后调用：成功时 t 有值，失败时 e 有值 */
    public void onAfter(T t, Exception e) {
    }

    /** 后台线程里把 2xx 响应转成结果 */
    public abstract T convert(Response response) throws Exception;
}
