/*
 * Plays one audio source at a time with a MediaPlayer kept in static fields, so every
 * PlayerService object, including ones made with new outside the service lifecycle, reads and
 * seeks the same player. Commands arrive as PlayEvent posts. PLAY releases the old player and
 * prepares the first queued song asynchronously, and onPrepared then takes audio focus and starts
 * it. Pausing during preparation, an error or stop clears state through release(). Focus loss and
 * non-idle call states pause playback and post a string event so screens can react.
 */
package com.bratetia.xjlisten;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bratetia.xjlisten.mode.Song;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * 音频播放服务。播放状态是静态的，界面用 new PlayerService() 读取；
 * 指令通过 EventBus 的 PlayEvent 发来，状态以字符串事件发出：
 * "2" 开始播放，"11" 播放完成，"audio" 失去音频焦点，"phone" 来电
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    private static final int STEP = 15 * 1000; // 快进快退 15 秒

    /**
     * These fields are static so that objects created with new PlayerService() see the same player
     * and flags as the running service; release() resets them together.
     */
    private static MediaPlayer mPlayer;
    private static boolean isPrepared;
    private static boolean isPlaying;
    private static int mPercent;
    private static AudioManager.OnAudioFocusChangeListener focusListener;
    private PhoneStateListener phoneListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only permanent focus loss pauses; transient focus changes are ignored here.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying) {
                    pause();
                    EventBus.getDefault().post("audio");
                }
            }
        };
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Ringing and off-hook both count as non-idle, so either one pauses playback that
                // is running.
                if (state != TelephonyManager.CALL_STATE_IDLE && isPlaying) {
                    pause();
                    EventBus.getDefault().post("phone");
                }
            }
        };
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Subscribe
    public void onPlayEvent(PlayEvent event) {
        // A post without an action returns here, because switching on a null enum would throw.
        if (event.getAction() == null) return;
        switch (event.getAction()) {
            case PLAY:
                play(event.getQueue());
                break;
            case PAUSE:
                pause();
                break;
            case PREVIOES:
                // Resumes only a prepared, paused player; with no player or during preparation it
                // does nothing.
                if (mPlayer != null && isPrepared && !isPlaying) {
                    requestFocus();
                    mPlayer.start();
                    isPlaying = true;
                }
                break;
        }
    }

    // 播放队列里的第一首
    private void play(List<Song> queue) {
        if (queue == null || queue.isEmpty()) return;
        // The previous player is freed first so that two sources never play at once.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(queue.get(0).getPath());
            // prepareAsync returns at once; playback begins later in onPrepared.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad path or player state leaves no player behind and resets the flags.
            release();
        }
    }

    private void pause() {
        if (mPlayer != null && isPlaying) {
            mPlayer.pause();
            isPlaying = false;
        } else if (mPlayer != null && !isPrepared) {
            release(); // 还在准备：不再等准备好后开始播放
        }
    }

    private static void requestFocus() {
        AudioManager am = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null && focusListener != null) {
            am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Focus is abandoned even when no player existed. The service is reached through the
        // application context because this method is static.
        AudioManager am = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null && focusListener != null) {
            am.abandonAudioFocus(focusListener);
        }
        isPrepared = false;
        isPlaying = false;
        mPercent = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        requestFocus();
        mp.start();
        isPlaying = true;
        EventBus.getDefault().post("2");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaying = false;
        EventBus.getDefault().post("11");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mPercent = percent;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // 出错不再回调 onCompletion，以免界面当作播放完成去切下一首
        release();
        return true;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    public int getCurren() {
        // Returns 0 before preparation instead of querying the player.
        return mPlayer != null && isPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getMDuration() {
        return mPlayer != null && isPrepared ? mPlayer.getDuration() : 0;
    }

    public int getMPercent() {
        return mPercent;
    }

    public void seekTo(int ms) {
        if (mPlayer != null && isPrepared) {
            mPlayer.seekTo(ms);
        }
    }

    public void forWard() {
        // Example: at 50,000 ms of a 60,000 ms track, min(65,000, 60,000) seeks to 60,000, the
        // end.
        seekTo(Math.min(getCurren() + STEP, getMDuration()));
    }

    public void backWard() {
        // Example: at 10,000 ms, max(-5,000, 0) seeks to the start.
        seekTo(Math.max(getCurren() - STEP, 0));
    }

    public void stop() {
        release();
    }

    @Override
    public void onDestroy() {
        release();
        // Clearing the static listener makes later requestFocus and release calls from other
        // PlayerService objects skip the AudioManager.
        focusListener = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
}
