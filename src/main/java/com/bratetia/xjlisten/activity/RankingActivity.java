/*
 * Shows a ranking page from the "rankUrl" extra in an X5 web view and lets the user share it
 * through the UMeng share panel. doBusiness reads the URL, description, title and photo extras,
 * loads the page, and enables the share button only after onPageFinished. Both the on-screen back
 * button and the hardware back key step back through web history before finishing. The share
 * listener shows the loading indicator and disables sharing until the share ends.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

public class RankingActivity extends BaseActivity {
    private ImageView back;
    private X5WebView x5WebView;
    private ImageView fxClick;
    private View topView;
    /**
     * Filled from intent extras in doBusiness and used by shareUrl to build the shared card.
     */
    String rankUrl,descr,title,photo;

    private AVLoadingIndicatorView avi;


    @Override
    public int bindLayout() {
        return R.layout.activity_rank;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Web history is walked back first; the activity closes only when the page has
                // nowhere to go back to.
                if (x5WebView.canGoBack()){
                    x5WebView.goBack();
                }else {
                    finish();
                }
                break;
            case R.id.fxClick:
                shareUrl();
                break;
        }

    }

    /**
     * Builds a web card from the stored URL, title, description and photo. The panel offers
     * exactly four targets: two WeChat ones, QQ and Sina.
     */
    private void shareUrl() {
        UMWeb  web = new UMWeb(rankUrl);
        web.setTitle(title);//标题
        web.setDescription(descr);//描述
        web.setThumb(new UMImage(this, photo));  //缩略图


        new ShareAction(RankingActivity.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();
    }


    /**
     * The share button stays disabled from onStart until success, error or cancel, so a second
     * share cannot start mid-flow. Only success shows a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            avi.show();
            fxClick.setEnabled(false);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功啦");
            avi.hide();
            fxClick.setEnabled(true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            avi.hide();
            fxClick.setEnabled(true);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            avi.hide();
            fxClick.setEnabled(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results back to UMShareAPI so share targets that return through an activity
        // result can reach umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void initParms(Bundle bundle) {

    }

    @Override
    public void initView(View view) {
        back = ($(R.id.back));
        x5WebView = ($(R.id.x5Web));
        fxClick = ($(R.id.fxClick));
        topView = ($(R.id.topView));
        avi = ($(R.id.avi));
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the system never finishes the activity while
        // web history remains.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (x5WebView.canGoBack()){
                x5WebView.goBack();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doBusiness(Context mContext){

        // The top spacer view and transparent status bar are applied only above KitKat (API 19).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            topView.setVisibility(View.VISIBLE);
            ImmersionBar.with(this)
                    .transparentStatusBar()  //透明状态栏，不写默认透明色
                    .statusBarDarkFont(true)
                    .init();
        }

        // Sharing stays off until the page finishes loading.
        fxClick.setEnabled(false);

        rankUrl = getIntent().getStringExtra("rankUrl");
        descr = getIntent().getStringExtra("descr");
        title = getIntent().getStringExtra("title");
        photo = getIntent().getStringExtra("rankUserPhoto");
        x5WebView.loadUrl(rankUrl);
        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                avi.hide();
                fxClick.setEnabled(true);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the indicator whenever the activity returns from being stopped, for example after
        // leaving for a share target.
        avi.hide();
    }
}
