/*
 * Shows a compilation page in a WebView with a share button, after saving the playback position of
 * a PlayerService to the local music table and stopping the service. doBusiness builds the page
 * and share URLs from Intent extras and registers the JsToJava bridge before it loads the page.
 * The share button shows only on the entry page. It opens a share board, and the click callback
 * builds a web card with a title, a truncated intro and a thumbnail and shares it to the chosen
 * platform. Back navigation walks WebView history before it finishes. onDestroy also releases the
 * WebView.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.MusicDBHelper;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wang.avi.AVLoadingIndicatorView;

public class CompilationIDActivity extends BaseActivity {

    private WebView weekWeb;
    private ImageView back;
    private TextView title;
    private ImageView fxClick;
    /**
     * Created in doBusiness only to check whether it is playing and to read its current position.
     */
    private PlayerService service;

    //分享的地址，标题，图片
    private String qqUrl;
    /**
     * wxUrl serves both WeChat targets and qqUrl serves QQ and SINA; both are built in doBusiness.
     */
    private String wxUrl;
    private String proTitle;
    private String photo;
    /**
     * Product id from the "id" extra, -1 when absent, used in every URL and passed to DtH5Activity
     * by award.
     */
    private int getId;

    private AVLoadingIndicatorView avi;

    @Override
    public int bindLayout() {
        return R.layout.activity_weekread;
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
        // Back steps through WebView history first and finishes only when there is no earlier
        // page, the same as onKeyDown.
        switch (v.getId()) {
            case R.id.back:
                if (weekWeb.canGoBack()) {
                    weekWeb.goBack();
                }else {
                    finish();
                }
                break;

            case R.id.fxClick:
                shareUrl();
                break;
        }
    }

    //分享
    private void shareUrl(){
        // The board offers four platforms; shareBoardlistener receives the user's choice and
        // performs the actual share.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the share SDK receive results from platform apps so that umShareListener gets its
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private ShareBoardlistener shareBoardlistener=new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMWeb umWeb;
            // The choice is made by comparing the platform's enum name as a string.
            if(share_media.toString().equals("WEIXIN")||share_media.toString().equals("WEIXIN_CIRCLE")){
                umWeb= new UMWeb(wxUrl);
            }else {
                umWeb= new UMWeb(qqUrl);
            }

            umWeb.setTitle(proTitle);//标题

            String wxIntro = getIntent().getStringExtra("wxIntro");

            // An intro longer than 30 characters keeps its first 30 plus "...", for example 50
            // characters become 33.
            if (wxIntro.length() > 30) {
                wxIntro = wxIntro.substring(0, 30) + "...";
            }

            umWeb.setDescription(wxIntro);//描述

            UMImage image=new UMImage(CompilationIDActivity.this,photo);//缩略图

            umWeb.setThumb(image);

            // Any platform other than WEIXIN, WEIXIN_CIRCLE and QQ is shared to SINA, the last of
            // the four offered.
            if (share_media.toString().equals("WEIXIN")) {
                new ShareAction(CompilationIDActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(umWeb)
                        .setCallback(umShareListener).share();
            } else if (share_media.toString().equals("WEIXIN_CIRCLE")) {
                new ShareAction(CompilationIDActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(umWeb )
                        .setCallback(umShareListener).share();
            } else if (share_media.toString().equals("QQ")) {
                new ShareAction(CompilationIDActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(umWeb)
                        .setCallback(umShareListener).share();
            } else {
                new ShareAction(CompilationIDActivity.this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(umWeb)
                        .setCallback(umShareListener).share();
            }
        }
    };

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(CompilationIDActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            // Reports the share with the platform's enum name and the fixed value 6; failure and
            // cancel only show a toast.
            NetUtils.shareE(CompilationIDActivity.this, platform.toString(), 6);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CompilationIDActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CompilationIDActivity.this, " 分享取消啦", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void initView(View contentView) {
        weekWeb = $(R.id.weekWeb);
        back = $(R.id.back);
        title = $(R.id.topTitle);
        fxClick = $(R.id.fxClick);
        avi = $(R.id.avi);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context context) {

        service = new PlayerService();
        // The musicTag saved in SPUtils, -1 when unset, identifies the row that receives the
        // current position.
        if (service.getIsPlaying()) {
            saveSqlite((int) SPUtils.get(this, "musicTag", -1), service.getCurren());
        }
        stopService(new Intent(this, PlayerService.class));

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        title.setText("合集");
        String url = getIntent().getStringExtra("url");
        getId = getIntent().getIntExtra("id", -1);
        proTitle = getIntent().getStringExtra("title");

        // A title longer than 8 characters is cut to 8 plus "...", so "ABCDEFGHIJ" shows
        // "ABCDEFGH...". A null title keeps "合集".
        if(proTitle!=null){
            if(proTitle.length()>8){
                title.setText(proTitle.substring(0,8)+"...");
            }else {
                title.setText(proTitle);
            }
        }

        String token = (String) SPUtils.get(this, "sessionToken", "");

        // An id of 7 and a token of "t" append "?productId=7&token=t" to the extra's URL. The
        // token defaults to "" when none is stored.
        qqUrl = getIntent().getStringExtra("shareUrl") + "?productId=" + getId + "&token=" + token;//分享地址
        wxUrl = getIntent().getStringExtra("wxShareUrl") + "?productId=" + getId + "&token=" + token;//微信用的分享地址

        photo=getIntent().getStringExtra("photo");//缩略图

        // Kept final for the comparison in onPageFinished; it ends with the text from
        // Utils.appendH5URL.
        final String firstUrl = url + "?productId=" + getId + Utils.appendH5URL(this);

        weekWeb.getSettings().setJavaScriptEnabled(true); // 启用javascript
        weekWeb.getSettings().setBlockNetworkImage(false);
        weekWeb.setWebChromeClient(new WebChromeClient());
        weekWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                avi.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only an exact match with the entry URL shows the share button; any later page
                // hides it.
                if(firstUrl.equals(url)){
                    fxClick.setVisibility(View.VISIBLE);
                }else {
                    fxClick.setVisibility(View.INVISIBLE);
                }

                avi.hide();
            }
        });

        // Added before loadUrl, since only pages loaded after the call can see the interface.
        weekWeb.addJavascriptInterface(new CompilationIDActivity.JsToJava(), "stub");
        weekWeb.loadUrl(firstUrl);
    }

    //储存正在听的音乐到本地数据库
    private void saveSqlite(int musicTag, int playTime) {
        int musicType = (int) SPUtils.get(this, "musicType", 1);
        MusicDBHelper dbHelper = new MusicDBHelper(this, "music_table", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //查询数据库看本地是否有这条数据
        Cursor cursor = db.rawQuery("select * from music_table where productid=? and type=?", new String[]{musicTag + "",musicType+""});
        // On a match, only playtime is updated on that row's _id. With no match, a row with
        // product id, playtime and type is inserted.
        if (cursor.moveToNext()) {
            //修改
            ContentValues values = new ContentValues();
            values.put("playtime", playTime);
            db.update("music_table", values, "_id=?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("_id")))});
        } else {
            ContentValues values = new ContentValues();
            values.put("productid", musicTag);
            values.put("playtime", playTime);
            values.put("type", musicType);
            db.insert("music_table", null, values);
        }
        cursor.close();
        db.close();
    }

    /**
     * These methods are called from page JavaScript as "stub" and run on a WebView thread.
     */
    private class JsToJava {

        @JavascriptInterface
        public void viewCredit(){//点击积分详情
            startActivity(IntegrlDetailActivity.class);
        }

        @JavascriptInterface
        public void golearn(){//继续学习点击
            // The activity is finished from the UI thread because bridge methods do not run on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void award(int answerBatchId,String urlPaper){//跳转去领奖
            Intent intent =new Intent(CompilationIDActivity.this,DtH5Activity.class);
            intent.putExtra("url",urlPaper);
            intent.putExtra("answerBatchId",answerBatchId);
            intent.putExtra("productId",getId);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; other keys keep their default handling.
        if ( KeyEvent.KEYCODE_BACK == keyCode ) {
            if (weekWeb.canGoBack()){
                weekWeb.goBack();
            }else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();

        // After the page is cleared and blanked, destroy releases the WebView, so it must not be
        // used once this runs.
        if (weekWeb != null) {
            weekWeb.stopLoading();
            weekWeb.clearHistory();
            weekWeb.clearCache(true);
            weekWeb.loadUrl("about:blank");
            weekWeb.destroy();
        }
    }

}
