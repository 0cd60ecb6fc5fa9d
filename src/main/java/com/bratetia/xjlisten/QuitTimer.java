/*
 * Process-wide sleep timer: a single delayed task on the main looper pauses playback through the
 * same EventBus command the player controls use.
 */
package com.bratetia.xjlisten;

import android.os.Handler;
import android.os.Looper;

import com.bratetia.xjlisten.utils.UmenUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 定时停止播放
 */
public class QuitTimer {

    private static QuitTimer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable quitTask = new Runnable() {
        @Override
        public void run() {
            PlayEvent event = new PlayEvent();
            event.setAction(PlayEvent.Action.PAUSE);
            EventBus.getDefault().post(event);
            // 打开的播放界面收到后更新按钮并保存进度
            EventBus.getDefault().post("audio");
            // Stores 0 under closeTag once the timer has fired.
            UmenUtil.put(MyApplication.getContext(), "closeTag", 0);
        }
    };

    public static QuitTimer getInstance() {
        if (instance == null) {
            instance = new QuitTimer();
        }
        return instance;
    }

    // millis 为 0 表示不开启
    public void start(long millis) {
        // Any pending timer is cancelled first, so only the latest start counts; a zero or
        // negative value just cancels.
        stop();
        if (millis > 0) {
            handler.postDelayed(quitTask, millis);
        }
    }

    public void stop() {
        handler.removeCallbacks(quitTask);
    }
}
