/*
 * Splash advert screen that leads to HomeActivity. When type is 1, the image is loaded with Glide
 * from the "ins" intent extra, falling back to a bundled drawable. Otherwise it is read from a
 * file under rryPic on external storage whose name comes from the "saveImg" preference, and the
 * screen goes straight to HomeActivity when there is no such name or file. A one-shot Timer opens
 * HomeActivity after 5 seconds unless the skip button does it first. The back key is swallowed, so
 * only those two paths leave the screen.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.HomeActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.FileUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WelAndermtActivity extends BaseActivity {

    private LinearLayout skip;
    private ImageView weiImg;
    /**
     * Defaults to 1 and is replaced by the "type" intent extra in doBusiness.
     */
    int type = 1;
    Timer timer = null;
    TimerTask task = null;

    @Override
    public int bindLayout() {
        return R.layout.activity_welanderm;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View v) {
        skip = (LinearLayout) $(R.id.skip);
        weiImg = (ImageView) $(R.id.weiImg);
    }

    @Override
    public void setListener() {
        skip.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {

        ImmersionBar.with(this).transparentStatusBar().init();

        String ins = getIntent().getStringExtra("ins");
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            // DiskCacheStrategy.ALL keeps both the fetched image and its resized form on disk.
            // welad is shown if the load fails.
            Glide.with(MyApplication.getContext()).load(ins).error(R.drawable.welad).diskCacheStrategy(DiskCacheStrategy.ALL).into(weiImg);
        } else {
            loadImg();
        }
        // 5秒后自动进入首页
        timer = new Timer();
        // TimerTask.run executes on the Timer's own thread, not the UI thread.
        task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(WelAndermtActivity.this, HomeActivity.class);
                startActivity(intent);
                WelAndermtActivity.this.finish();
            }
        };
        // Runs once after 5000 ms; it does not repeat.
        timer.schedule(task, 5000);
    }

    private void loadImg() {
        String saveImg = (String) SPUtils.get(MyApplication.getContext(), "saveImg", "0");
        // "0" is the stored default, so both "0" and an empty value mean no saved advert.
        if (saveImg.equals("0") || TextUtils.isEmpty(saveImg)) {
            startAcAndEnd(HomeActivity.class);
            return;
        }

        String substring = saveImg.substring(saveImg.lastIndexOf("/"));

        if (!FileUtils.imgHas(substring)) {
            if (timer != null) {
                timer.cancel();
            }
            startAcAndEnd(HomeActivity.class);
        } else {
            String s = "/rryPic" + substring;
            File picture = new File(Environment.getExternalStorageDirectory(), s);
            Glide.with(this).load(picture).into(weiImg);
        }
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Disabling skip keeps a second tap from starting HomeActivity again while this
                // screen is finishing.
                skip.setEnabled(false);
                // The timer is cancelled first so the 5-second task cannot open a second
                // HomeActivity.
                closeTimer();
                startAcAndEnd(HomeActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Cancels a pending 5-second task when the screen closes early.
        closeTimer();
    }

    private void closeTimer() {
        if (timer != null) {
            // The fields are set to null so closeTimer can be called again, from skip and then
            // from onDestroy, without effect.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session calls, kept paired with onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the advert cannot be dismissed except by skip or the timer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
