/*
 * Shows a web page inside a WebView and lets the user share it to WeChat, WeChat Moments, QQ or
 * Sina Weibo. doBusiness first stops PlayerService, saving the play position to SQLite when the
 * service reports playing. It then builds the page and share URLs from intent extras plus the
 * saved session token, and loads the page. CustomWebViewClient keeps navigation inside the
 * WebView, shows the share button only on the first page, toggles the loading indicator and
 * switches to the no-network layout on errors. The share board callback picks a URL per platform
 * and starts a share whose progress drives the same indicator.
 */
package com.bratetia.xjlisten.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.MusicDBHelper;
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
 延伸学习网页
 页面网址 getIntent().getStringExtra("url")
 QQ等分享链接 getIntent().getStringExtra("shareUrl")
 微信分享链接 getIntent().getStringExtra("wxShareUrl")
 */



public class MoreLearnActivity extends BaseActivity {

    /**
     * 分享地址和首个页面地址
     */
    private String qqUrl;
    private String wxUrl;
    /**
     * This is the exact URL passed to loadUrl at start and on refresh. onPageStarted compares each
     * page URL with it using equals, so only this page, query string included, shows the share
     * button.
     */
    private String firstUrl;



    /**
     * Runs when a platform is tapped on the board opened by shareUrl. Both WeChat targets get
     * wxUrl and every other target gets qqUrl. Title, thumbnail and intro come from the intent
     * extras, and an intro longer than 30 characters is cut to 30 plus "...", so a 45-character
     * intro becomes 33 characters. Any platform other than WEIXIN, WEIXIN_CIRCLE and QQ is shared
     * as SINA, which is the fourth entry on the board.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMWeb web;
            if (share_media.toString().equals("WEIXIN") || share_media.toString().equals("WEIXIN_CIRCLE")) {
                web = new UMWeb(wxUrl);
            } else {
                web = new UMWeb(qqUrl);
            }
            String wxTitle = getIntent().getStringExtra("wxTitle");
            String wxImg = getIntent().getStringExtra("wxImg");
            String wxIntro = getIntent().getStringExtra("wxIntro");
            if (wxIntro.length()>30){
                wxIntro = wxIntro.substring(0,30)+"...";
            }

            web.setTitle(wxTitle);
            web.setDescription(wxIntro);
            web.setThumb(new UMImage(MoreLearnActivity.this, wxImg));

            if (share_media.toString().equals("WEIXIN")) {
                new ShareAction(MoreLearnActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web).setCallback(umShareListener)
                        .share();
            } else if (share_media.toString().equals("WEIXIN_CIRCLE")) {
                new ShareAction(MoreLearnActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web).setCallback(umShareListener)
                        .share();
            } else if (share_media.toString().equals("QQ")) {
                new ShareAction(MoreLearnActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web).setCallback(umShareListener)
                        .share();
            } else {
                new ShareAction(MoreLearnActivity.this).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(web).setCallback(umShareListener)
                        .share();
            }

        }
    };

    /**
     * Drives the loading indicator during a share: it is shown when the share starts and hidden on
     * success, error or cancel. Only success passes the platform name to NetUtils.shareE.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //开始分享
            avi.show();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            //成功了
            NetUtils.shareE(MoreLearnActivity.this, share_media.toString(), 6);
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            //失败
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            //取消了
            avi.hide();
        }
    };
    private ImageView back, fxClick;
    private WebView weekWeb;
    private TextView refresh, topTitle;
    private AVLoadingIndicatorView avi;
    private LinearLayout noNet;

    @Override
    public int bindLayout() {
        return R.layout.activity_weekread;
    }

    @Override
    public View bindView() {
        return null;
    }


    /**
     * Set in doBusiness only to read the playing state and position before the player service is
     * stopped.
     */
    private PlayerService service;

    @Override
    public void initParms(Bundle parms) {
    }


    @Override
    public void initView(View view) {
        weekWeb = $(R.id.weekWeb);
        back = $(R.id.back);
        fxClick = $(R.id.fxClick);
        avi = $(R.id.avi);
        noNet = $(R.id.noNet);
        refresh = $(R.id.refresh);
        topTitle = $(R.id.topTitle);
    }


