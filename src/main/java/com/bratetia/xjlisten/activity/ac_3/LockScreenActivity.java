/*
 * Shows a lock-screen page with the weekday, time, date, and the title and cover of the item
 * PlayUtils reports as playing, and lets the user control playback from it. onCreate sets the
 * window to show over the keyguard, binds the views, then fills them through initData. onRestart
 * runs initData again, so the clock text only refreshes when the page comes back. Tapping the
 * button calls changStatus, which posts a PlayEvent and a string marker on the default EventBus
 * and swaps the button image.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.utils.DateUtil;
import com.bratetia.xjlisten.utils.PlayUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 锁屏界面
 */
public class LockScreenActivity extends SlidingActivity implements View.OnClickListener{

    private TextView week;
    private TextView screenTime;
    private TextView screenDate;
    private ImageView bookImg;
    private RelativeLayout imgGroup;
    private TextView screenTitle;
    private ImageView playBtn;
    private PlayEvent playEvent ;
    /**
     * Created directly in onCreate. It is only read in changStatus, for its playing state,
     * position and duration.
     */
    private PlayerService playService;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        //在锁屏上显示并解除锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //设置状态栏颜色
        ImmersionBar
                .with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true).init();
        // Must come before initData runs, because changStatus reads playService and a click can
        // only arrive after initView has set the listener.
        playService = new PlayerService();
        playEvent = new PlayEvent();
        initView();
        initData();
    }

    /**
     * The time, weekday and date are written before the play-mode check, so they are filled in
     * even when nothing is playing.
     */
    private void initData() {
        //设置时间
        Date date = new Date(System.currentTimeMillis() );
        String dateWeek = DateUtil.getWeekOfDate(date);
        week.setText(dateWeek);
        String time = DateUtil.date2Str(date, "HH:mm");
        screenTime.setText(time);
        //设置年月日
        String data = DateUtil.date2Str(date,"MM月dd日");
        screenDate.setText(data);
        //设置书名
        PlayMode playMode = PlayUtils.findIsPlay();
        // With no play mode, the title, cover and shadow keep whatever the layout defines.
        if(playMode == null){
            return;
        }

        // Falls back to the product title only when the resource title is null. An empty string is
        // still shown.
        screenTitle.setText(playMode.getResourceTitle()== null ? playMode.getProductTitle() : playMode.getResourceTitle());
        Glide.with(MyApplication.getContext()).load(playMode.getMainPhoto()).into(bookImg);
        ShadowConfig.Builder config = new ShadowConfig.Builder()
                .setColor(0xffffffff)
                .setShadowRadius(10)
                .setShadowColor(getResources().getColor(R.color.bgColor));
        //设置背景并添加阴影
        ShadowHelper.setShadowBgForView(imgGroup, config);
    }

    private void initView() {
        week = (TextView) findViewById(R.id.week);
        screenTime = (TextView) findViewById(R.id.screenTime);
        screenDate = (TextView) findViewById(R.id.screenDate);
        bookImg = (ImageView) findViewById(R.id.bookImg);
        imgGroup = (RelativeLayout) findViewById(R.id.imgGroup);
        screenTitle = (TextView) findViewById(R.id.screenTitle);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        // playBtn is the only view given this listener, and onClick handles only its id.
        playBtn.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key without calling super, so back does not close this
        // page. All other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            return true ;
        }
        return super.onKeyDown(keyCode, event) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up with this activity in onCreate.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.playBtn:
                changStatus();
                break;
        }
    }

    private void changStatus() {
        // If playService reports playing, this branch sends PAUSE. Otherwise it sends the PREVIOES
        // action. In both branches the button image changes right after the event is posted.
        if(playService.getIsPlaying()){
            playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PAUSE);
            EventBus.getDefault().post(playEvent);
            playBtn.setImageResource(R.drawable.screen_pause);
            // Saves a play record from playService's current position and duration.
            PlayUtils.savePlayRecor(playService.getCurren(),playService.getMDuration());
            // A plain String event goes out after the PlayEvent, so only String subscribers
            // receive it.
            EventBus.getDefault().post("screenPause");

        }else{
            playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PREVIOES);
            EventBus.getDefault().post(playEvent);
            playBtn.setImageResource(R.drawable.screen_play);
            EventBus.getDefault().post("screenPre");

        }
    }
}
