/*
 * Shows a web page loaded from the qqUrl extra and lets the user share it through the Umeng share
 * board. The share button stays disabled until the page finishes loading and while a share is
 * running. WeChat and Moments receive the image at codeUrl, while QQ and Sina receive a link card
 * to qqUrl titled with the stored user name. On the first visit a guide overlay highlights the
 * share button, and a stored flag keeps it from appearing again.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mbview.Guide;
import com.bratetia.xjlisten.mbview.GuideBuilder;
import com.bratetia.xjlisten.mbview.OnVisibilityChangedListener;
import com.bratetia.xjlisten.mbview.SimpleComponent;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 我的二维码界面
 */

public class MyQrCodeActivity extends BaseActivity {

    private ImageView back;
    private TextView fx;
    private WebView wb;
    /**
     * The page shown in the WebView and the link used for the QQ and Sina link cards.
     */
    private String qqUrl;
    /**
     * The image address from the codeUrl extra, shared as a picture to WeChat and Moments.
     */
    private String Url;
    private AVLoadingIndicatorView avi;
    private String myName;


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fx:
                shareUrl();
                break;
        }
    }

    /**
     * The platform is chosen by comparing share_media.toString() with names. Any platform other
     * than the first three falls into the Sina branch.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image;
            image = new UMImage(MyQrCodeActivity.this, Url);//网络图片
            image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，默认为大小压缩，适合普通很大的图

            UMWeb web = new UMWeb(qqUrl);
            // The name comes from the stored userName, which defaults to an empty string, so with
            // no name the title is just the prefix.
            web.setTitle("我是" + myName);//标题
            web.setDescription("扫码来和我一起阅读吧");//描述
            UMImage qqImage = new UMImage(MyQrCodeActivity.this, R.drawable.share_log);
            web.setThumb(qqImage);  //缩略图

            if (share_media.toString().equals("WEIXIN")) {
                new ShareAction(MyQrCodeActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image)
                        .setCallback(umShareListener).share();

            } else if (share_media.toString().equals("WEIXIN_CIRCLE")) {
                new ShareAction(MyQrCodeActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image)
                        .setCallback(umShareListener).share();

            } else if (share_media.toString().equals("QQ")) {
                new ShareAction(MyQrCodeActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ).withMedia(web)
                        .setCallback(umShareListener).share();

            } else {
                new ShareAction(MyQrCodeActivity.this)
                        .setPlatform(SHARE_MEDIA.SINA).withMedia(web)
                        .setCallback(umShareListener).share();
            }
        }
    };

    /**
     * 分享url
     */
    private void shareUrl() {

        new ShareAction(MyQrCodeActivity.this).setDisplayList(
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA).setShareboardclickCallback(shareBoardlistener).open();
    }

    /**
     * onStart disables the share button and the other three callbacks re-enable it, so the board
     * cannot be opened again while a share is in progress.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            avi.show();
            fx.setEnabled(false);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MyQrCodeActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            // A successful share is reported through NetUtils with the platform name and the value
            // 6.
            NetUtils.shareE(MyQrCodeActivity.this, platform.toString(), 6);
            avi.hide();
            fx.setEnabled(true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyQrCodeActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            avi.hide();
            fx.setEnabled(true);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            avi.hide();
            fx.setEnabled(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Umeng SDK, which needs them to finish shares that return
        // through another app's activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView(View view) {

        back = $(R.id.back);
        wb = $(R.id.web);
        fx = $(R.id.fx);
        avi = $(R.id.avi);
    }

    @Override
    public void setListener() {

        back.setOnClickListener(this);
        fx.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_myqrcode;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {

        myName = (String) SPUtils.get(this, "userName", "");
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }

        // Disabled here and re-enabled in onPageFinished, so sharing only starts after the page
        // has loaded.
        fx.setEnabled(false);
        Url = getIntent().getStringExtra("codeUrl");
        qqUrl = getIntent().getStringExtra("qqUrl");

        wb.loadUrl(qqUrl);
        wb.getSettings().setJavaScriptEnabled(true);//设置开启js
        wb.setWebChromeClient(new WebChromeClient());
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s,
                                      Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                avi.hide();
                fx.setEnabled(true);
            }
        });

        // 首次进入时显示分享按钮的引导
        if ((boolean) SPUtils.get(MyApplication.getContext(), "isShowFx", true)) {
            // Posted to the button's queue so that it has been laid out before the guide reads its
            // position and size.
            fx.post(new Runnable() {
                @Override
                public void run() {
                    showGuideView();
                    SPUtils.put(MyApplication.getContext(), "isShowFx", false);
                }
            });
        }
    }


    private void showGuideView() {

        GuideBuilder builder = new GuideBuilder();
        // Highlights the share button with rounded corners and a little padding over a
        // semi-transparent overlay. Touches outside the highlight do not dismiss the guide.
        builder.setTargetView(fx)
                .setAlpha(150)
                .setHighTargetCorner(80)
                .setHighTargetPaddingLeft(10)
                .setHighTargetPaddingRight(10)
                .setHighTargetPaddingBottom(3)
                .setHighTargetPaddingTop(3)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        builder.addComponent(new SimpleComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);

        guide.show(this);
    }

}
