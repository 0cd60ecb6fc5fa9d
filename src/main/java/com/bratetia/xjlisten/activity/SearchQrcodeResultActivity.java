/*
 * Shows a web page whose address arrives in the launching Intent's "code" extra, in a WebView with
 * JavaScript enabled and a default WebChromeClient. The back button only finishes the activity,
 * and status bar styling is set in doBusiness and released in onDestroy.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.NetUtils;

public class SearchQrcodeResultActivity extends  BaseActivity {
   WebView wb;
    ImageView back;
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_ser_teacher_result;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View view) {
     wb= (WebView) $(R.id.webview);
     back= (ImageView) $(R.id.back);

    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
        // Only warns; the page load is still attempted.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // The extra is used unchanged as the URL, so the caller must put a full loadable address
        // under "code".
        String code= getIntent().getStringExtra("code");
        wb.loadUrl(code);
        wb.getSettings().setJavaScriptEnabled(true);//解决js里面访问不到
        wb.setWebChromeClient(new WebChromeClient());
    }
}
