// Stand-in for OkGo 2.x (com.lzy.okgo), not served: reply body as a String.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convert(Response response) throws Exception {
        return response.body().string();
    }
}
