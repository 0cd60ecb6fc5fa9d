/*
 * Stops audio playback, first saving the current position to the local music table when something
 * is playing, then shows a collection page in a WebView. doBusiness runs in that order: save,
 * stopService, then build the page URL from the url, id and title extras. Both the on-screen back
 * button and the hardware back key step back through the WebView's history before closing the
 * activity.
 */
package com.bratetia.xjlisten.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.MusicDBHelper;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.Utils;

public class CollectionH5Activity extends BaseActivity {

    private ImageView back;
    private WebView weekWeb;
    private PlayerService service;
    private String proTitle;
    private TextView title;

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
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.back) {
            if (weekWeb.canGoBack()) {
                weekWeb.goBack();
            } else {
                finish();
            }
        }
    }


    @Override
    public void initView(View view) {
        weekWeb = (WebView) $(R.id.weekWeb);
        back = (ImageView) $(R.id.back);
        title = (TextView) $(R.id.topTitle);
    }

    @Override
    public void doBusiness(Context mContext) {
        // A PlayerService object is constructed here and asked for its playing state and its
        // getCurren position. The saved row is keyed by the musicTag preference, which is -1 if
        // unset.
        service = new PlayerService();
        if (service.getIsPlaying()) {
            int musicTag = (int) SPUtils.get(CollectionH5Activity.this, "musicTag", -1);
            int curren = service.getCurren();
            saveSqlite(musicTag, curren);
        }

        // Playback is stopped whether or not a position was saved.
        stopService(new Intent(this, PlayerService.class));

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Overwritten a few lines below by the title extra.
        title.setText("合集");

        String url = getIntent().getStringExtra("url");
        int id = getIntent().getIntExtra("id", -1);

        proTitle = getIntent().getStringExtra("title");
        // The title extra must be present, since length() is called on it directly. Titles longer
        // than 8 characters are cut, so a 10-character title shows its first 8 characters followed
        // by "...".
        if (proTitle.length() > 8) {
            title.setText(proTitle.substring(0, 8) + "...");
        } else {
            title.setText(proTitle);
        }

        // The id extra, -1 if absent, becomes the first query parameter, and Utils.appendH5URL
        // then adds its own parameters after it.
        String finalurl = url + "?id=" + id + Utils.appendH5URL(this);

        weekWeb.getSettings().setJavaScriptEnabled(true);
        weekWeb.getSettings().setBlockNetworkImage(false);
        weekWeb.setWebChromeClient(new WebChromeClient());

        // A plain WebViewClient keeps link navigation inside this WebView, which lets canGoBack
        // and goBack walk the page history.
        weekWeb.setWebViewClient(new WebViewClient());
        weekWeb.loadUrl(finalurl);

    }

    private void saveSqlite(int musicTag, int playTime) {

        // Rows are keyed by product id and music type; the type defaults to 1 when none is stored.
        int musicType = (int) SPUtils.get(CollectionH5Activity.this, "musicType", 1);

        MusicDBHelper dbHelper = new MusicDBHelper(this, "music_table", null, 1);
        //得到一个可写的数据库
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from " + "music_table" + " where productid=? and type=?", new String[]{musicTag + "", musicType + ""});
        //有此id的音频且同一个类型所以执行修改操作
        if (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("playtime", playTime); //保存播放记录
            //更新数据
            db.update("music_table", values, "_id=?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("_id")))});
        } else {//没有此id的音频所以执行添加操作
            ContentValues values = new ContentValues();
            values.put("productid", musicTag); //音频编号
            values.put("playtime", playTime); //保存播放记录
            values.put("type", musicType);//保存播放类型
            db.insert("music_table", null, values);//执行插入操作

        }
        cursor.close();
        db.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (weekWeb.canGoBack()) {
                weekWeb.goBack();
            } else {
                finish();
            }
            // The back key is always consumed here, so the default back handling never runs for
            // it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
}
