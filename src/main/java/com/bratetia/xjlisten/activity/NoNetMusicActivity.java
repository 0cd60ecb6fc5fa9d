/*
 * Plays one locally stored mp3, picked by the "id" extra, from a folder on external storage, with
 * a spinning CD view, a seek bar and elapsed and total time labels. Playback commands (PLAY,
 * PAUSE, PREVIOES) go out as PlayEvent posts on the EventBus, while position, buffering and
 * seeking go through the PlayerService held in service. A one-second Timer posts to MyHandler,
 * which refreshes the seek bar and elapsed label on the main thread. A separate ManagedMediaPlayer
 * is prepared only to learn the track length. Leaving through the back button or back key stops
 * the service before finishing.
 */
package com.bratetia.xjlisten.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.view.CDView;
import com.bratetia.xjlisten.view.ManagedMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoNetMusicActivity extends BaseActivity{


    private ImageView back;
    private ImageView cdPlay;
    private ImageView forward;
    private ImageView backward;
    private TextView title;

    private CDView cdview;
    private SeekBar seekBar;
    /**
     * Track id from the launching intent; -1 when the extra is absent, which still builds the file
     * name "-1.mp3".
     */
    private int id;
    /**
     * Becomes true once the first PLAY event is sent; after that the play button toggles pause and
     * resume instead of starting again.
     */
    private boolean isPlay=false;
    /**
     * Current toggle state: true while playing, false after a pause.
     */
    private boolean isPlayer=false;
    private TextView mp3Total;
    private TextView nowPlayTime;
    PlayEvent playEvent;
    PlayerService service;
    /**
     * Used only to read the file's duration; released in onDestroy.
     */
    MediaPlayer player;
    Timer timer = null;
    TimerTask task = null;

    //handler
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Holds the activity weakly so a queued timer message does not keep a destroyed activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private class MyHandler extends Handler {
        private WeakReference<Activity> mWeakReference;

        public MyHandler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            // Every message, whatever its what value, triggers a progress refresh.
            setAudioStatus();

        }
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            //back键
            case R.id.back:
                stopService(new Intent(this,PlayerService.class));
               finish();
                break;
            case R.id.cdPlay:
                cdPlayMusic();
                break;
            case R.id.forward:
                service.forWard();
                break;
            case R.id.backward:
                service.backWard();
                break;
        }
    }


    /**
     * 解析播放音频
     */
    private void cdPlayMusic() {
        // The first press starts playback; later presses alternate between PAUSE and PREVIOES
        // events, stopping or restarting the CD rotation and swapping the button image to match.
        if(!isPlay){
            playMusic();
        }else{
            if(isPlayer){
                cdview.stopRotation();
                cdPlay.setImageResource(R.drawable.yp_zt_sel);
                playEvent=new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isPlayer=false;
            }else {
                playEvent=new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PREVIOES);
                EventBus.getDefault().post(playEvent);
                cdPlay.setImageResource(R.drawable.yp_bf_style);
                cdview.startRotation();
                isPlayer=true;
            }
        }

    }

    private void playMusic() {
        //获取sd卡目录
        File pad = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"rrymusic");
        if(!pad.exists()){
            pad.mkdirs();
        }
        // For example, id 42 gives <external storage>/rrymusic/42.mp3.
        String path=pad.getAbsolutePath().concat("/").concat(id+".mp3");
        // The duration is read asynchronously; the seek bar maximum and total label change only
        // once preparation finishes.
        getMp3Duration(path);
        cdview.startRotation();
        isPlay=true;
        cdPlay.setImageResource(R.drawable.yp_bf_style);
        //发送事件开启服务
        playEvent=new PlayEvent();
        // The queue holds one song that carries only its path; the PLAY event hands it to
        // whichever subscriber handles playback.
        List<Song> queue=new ArrayList<>();
        Song song=getSong(path);
        queue.add(song);
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setQueue(queue);
        EventBus.getDefault().post(playEvent);
        isPlayer=true;
    }

    private Song getSong(String path){
        Song song=new Song();
        song.setPath(path);
        return song;
    }

    /**
     * 获取歌曲时长
     *
     */

    private void getMp3Duration(String path) {

        player = new ManagedMediaPlayer();
        try {
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    seekBar.setMax(player.getDuration());
                    mp3Total.setText(turnToTime(player.getDuration()));
                }
            });
        } catch (IOException e) {
            // A failing setDataSource is only logged, so the seek bar keeps its earlier maximum
            // and the total label stays unset.
            e.printStackTrace();
        }
    }

    /**
     * 定时器
     */

    private void startTimer() {
        // Any existing timer and task are cancelled first, so calling this twice never leaves two
        // timers ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
        }
        // Fires at once, then every 1000 ms; the task runs on the timer's thread and only posts to
        // the handler, so the view updates happen on the main thread.
        if (timer != null && task != null)
            timer.schedule(task, 0, 1000);
    }

    private void setAudioStatus() {
        //获取service里的播放进度
        seekBar.setProgress(service.getCurren());
        // The position is in milliseconds, the same unit as the seek bar maximum taken from
        // getDuration.
        nowPlayTime.setText(turnToTime(service.getCurren()));
        // 设置缓冲进度
        if (service.getIsPlaying()) {
            int percent = service.getMPercent();
            // 音频最大值乘以缓冲百分比是当前缓冲进度
            seekBar.setSecondaryProgress((int) (percent / 100.0 * service.getMDuration()));
        }
    }
    /**
     * Turns milliseconds into "mm:ss" with seconds rounded half-up: 125600 ms is 125.6 s, rounded
     * to 126, so 2 minutes 6 seconds, "02:06". Minutes are not folded into hours, so 6000000 ms
     * gives "100:00".
     */
    private String turnToTime(double time){
        time = time/1000;
        // Going through the decimal string makes BigDecimal round the value exactly as the double
        // prints.
        String name = "" + time + "";
        BigDecimal big = new BigDecimal(name);
        BigDecimal b=   big.setScale(0,BigDecimal.ROUND_HALF_UP);
        String time_name=b.toString();
        int time_name1 = Integer.parseInt(time_name);
        int amin = time_name1 / 60;   //取相除之后的整数部分
        int ends = time_name1 % 60;
        String vmin;
        if (amin == 0){
            vmin="00";
        }else {
            if (amin < 10) {
                vmin = "0" + amin;
            }else {
                vmin = "" + amin;
            }
        }
        String vends;
        if (ends == 0) {
            vends = "00";
        }else {
            if (ends < 10) {
                vends = "0" + ends;
            }else{
                vends = "" + ends;
            }
        }
        time_name = vmin + ":" + vends;
        return  time_name;
    }


    /**
     * 释放资源
     */
    @Override
    protected void onDestroy()    {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Unregisters the subscriber registered in doBusiness, so events stop reaching the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        // The timer must be cancelled here, or its ticks keep posting messages after the activity
        // is gone.
        closeTimer();
        if (player != null) {
            player.release();
            player = null;
        }
    }
    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

    }
    @Override
    public void initView(View view) {
        back= (ImageView) $(R.id.back);
        title= (TextView) $(R.id.ypTitle);
        cdPlay= (ImageView) $(R.id.cdPlay);
        cdview= (CDView) $(R.id.cdView);
        seekBar= (SeekBar) $(R.id.seekBar);
        mp3Total= (TextView) $(R.id.mp3Toatal);
        nowPlayTime= (TextView) $(R.id.nowPlayTime);
        forward= (ImageView) $(R.id.forward);
        backward= (ImageView) $(R.id.backward);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        cdPlay.setOnClickListener(this);
        forward.setOnClickListener(this);
        backward.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        //设置状态栏背景透明 并且 状态栏字体设置成黑色
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
        EventBus.getDefault().register(this);
        // The progress getters, seekTo, forWard and backWard calls in this class all go through
        // this instance.
        service=new PlayerService();
        String names = getIntent().getStringExtra("name");
        id = getIntent().getIntExtra("id",-1);
        title.setText(names);
        // Starting maximum of 1200000 ms, twenty minutes; it is replaced by the track length once
        // the duration player is prepared.
        seekBar.setMax(1200000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, passing the seek bar value as a position in
                // milliseconds.
                service.seekTo(seekBar.getProgress());
            }
        });
        // Polling starts at once, so the progress refresh runs even before play is pressed.
        startTimer();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back button: it stops the service, finishes, and consumes
        // the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            stopService(new Intent(this,PlayerService.class));
            finish();
        return true;
    } else
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onEventMainThread(String str){
        switch (str){
            case "11":
                break;
            case "2":
                service.getIsPlaying();
                break;
            case "audio":
                cdPlay.setImageResource(R.drawable.m_zt_sel);
                playEvent=new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                PlayUtils.savePlayRecor(service.getCurren(),service.getMDuration());
                startService(new Intent(this,PlayerService.class));
                break;
            case "phone":
                cdPlay.setImageResource(R.drawable.m_bf_sel);
                playEvent=new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                PlayUtils.savePlayRecor(service.getCurren(),service.getMDuration());
                break;
        }
    }
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_nonet_music;
    }

    @Override
    public View bindView() {
        return null;
    }
}
