/*
 * Shows one award record's result page in an X5 web view under a fixed title, with a loading
 * indicator during each page load. The address is built from the "url" and "id" extras sent by the
 * list screen. Both the on-screen back button and the hardware back key step back through web
 * history first, and close the activity only when there is no earlier page.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wang.avi.AVLoadingIndicatorView;

//兑问码详情
public class DtCodeDetailActivity extends BaseActivity {
    private ImageView back;
    private TextView topTitle;
    private X5WebView weekWeb;
    private AVLoadingIndicatorView avi;

    @Override
    public int bindLayout() {
        return R.layout.activity_x5web;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        back = $(R.id.back);
        topTitle = $(R.id.topTitle);
        weekWeb = $(R.id.weekWeb);
        avi = $(R.id.avi);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        topTitle.setText("答题结果");
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // The id is read as an int defaulting to -1, so a missing extra yields "?id=-1", and a
        // missing url extra becomes the text "null". Because "?" is appended, the passed url must
        // not already carry a query.
        String url = getIntent().getStringExtra("url")+"?id="+ getIntent().getIntExtra("id",-1);
        weekWeb.loadUrl(url);
        // The client shows the indicator on every page start and hides it on every page finish,
        // including later navigations inside the page.
        weekWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                avi.show();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                avi.hide();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // This matches onKeyDown, so the on-screen button and the hardware key behave
                // alike.
                if (weekWeb.canGoBack()) {
                    weekWeb.goBack();
                } else finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not also finish the
        // activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (weekWeb.canGoBack()) {
                weekWeb.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
