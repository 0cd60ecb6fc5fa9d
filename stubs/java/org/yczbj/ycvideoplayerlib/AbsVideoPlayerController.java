// Stand-in for ycvideoplayerlib (org.yczbj.ycvideoplayerlib), not served.
package org.yczbj.ycvideoplayerlib;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 播放器控制层：盖在视频上面，由子类画出标题、封面、按钮和进度
 */
public abstract class AbsVideoPlayerController extends FrameLayout {

    protected VideoPlayer mVideoPlayer;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The task re-posts itself on this view's message queue every 1000 ms, where the
            // library uses a Timer. cancelUpdateProgressTimer stops it through removeCallbacks.
            postDelayed(this, 1000);
        }
    };

    public AbsVideoPlayerController(Context context) {
        super(context);
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        mVideoPlayer = videoPlayer;
    }

    public abstract void setTitle(String title);

    public abstract void setLength(long length);

    public abstract ImageView imageView();

    // 播放状态变化，取值见 VideoPlayer.STATE_*
    protected abstract void onPlayStateChanged(int playState);

    // 全屏/普通切换，取值见 VideoPlayer.MODE_*
    protected abstract void onPlayModeChanged(int playMode);

    // 播放中每秒一次
    protected abstract void updateProgress();

    // 播放器释放或重新 setUp 时回到初始界面
    protected abstract void reset();

    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        post(mProgressTask);
    }

    protected void cancelUpdateProgressTimer() {
        removeCallbacks(mProgressTask);
    }
}
