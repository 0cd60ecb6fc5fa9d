/*
 * Hosts a web page in an X5 web view and exposes a JavaScript bridge named "stub". Through it the
 * page can close the screen, open credit details, store share data and reveal a share button, or
 * open a share panel directly. The load URL joins the "url" extra, Utils.appendURL output and the
 * answerBatchId and productId extras. Every share uses umShareListener, which shows the loading
 * indicator while sharing and hides it afterwards. The activity is registered with EventBus from
 * doBusiness until onDestroy.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.utils.Utils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DtH5Activity extends BaseActivity {
    private ImageView back;
    private X5WebView web;
    private AVLoadingIndicatorView avi;
    private ImageView fxClick;
    private String shareUrl;
    private String shareTitle;
    private String shareDescr;
    private String sharePhoto;
    @Override
    public int bindLayout() {
        return R.layout.activity_dt_h5;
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
        web = $(R.id.x5Webv);
        avi = $(R.id.avi);
        fxClick = $(R.id.fxClick);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);

    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        EventBus.getDefault().register(this);
        int batchId = getIntent().getIntExtra("answerBatchId", -1);//批次ID
        int productId = getIntent().getIntExtra("productId", -1);
        // Missing int extras default to -1, giving "answerBatchId=-1" or "productId=-1". The
        // values are joined with "&", so the url plus appendURL text must already sit inside a
        // query string.
        String recevieUrl = getIntent().getStringExtra("url")+ Utils.appendURL(this)+"&answerBatchId="+batchId+"&productId="+productId;
        web.loadUrl(recevieUrl);
        web.setWebViewClient(new WebViewClient() {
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

        // Only JsToJava methods marked @JavascriptInterface can be called from the page's script,
        // under the name "stub".
        web.addJavascriptInterface(new JsToJava(),"stub");
    }

    /**
     * Bridge calls arrive off the UI thread, so golearn, showShare and toShare post their work
     * with runOnUiThread before touching views or opening the share panel.
     */
    private class JsToJava {
        @JavascriptInterface
        public void golearn(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void showShare(String url, String title, String descr, String photo){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Saving the four values lets a later tap on fxClick share them through
                    // toShare().
                    shareUrl = url;
                    shareTitle = title;
                    shareDescr = descr;
                    sharePhoto = photo;
                    fxClick.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void viewCredit(){
            startActivity(IntegrlDetailActivity.class);
        }

        @JavascriptInterface
        public void toShare(String url, String title, String intro, String img){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toShareT(url,title,intro,img);
                }
            });
        }

    }

    /**
     * Builds a link share with a title, a description and a thumbnail loaded from an image URL and
     * scaled down. It then opens the share panel with four targets and reports results to
     * umShareListener.
     */
    private void toShareT(String url, String title, String intro, String img) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(intro);//描述
        UMImage image = new UMImage(this, img);//网络图片
        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
        web.setThumb(image);  //缩略图
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (web.canGoBack()) {
                    web.goBack();
                } else {
                    // RESULT_OK with an empty intent reaches the caller only through this button
                    // when there is no web history left; the hardware back key in onKeyDown
                    // finishes without setting a result.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
            case R.id.fxClick:
                toShare();
                break;
        }
    }

    /**
     * Same steps as toShareT, but uses the fields saved by the page's last showShare call.
     */
    private void toShare() {
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setDescription(shareDescr);//描述
        UMImage image = new UMImage(this, sharePhoto);//网络图片
        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
        web.setThumb(image);  //缩略图
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Unregistering pairs with the register in doBusiness, so EventBus stops delivering events
        // to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (web.canGoBack()) {
                web.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Receives every String posted on the default EventBus while registered; only the value "2"
     * reaches the PlayerService call.
     */
    @Subscribe
    public void stopMusic(String closeMusic) {
        if (closeMusic.equals("2")) {
            //销毁后台service
            new PlayerService().onDestroy();
        }
    }

    /**
     * Each of the four outcomes hides the indicator shown in onStart; only onResult adds a success
     * toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            avi.show();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功");
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            avi.hide();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI, so the share library receives replies from
        // the apps it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
