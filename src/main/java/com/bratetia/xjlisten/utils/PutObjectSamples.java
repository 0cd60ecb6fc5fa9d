/*
 * Uploads a local JPEG with an HTTP PUT to a randomly named object under a fixed base URL, then
 * reports the outcome to the caller's Handler. asyncPutObjectFromLocalFile builds the object URL,
 * checks that the file exists, and queues the request on OkHttp. Every outcome goes through
 * result. Success sends what 1 with the URL as obj; a missing file, network error or non-2xx reply
 * sends what -1 with a null obj.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传图片到对象存储（PUT 对象），结果通过 Handler 返回：
 * msg.obj 为图片地址，失败时 msg.what 为 -1
 */
public class PutObjectSamples {

    private static final String BUCKET_URL = "http://oss.example/img/";
    private Handler mHandler;

    public PutObjectSamples(Context context, Handler handler) {
        this.mHandler = handler;
    }

    public void asyncPutObjectFromLocalFile(String localPath) {
        // A random UUID with its dashes removed gives 32 hex characters, so each call uploads to a
        // new object URL.
        final String url = BUCKET_URL + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        File file = new File(localPath);
        // A missing file is reported like a network failure, through the same handler message, and
        // no request is sent.
        if (!file.exists()) {
            result(-1, null);
            return;
        }
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                // Only the status code is used, so the response is closed here to release the
                // connection before reporting.
                response.close();
                result(ok ? 1 : -1, ok ? url : null);
            }
        });
    }

    private void result(int what, String url) {
        // Message.obtain takes a message from the pool. Sending it through the Handler moves the
        // result from OkHttp's callback thread to the handler's thread.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = url;
        mHandler.sendMessage(msg);
    }
}
