/*
 * Passes a WebView's file-upload requests to the supplied callback. It covers the single-Uri
 * openFileChooser variants that older WebViews call by name and the Uri-array onShowFileChooser
 * used from Android 5 on.
 */
package com.bratetia.xjlisten.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class  SafeWebViewClient extends WebChromeClient {
    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    public SafeWebViewClient(OpenFileChooserCallBack callBack){
       mOpenFileChooserCallBack=callBack;
    }

  public interface OpenFileChooserCallBack{

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,String acceptType);

        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }

    // 旧版WebView调用的文件选择方法
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // A missing accept type is passed on as an empty string.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
      mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg,acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        // The capture argument is dropped, so the callback sees only the accept type.
        openFileChooser(uploadMsg, acceptType);
    }

    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
      // Returning true tells the WebView the request is handled, and filePathCallback must then be
      // invoked, with null to cancel.
      return   mOpenFileChooserCallBack.openFileChooserCallBackAndroid5(webView,filePathCallback,fileChooserParams);
    }

}