    @Override
    public void setListener() {
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    /*
       如果正在播放存入sqLite 然后关闭
    * */
    @Override
    public void doBusiness(final Context mContext) {
        // Playback is halted before the page loads. If a newly constructed PlayerService reports
        // playing, the position from getCurren is stored under the product id saved as musicTag
        // (-1 when absent). The service is then stopped whether or not it was playing.
        Intent mIntent = new Intent(mContext,PlayerService.class);


        service = new PlayerService();
        if(service.getIsPlaying()) {
            int musicTag = (int) SPUtils.get(mContext, "musicTag", -1);
            int curren = service.getCurren();
            saveSqlite(musicTag, curren);
        }
        stopService(mIntent);

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        String wxTitle = getIntent().getStringExtra("wxTitle");
        topTitle.setText(wxTitle);
        // A missing connection only shows a toast; the page load below goes ahead anyway.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        String sessionToken = (String) SPUtils.get(this, "sessionToken", "");
        int id = getIntent().getIntExtra("id", -1);
        /***
         * qq和wx以及第一个webView的地址都是在此拼接
         */
        qqUrl = getIntent().getStringExtra("shareUrl") + "?productId=" + id + "&token=" + sessionToken;
        wxUrl = getIntent().getStringExtra("wxShareUrl") + "?productId=" + id + "&token=" + sessionToken;
        // The page URL puts the token before productId, while both share URLs put productId first.
        // For id 7 and token abc, the page URL ends in ?token=abc&productId=7. The id falls back
        // to -1 when the extra is missing.
        firstUrl = getIntent().getStringExtra("url") + "?token=" + sessionToken + "&productId=" + id;
        // JavaScript has to be on because onPageFinished calls the page's startPlay() through a
        // javascript: URL.
        weekWeb.getSettings().setJavaScriptEnabled(true);
        // 加载webview内的网络图片
        weekWeb.getSettings().setBlockNetworkImage(false);
        weekWeb.setWebChromeClient(new WebChromeClient());
        weekWeb.setWebViewClient(new CustomWebViewClient());

        weekWeb.loadUrl(firstUrl);
    }
    /**
     * Upserts the play position. It looks for a row with this product id and the saved musicType
     * (1 by default). If one is found, only its playtime is updated, matched by _id; otherwise a
     * row with product id, playtime and type is inserted. When several rows match, only the first
     * one is changed.
     */
    private void saveSqlite(int productid, int playtime) {
        int type = (int) SPUtils.get(this, "musicType", 1);
        MusicDBHelper mMusicDBHelper = new MusicDBHelper(this,"music_table", null, 1);
        SQLiteDatabase db = mMusicDBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from music_table where productid=? and type=?", new String[]{productid + "", type + ""});
        if (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("playtime", playtime);
            db.update("music_table", values, "_id=?",
                    new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("_id")))});

        } else {
            ContentValues values = new ContentValues();
            values.put("productid", productid);
            values.put("playtime", playtime);
            values.put("type", type);
            db.insert("music_table", null, values);
        }
        cursor.close();
        db.close();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back steps through the WebView history before leaving the activity, the same
                // rule the hardware back key follows in onKeyDown.
                if (weekWeb.canGoBack()) {
                    weekWeb.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.fxClick:
                shareUrl();
                break;
            case R.id.refresh:
                // Reloads the first page and hides the no-network layout that onReceivedError
                // showed.
                weekWeb.loadUrl(firstUrl);
                noNet.setVisibility(View.GONE);
                break;
        }
    }

    private void shareUrl() {
        // Only these four platforms appear on the board, which is what lets shareBoardlistener
        // treat every unmatched platform as SINA.
        new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener).open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share library so umShareListener gets the outcome of shares
        // that return through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ties page loading to the screen around the WebView: share button visibility, the loading
     * indicator, the error layout and a startPlay() call after each page.
     */
    private final class CustomWebViewClient extends WebViewClient {
        /* *
         * 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            weekWeb.loadUrl(url);
            return true;
        }

        /* *
         * 开始载入页面时调用，只在首个页面显示分享按钮，并显示加载动画
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // about:blank and any followed link differ from firstUrl. So the share button hides
            // after an error or after leaving the first page, and shows again when history returns
            // to that page.
            if (firstUrl.equals(url)) {
                fxClick.setVisibility(View.VISIBLE);
            } else {
                fxClick.setVisibility(View.INVISIBLE);
            }
            avi.show();

        }

        /**
         * 在页面加载的过程中抛出的异常消息,加载出现网络异常时选择展示网络异常的布局
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            weekWeb.loadUrl("about:blank");//当出现网络异常的时候，显示webview的空白页面
            // The layout stays visible until the refresh button hides it. Loading about:blank also
            // passes through onPageStarted and onPageFinished, so the share button hides and
            // startPlay() is called on the blank page.
            noNet.setVisibility(View.VISIBLE);
            avi.hide();
        }

        /*
         * 当页面加载结束后被调用告诉浏览器停止动画。
         * */
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after every finished page, including links followed later, not only the
            // first page.
            weekWeb.loadUrl("javascript:startPlay()");//立即执行web中的js方法startPlay()
            avi.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It either goes back in the page history or finishes the
        // activity, and returns true in both cases.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (weekWeb.canGoBack()) {
                weekWeb.goBack();//返回上一页面
                return true;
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
        // Stops and blanks the WebView and wipes its history and cache; passing true to clearCache
        // includes disk files.
        if (weekWeb != null) {
            weekWeb.stopLoading();
            weekWeb.clearHistory();
            weekWeb.clearCache(true);
            weekWeb.loadUrl("about:blank");
        }

    }
}
