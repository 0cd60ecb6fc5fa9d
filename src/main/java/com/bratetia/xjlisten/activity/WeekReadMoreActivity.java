/*
 * Shows a web page named by the "url" and "title" intent extras in an X5 web view, with a spinner
 * tied to page start and finish and a share button. On entry, if a PlayerService instance reports
 * playing, the current track's position is written to the music_table SQLite table, and then the
 * service is stopped. Back navigation first walks the web view's history and closes the screen
 * only when there is none. Page script can call into the activity through the "stub" object to
 * open other screens or close this one. The share card's title, image and description come from
 * the query string of the web view's current URL.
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
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.utils.MusicDBHelper;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WeekReadMoreActivity extends BaseActivity {


    private X5WebView weekWeb;
    private ImageView back;
    private TextView topTitle;
    private String url;
    private PlayerService service;

    private ImageView fxClick;
    private AVLoadingIndicatorView avi;

    @Override
    public int bindLayout() {
        return R.layout.activity_huodong;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the Umeng share API, so shares opened by shareUrl that
        // return through another app's screen can finish and reach umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView(View v) {
        weekWeb = (X5WebView) $(R.id.weekWeb);
        back = (ImageView) $(R.id.back);
        topTitle = (TextView) $(R.id.topTitle);
        fxClick = (ImageView) $(R.id.fxClick);
        avi = (AVLoadingIndicatorView) $(R.id.avi);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        service = new PlayerService();
        // Progress is saved only while playing, but the stopService call below runs in both cases.
        if (service.getIsPlaying()) {
            // Defaults to -1 when no tag was stored, so saveSqlite would then look up, and
            // possibly insert, a row with productid -1.
            int musicTag = (int) SPUtils.get(this, "musicTag", -1);
            // This value is stored as the playtime column.
            int current = service.getCurren();
            saveSqlite(musicTag, current);
        }
        stopService(new Intent(this, PlayerService.class));
        //透明状态栏
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)
                .init();
        // Only a warning: the page is still loaded below.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // The suffix from Utils.appendURL is added to the extra. A missing "url" extra becomes the
        // text "null" followed by that suffix, because of Java string concatenation.
        url = getIntent().getStringExtra("url") + Utils.appendURL(this);
        String title = getIntent().getStringExtra("title");
        topTitle.setText(title);
        // The spinner is shown on every page start and hidden on every finish, so in-page link
        // navigations show it too.
        weekWeb.setWebViewClient(new WebViewClient() {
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
        // Only JsToJava's @JavascriptInterface methods are callable from page script. Android
        // calls them off the UI thread, which is why golearn posts finish() through runOnUiThread.
        weekWeb.addJavascriptInterface(new JsToJava(), "stub");
        // The client and the interface are installed before this first load, so the first page
        // already drives the spinner and can reach "stub".
        weekWeb.loadUrl(url);
    }

    //保存音频播放进度
    private void saveSqlite(int musicTag, int time) {
        // A row is keyed by the pair (productid, type). The type defaults to 1 when no "musicType"
        // was stored.
        int intType = (int) SPUtils.get(this, "musicType", 1);
        SQLiteDatabase db = new MusicDBHelper(this, "music_table", null, 1).getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from music_table where productid=? and type=?", new String[]{musicTag + "", intType + ""});

        // Upsert. For example, tag 12, type 1 and position 30500: if a matching row exists, only
        // the first one found gets playtime 30500, through its _id. Otherwise a new row holding
        // all three values is inserted.
        if (cursor.moveToNext()) {

            ContentValues values = new ContentValues();
            values.put("playtime", time);//播放进度
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            db.update("music_table", values, "_id=?", new String[]{String.valueOf(id)});
        } else {

            ContentValues values = new ContentValues();
            values.put("productid", musicTag);//歌曲ID
            values.put("playtime", time);//播放进度
            values.put("type", intType);//音频类型
            db.insert("music_table", null, values);
        }
        // The cursor and the database are closed only after the write has been done.
        cursor.close();
        db.close();
    }

    /**
     * The spinner brackets the whole share. Only success shows a toast; errors and cancels just
     * hide the spinner.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            avi.show();//显示加载框
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(WeekReadMoreActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();

            avi.hide();//关闭加载框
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

    /**
     * 分享链接页面
     */
    private void shareUrl() {
        //获得分享的URl
        String urlStr = weekWeb.getUrl();
        //带参数的URl
        String parStr = urlStr.substring(urlStr.indexOf("?") + 1);
        //链接转数组
        String[] parmsAll = parStr.split("&");

        // Any parameter that is absent stays an empty string, and that is what gets shared.
        String img = "";
        String title = "";
        String descr = "";

        //遍历拆分地址
        for (int i = 0; i < parmsAll.length; i++) {
            // The value is taken after a fixed prefix length, e.g. "title=Hello%20World" gives
            // "Hello%20World". When several parameters match, the last one wins. A URL without "?"
            // gives indexOf -1 + 1 = 0, so the whole URL is split as if it were the query.
            if (parmsAll[i].contains("title=")) {
                title = parmsAll[i].substring(6);//截取title=之后的值
            }
            if (parmsAll[i].contains("img=")) {
                img = parmsAll[i].substring(4);
            }
            if (parmsAll[i].contains("descr=")) {
                descr = parmsAll[i].substring(6);
            }
        }
        // The values arrive percent-encoded. If decoding throws, the exception is only printed and
        // the values stay in their encoded form.
        try {
            title = URLDecoder.decode(title, "utf-8");//编码转中文
            img = URLDecoder.decode(img, "utf-8");
            descr = URLDecoder.decode(descr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The link that gets shared is the full current URL, query string included.
        UMWeb web = new UMWeb(weekWeb.getUrl());
        web.setTitle(title);//标题
        web.setDescription(descr);//描述
        UMImage thumb = new UMImage(WeekReadMoreActivity.this, img);
        thumb.compressStyle = UMImage.CompressStyle.SCALE;//压缩方式，SCALE比例压缩
        web.setThumb(thumb);  //缩略图
        // The share sheet offers just these four platforms and reports back through
        // umShareListener.
        new ShareAction(WeekReadMoreActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)//显示的平台
                .setCallback(umShareListener)
                .open();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // The back button first steps back through the web history and closes the screen only
            // when there is nothing left to go back to.
            case R.id.back:
                if (weekWeb.canGoBack()){
                    weekWeb.goBack();
                    return;
                }

                finish();

                break;
            case R.id.fxClick:
                shareUrl();
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {

    }


    // 供网页调用的接口
    private class JsToJava {
        @JavascriptInterface
        public void jsMethod() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }

        /**
         * 查看积分
         */
        @JavascriptInterface
        public void viewCredit() {
            // Opens the credit screen on top; this page stays open.
            startActivity(IntegrlDetailActivity.class);
        }

        /**
         * 去学习，关闭页面
         */
        @JavascriptInterface
        public void golearn() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * 领取奖励，页面跳转
         *
         * @param answerBatchId 答题批次id
         * @param questionnaire 跳转页面地址
         */
        @JavascriptInterface
        public void award(int answerBatchId, String questionnaire) {
            // The page supplies the target address and batch id, which DtH5Activity receives as
            // "url" and "answerBatchId". This screen then finishes, so going back from
            // DtH5Activity does not return here.
            Intent intent = new Intent(WeekReadMoreActivity.this, DtH5Activity.class);
            intent.putExtra("url", questionnaire);
            intent.putExtra("answerBatchId", answerBatchId);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void toTag(String askName, int askId) {

            // The page supplies the name and id, passed on as "title" and "id". This screen stays
            // open beneath TagListActivity.
            Intent intent = new Intent(WeekReadMoreActivity.this, TagListActivity.class);

            intent.putExtra("title", askName);
            intent.putExtra("id", askId);

            startActivity(intent);
        }
    }


    /**
     * 返回键直接回到上一页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key is consumed here with the same rule as the back button and
        // onBackPressed: go back in history, or else finish.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (weekWeb.canGoBack()) {

                weekWeb.goBack();

            }  else {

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
        // Loading is stopped and history and cache are cleared, with true also dropping disk
        // files. about:blank is loaded before destroy() releases the view.
        if (weekWeb != null) {
            weekWeb.stopLoading();
            weekWeb.clearHistory();
            weekWeb.clearCache(true);
            weekWeb.loadUrl("about:blank");
            weekWeb.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused and resumed together with the activity.
        weekWeb.onPause();//webview无状态暂停
    }

    @Override
    public void onResume() {
        super.onResume();
        weekWeb.onResume();//webview无状态恢复
    }

    @Override
    public void onBackPressed() {
        if (weekWeb.canGoBack()) {
            weekWeb.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
