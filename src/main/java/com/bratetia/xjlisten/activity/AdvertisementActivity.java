/*
 * Loads a web page in a WebView, taking its heading and address from the launching Intent's
 * "title" and "url" extras and appending the suffix from Utils.appendURL to the address. The back
 * arrow finishes the screen at once, while the hardware back key first steps back through the page
 * history.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.Utils;

public class AdvertisementActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_advertisement;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {


    }

    private WebView wb;
    private ImageView back;
    private TextView title;


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                wb.onPause();
                finish();
                break;
        }

    }

    @Override
    public void initView(View view) {
        wb = (WebView) $(R.id.gWeb);
        back = (ImageView) $(R.id.back);
        title = (TextView) $(R.id.ad_title);

    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Being offline only raises a toast; loading still goes ahead and may be served from
        // cache.
        if (!NetUtils.isNetworkConnected(AdvertisementActivity.this)) {
            showToast("无网络连接，请检查网络");
        }
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired and goes to the
        // network only when no copy exists.
        wb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        String trueTitle = getIntent().getStringExtra("title");
        title.setText(trueTitle);

       String url = getIntent().getStringExtra("url");
        url+= Utils.appendURL(this);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setBlockNetworkImage(false);
        wb.getSettings().setPluginState(WebSettings.PluginState.ON);

        // setMixedContentMode exists from API 21; with this setting, http resources are allowed
        // inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            wb.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wb.setWebChromeClient(new WebChromeClient());
        wb.setWebViewClient(new WebViewClient());
        wb.loadUrl(url);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back press goes one page back while history exists and finishes the screen once it
        // is empty; returning true stops the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (wb.canGoBack()) {
                wb.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        wb.onPause();
    }
}
