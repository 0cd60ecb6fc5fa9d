// Stand-in for ycvideoplayerlib (org.yczbj.ycvideoplayerlib), not served.
package org.yczbj.ycvideoplayerlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放器：系统 MediaPlayer 解码，画面画在 SurfaceView 上（画面准备好前先缓冲），控制层盖在上面
 */
public class VideoPlayer extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    /**
     * There are only six states, with no prepared or buffering state, so a controller here never
     * receives those states as it would from the library.
     */
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;

    // 各地址上次播放到的位置
    private static final Map<String, Long> sPositions = new HashMap<>();

    private final FrameLayout mContainer;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private AbsVideoPlayerController mController;
    private String mUrl;
    private Map<String, String> mHeaders;
    private boolean mContinueFromLastPosition = true;
    private int mState = STATE_IDLE;
    private int mMode = MODE_NORMAL;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(0xff000000);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Map<String, String> headers) {
        if (mState != STATE_IDLE) {
            release();
        }
        mUrl = url;
        mHeaders = headers;
    }

    public void setController(AbsVideoPlayerController controller) {
        if (mController != null) {
            mController.cancelUpdateProgressTimer();
            mContainer.removeView(mController);
        }
        mController = controller;
        mController.setVideoPlayer(this);
        mController.reset();
        mContainer.addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void continueFromLastPosition(boolean continueFromLastPosition) {
        mContinueFromLastPosition = continueFromLastPosition;
    }

    public void start() {
        if (mState == STATE_PAUSED) {
            restart();
            return;
        }
        if (mState != STATE_IDLE || mUrl == null) {
            return;
        }
        VideoPlayerManager.instance().setCurrentVideoPlayer(this);
        mMediaPlayer = new MediaPlayer();
        // A SurfaceView loses its surface when mContainer is detached for full screen and gets a
        // new one on re-attach, hence setDisplay in both callbacks. The library draws on a
        // TextureView instead.
        mSurfaceView = new SurfaceView(getContext());
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            }
        });
        mContainer.addView(mSurfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Long last = sPositions.get(mUrl);
                if (mContinueFromLastPosition && last != null) {
                    mp.seekTo(last.intValue());
                }
                if (mState == STATE_PREPARING) {
                    mp.start();
                    setState(STATE_PLAYING);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sPositions.remove(mUrl);
                setState(STATE_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mHeaders);
            mMediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
        }
        if (mState == STATE_PLAYING || mState == STATE_PREPARING) {
            setState(STATE_PAUSED);
        }
    }

    public void restart() {
        if (mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mState == STATE_ERROR) {
            release();
            start();
        }
    }

    public void seekTo(long pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo((int) pos);
        }
    }

    public int getState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public long getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mMediaPlayer == null || mState == STATE_PREPARING ? 0 : Math.max(0, mMediaPlayer.getDuration());
    }

    public boolean isFullScreen() {
        return mMode == MODE_FULL_SCREEN;
    }

    // 全屏：把画面移到 Activity 的内容区铺满
    public void enterFullScreen() {
        Activity activity = activity();
        if (mMode == MODE_FULL_SCREEN || activity == null) {
            return;
        }
        removeView(mContainer);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only the system bars are hidden. The library's full screen also turns the activity to
        // landscape and hides the action bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mMode = MODE_FULL_SCREEN;
        if (mController != null) {
            mController.onPlayModeChanged(mMode);
        }
    }

    public void exitFullScreen() {
        Activity activity = activity();
        if (mMode != MODE_FULL_SCREEN || activity == null) {
            return;
        }
        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mMode = MODE_NORMAL;
        if (mController != null) {
            mController.onPlayModeChanged(mMode);
        }
    }

    // 停止播放，记下位置，回到初始状态
    public void release() {
        VideoPlayerManager manager = VideoPlayerManager.instance();
        if (manager.getCurrentVideoPlayer() == this) {
            manager.releaseVideoPlayer(); // 先从管理器摘下，再回到这里
            return;
        }
        exitFullScreen();
        if (mMediaPlayer != null) {
            if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
                // Positions live only in the static map, so they are lost when the process ends.
                // The library persists them in SharedPreferences.
                sPositions.put(mUrl, (long) mMediaPlayer.getCurrentPosition());
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mContainer.removeView(mSurfaceView);
            mSurfaceView = null;
        }
        mState = STATE_IDLE;
        if (mController != null) {
            mController.cancelUpdateProgressTimer();
            mController.reset();
        }
    }

    private void setState(int state) {
        mState = state;
        if (mController == null) {
            return;
        }
        if (state == STATE_PLAYING) {
            mController.startUpdateProgressTimer();
        } else {
            mController.cancelUpdateProgressTimer();
        }
        mController.onPlayStateChanged(state);
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
