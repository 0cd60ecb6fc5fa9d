/*
 * Checks connectivity through the active network and sends fire-and-forget POST requests for
 * shares, collections, likes, questions and shop follows. Every call funnels into post, which
 * takes name/value pairs as varargs and turns the values into strings. post appends
 * Utils.appendURL(context) to the host and path, then executes the request with OkGo. The default
 * callback does nothing on success.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络状态，以及不需要处理结果的接口请求（收藏、点赞、订阅、分享记录等）
 */
public class NetUtils {

    private static final String HOST = "http://app.example";

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // Returns false when there is no active network or no ConnectivityManager.
        return info != null && info.isConnected();
    }

    // 0 无网络，1 WIFI，2 移动网络
    public static int getAPNType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) return 0;
        // Any connected type other than WIFI, such as ethernet, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service yields null, which both callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // 分享记录（产品）
    public static void shareT(Context context, int shopId, int productId, String platform, int type) {
        post(context, "/user/shareRecord", "shopId", shopId, "productId", productId, "platform", platform, "type", type);
    }

    // 分享记录（二维码、心得等）
    public static void shareE(Context context, String platform, int type) {
        post(context, "/user/shareRecord", "platform", platform, "type", type);
    }

    public static void CollectionProduct(Context context, int type, int id, int shopId, int resourceId) {
        // isCombines is sent as 0 here, and the id argument goes out as resId.
        post(context, "/user/addCollectionItem", "type", type, "resId", id, "shopId", shopId, "resourceId", resourceId, "isCombines", 0);
    }

    public static void DeleteCollecction(Context context, int type, int id) {
        post(context, "/user/deleteCollectionItem2", "type", type, "resId", id, "isCombines", 0);
    }

    public static void deletCollectionItem(int collectionId, Context context) {
        post(context, "/user/deleteCollectionItem", "collectionId", collectionId);
    }

    // 产品评论点赞，op：1 点赞 2 取消
    public static void commentDz(Context context, int op, int commentsId) {
        post(context, "/product/commentSupport", "commentsId", commentsId, "type", op);
    }

    // 文章评论点赞
    public static void articlComDz(Context context, int op, int commentsId) {
        post(context, "/article/commentSupport", "commentsId", commentsId, "type", op);
    }

    public static void addQuestion(Context context, String question, int shopId, int productId) {
        post(context, "/user/addQuestion", "question", question, "shopId", shopId, "productId", productId);
    }

    // 订阅老师（商家）
    public static void setFocusShop(Context context, int shopId) {
        // This method sends actionType 1, while deleteShopFocus sends 0 to the same path.
        post(context, "/user/setFocusShop", "shopId", shopId, "actionType", 1);
    }

    public static void dyTheacher(Context context, int shopId) {
        setFocusShop(context, shopId);
    }

    public static void deleteShopFocus(Context context, int shopId) {
        post(context, "/user/setFocusShop", "shopId", shopId, "actionType", 0);
    }

    // 设为当前（默认）商家
    public static void setDefaultShop(Context context, int shopId) {
        post(context, "/user/setDefaultShop", "shopId", shopId);
    }

    public static void changeUmengToken(Context context, String token) {
        // A null or empty token sends nothing.
        if (TextUtils.isEmpty(token)) return;
        post(context, "/user/changeUmengToken", "umengToken", token);
    }

    // 参数按 名,值,名,值 传入；结果不处理
    static void post(Context context, String path, Object... params) {
        post(context, path, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }
        }, params);
    }

    static void post(Context context, String path, StringCallback callback, Object... params) {
        // The suffix from Utils.appendURL is added to the URL string, not to the form body.
        PostRequest request = OkGo.post(HOST + path + Utils.appendURL(context));
        // Walks the varargs two at a time. The check i + 1 < length drops an unpaired trailing
        // name, so three args send only the first pair.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // Names are cast to String, so a non-String in a name slot throws ClassCastException.
            // Null values are sent as empty strings, and other values go through String.valueOf.
            request.params((String) params[i], params[i + 1] == null ? "" : String.valueOf(params[i + 1]));
        }
        request.execute(callback);
    }
}
