/*
 * Opens an H5 page in an X5 web view at a URL built from intent extras plus a session token from
 * preferences and the "id" product id. On entry, if the player reports playback, the current
 * position is saved to a local SQLite table keyed by product id and music type, and then the
 * player service is stopped. The top-bar back button and the hardware back key both step back
 * through web history and finish the screen only when no history is left. The share button opens a
 * share board: the chosen platform decides which share URL and platform to use, the card is built
 * from intent extras, and a successful share is reported through NetUtils.shareE. Page script uses
 * the "stub" bridge to hide the top bar, open credit details or tag lists, close the page, or
 * start the answer page.
 */
package com.bratetia.xjlisten.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.utils.MusicDBHelper;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wang.avi.AVLoadingIndicatorView;

public class WeekReadActivity extends BaseActivity{
    private X5WebView weekWeb;
    private ImageView back;
    private ImageView fxClick;
    private AVLoadingIndicatorView avi;
    private TextView topTitle;
    /**
     * wxUrl is shared to WEIXIN and WEIXIN_CIRCLE, and qqUrl to every other platform. firstUrl is
     * loaded at start and again on refresh.
     */
    private String wxUrl,qqUrl,firstUrl;
    private TextView refresh;
    private LinearLayout noNet;
    private LinearLayout topBar;
    /**
     * Product id from the "id" extra, or -1 when the extra is absent. It goes into all three URLs
     * and into the answer page's "productId" extra.
     */
    private int id;

    @Override
    public int bindLayout() {
        return R.layout.h5_x5_layout;
    }

    @Override
    public View bindView() {
        return null;
    }

    private PlayerService service;
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The top-bar back button follows the same rule as the hardware back key in
                // onKeyDown.
                if(weekWeb.canGoBack()){
                    weekWeb.goBack();
                }else {
                    finish();
                }
                break;
            case R.id.fxClick:
                shareUrl();
                break;
            case R.id.refresh:
                // Refresh always reloads the starting URL, not the current page, and hides the
                // no-network view.
                weekWeb.loadUrl(firstUrl);
                noNet.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 分享链接
     */
    private ShareBoardlistener shareBoardlistener=new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMWeb web;
            // Platforms are matched by their toString names. WEIXIN_CIRCLE gets wxUrl, while QQ
            // and SINA get qqUrl.
            if (share_media.toString().equals("WEIXIN")||share_media.toString().equals("WEIXIN_CIRCLE")) {
                web = new UMWeb(wxUrl);
            } else {
                web = new UMWeb(qqUrl);
            }

            // The extras are read again on each board click. wxIntro must be present, because a
            // null value makes length() throw.
            String wxTitle=getIntent().getStringExtra("wxTitle");
            String wxImg=getIntent().getStringExtra("wxImg");
            String wxTxt=getIntent().getStringExtra("wxIntro");
            //分享的内容
            String newTxt="";
            // A 45-character intro becomes its first 30 characters plus "..." (33 in total). An
            // intro of exactly 30 characters is kept whole.
            if(wxTxt.length()>30){
                newTxt=wxTxt.substring(0,30)+"...";
            }else {
                newTxt=wxTxt;
            }

            web.setTitle(wxTitle);//标题
            web.setDescription(newTxt);//描述
            web.setThumb(new UMImage(WeekReadActivity.this,wxImg));//缩略图


