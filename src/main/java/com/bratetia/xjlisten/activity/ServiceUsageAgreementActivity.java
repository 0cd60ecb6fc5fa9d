/*
 * Shows the service usage agreement as a web page. doBusiness styles the status bar, loads the
 * page with JavaScript enabled and, after each page finishes loading, runs a script that pads the
 * page body by 3%. Any click routed to widgetClick closes the screen.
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

public class ServiceUsageAgreementActivity extends BaseActivity {

    private WebView webView;
    private ImageView back;

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_service_usage_agreement;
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
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        webView.loadUrl("http://app.service.example/h5/aggrement1");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Ending the script with void 0 makes the javascript: URL yield undefined, so the
                // WebView runs the style change without replacing the page with a result value.
                webView.loadUrl("javascript:document.body.style.padding=\"3%\"; void 0");
            }
        });
    }

    /**
     * Finishes whatever the view is; back is the only view given this listener.
     */
    @Override
    public void widgetClick(View v) {
        finish();
    }

    @Override
    public void initParms(Bundle parms) {

    }
}
