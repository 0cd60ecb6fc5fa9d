// Stand-in for Tencent X5 (com.tencent.smtt.sdk), not served.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/**
 * 页面加载回调，由 WebView 从系统 WebViewClient 转过来
 */
public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    // 返回 false 由 WebView 自己加载
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