            // Any name other than WEIXIN, WEIXIN_CIRCLE or QQ falls through to SINA. The board
            // offers only those four platforms.
            if(share_media.toString().equals("WEIXIN")){
                //分享
                new ShareAction(WeekReadActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web).setCallback(umShareListener).share();
            }else if(share_media.toString().equals("WEIXIN_CIRCLE")){
                //分享
                new ShareAction(WeekReadActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web).setCallback(umShareListener).share();
            }else if(share_media.toString().equals("QQ")){
                //分享
                new ShareAction(WeekReadActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web).setCallback(umShareListener).share();
            }else {
                //分享
                new ShareAction(WeekReadActivity.this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(web).setCallback(umShareListener).share();
            }
        }
    };

    /**
     * 分享
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            avi.show();
        }

        @Override
        public void onResult(final SHARE_MEDIA platform) {
            // Only a successful share is reported: the platform name and the constant 6 are passed
            // to NetUtils.shareE.
            NetUtils.shareE(WeekReadActivity.this,platform.toString(),6);
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            avi.hide();
        }
    };

    private void shareUrl(){
        // The board lists the platforms in the order given here.
        new ShareAction(WeekReadActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required so the share SDK receives the results of the apps it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView(View view) {
        weekWeb=$(R.id.weekWeb);
        back=$(R.id.back);
        fxClick=$(R.id.fxClick);
        avi=$(R.id.avi);
        noNet=$(R.id.noNet);
        refresh=$(R.id.refresh);
        topTitle=$(R.id.topTitle);
        topBar=$(R.id.topBar);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        //保存音乐
        service=new PlayerService();
        // The position is saved before stopService below, while the player can still report it.
        // The stored "musicTag" must be an Integer, because the cast to int needs one. It falls
        // back to -1 when unset.
        if(service.getIsPlaying()){
            saveSqlite((int)SPUtils.get(this,"musicTag",-1),service.getCurren());
        }
        //音乐停掉
        stopService(new Intent(this, PlayerService.class));
        //沉浸式
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();

        String title=getIntent().getStringExtra("wxTitle");
        // Prefixing with "" makes a missing wxTitle show as the text "null" rather than throwing.
        topTitle.setText("" +title);
        // A missing network only triggers a toast; the page is still loaded below.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // The token falls back to "" when none is stored, so the URLs then end in "token=".
        String token= (String) SPUtils.get(this,"sessionToken","");
        id=getIntent().getIntExtra("id",-1);
        //分享链接
        qqUrl=getIntent().getStringExtra("shareUrl")+"?productId="+id+"&token="+token;
        wxUrl=getIntent().getStringExtra("wxShareUrl")+"?productId="+id+"&token="+token;

        // Unlike the share URLs, the token comes before productId here: "B?token=t&productId=12".
        firstUrl=getIntent().getStringExtra("url")+"?token="+
        token+"&productId="+id;

        WebSettings webSettings = weekWeb.getSettings();
        //允许JS加载
        webSettings.setJavaScriptEnabled(true);
        // Network images are explicitly allowed to load.
        webSettings.setBlockNetworkImage(false);

        weekWeb.setWebChromeClient(new WebChromeClient());
        weekWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                avi.hide();
            }
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                avi.show();
            }
        });

        //js与java交互
        weekWeb.addJavascriptInterface(new JsToJava(),"stub");
        // The bridge is added before the first load, so the page's scripts can reach "stub" from
        // the start.
        weekWeb.loadUrl(firstUrl);
    }

    /**
     * 保存听到时间
     */
    private void saveSqlite(int id,int currentTime){
        //上次音乐类型
        int musicType= (int) SPUtils.get(this,"musicType",1);
        // Opens the "music_table" database, version 1, through MusicDBHelper and then asks it for
        // a writable connection.
        MusicDBHelper musicDBHelper=new MusicDBHelper(this,"music_table",null,1);
        SQLiteDatabase sqLiteDatabase=musicDBHelper.getWritableDatabase();

        // Both arguments are bound as strings. Only the first matching row is used: its playtime
        // is updated by _id. When there is no match, a new row with productid, playtime and type
        // is inserted.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from music_table where productid=? and type=?",
                new String[]{""+id,""+musicType});
        if(cursor.moveToNext()){
            ContentValues cv=new ContentValues();
            cv.put("playtime",currentTime);
            sqLiteDatabase.update("music_table", cv,
                    "_id=?", new String[] { String.valueOf(cursor.getString(cursor.getColumnIndex("_id"))) });
        }else {
            ContentValues cv=new ContentValues();
            cv.put("productid",id);
            cv.put("playtime",currentTime);
            cv.put("type",musicType);
            sqLiteDatabase.insert("music_table",null,cv);
        }
        // The cursor and database are closed after either branch, so each call opens and releases
        // its own connection.
        cursor.close();
        sqLiteDatabase.close();
    }

    /**
     * js与java交互
     */
    private class JsToJava{

        //隐藏标题栏
        @JavascriptInterface
        public void jsMethod() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topBar.setVisibility(View.GONE);
                }
            });

        }

        //查看积分明细
        @JavascriptInterface
        public void viewCredit() {
            // Opens IntegrlDetailActivity through the base class's startActivity(Class) helper.
            startActivity(IntegrlDetailActivity.class);
        }

        //关闭页面
        @JavascriptInterface
        public void golearn() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        //答题
        @JavascriptInterface
        public void award(int batchId, String url) {
            // Passes the answer URL, batch id and this screen's product id to DtH5Activity, then
            // finishes this page.
            Intent intent = new Intent(WeekReadActivity.this, DtH5Activity.class);
            intent.putExtra("url", url);
            intent.putExtra("answerBatchId", batchId);
            intent.putExtra("productId", id);
            startActivity(intent);
            finish();
        }

        //标签
        @JavascriptInterface
        public void toTag(String title,int id) {
            // The id parameter shadows the product-id field, so the tag's own id is what gets
            // passed.
            Intent intent = new Intent(WeekReadActivity.this, TagListActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //点击返回时，看浏览器是否可以返回以及有没有页面
            if (weekWeb.canGoBack()) {
                weekWeb.goBack();//返回前一个页面
            } else {
                finish();
            }
            // The back key is consumed in both branches. All other keys go to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //沉浸式释放资源
        ImmersionBar.with(this).destroy();
        // Teardown order: stop any load, clear history and cache (including disk files), load a
        // blank page, and then destroy the view.
        if (weekWeb != null) {
            weekWeb.stopLoading();
            weekWeb.clearHistory();
            weekWeb.clearCache(true);
            weekWeb.loadUrl("about:blank");
            weekWeb.destroy();
        }
    }

    @Override
    public void initParms(Bundle parms) {

    }
}
