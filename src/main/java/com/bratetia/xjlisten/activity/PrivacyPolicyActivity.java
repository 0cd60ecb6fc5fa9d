/*
 * Shows the privacy policy page in a WebView with JavaScript enabled. After a page finishes
 * loading, it injects a script that adds 3% padding to the page body. The back button closes the
 * screen.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;

public class PrivacyPolicyActivity extends BaseActivity {
    private WebView webView;
    private ImageView back;

    @Override
    public int bindLayout() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        // Any click finishes the activity; back is the only view given this listener.
        finish();
    }

    @Override
    public void initView(View view) {
        webView = $(R.id.weekWeb);
        back = $(R.id.back);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().
                statusBarDarkFont(true).
                init();

        webView.loadUrl("http://policy.example/h5/aggrement2");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // void 0 makes the javascript: URL return undefined, so running it does not
                // replace the loaded page's content.
                webView.loadUrl("javascript:document.body.style.padding=\"3%\"; void 0");
            }
        });
    }
}
