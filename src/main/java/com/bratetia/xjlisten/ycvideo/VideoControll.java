/*
 * Builds a video player's control layer entirely in code and keeps it in step with the player held
 * by the base class as mVideoPlayer. Taps on the centre button and on the full-screen label go to
 * the player. The player reports back through onPlayStateChanged, onPlayModeChanged,
 * updateProgress and reset, which rewrite the labels, the seek bar and the overlays. A pause or a
 * completion posts the string "video" on the default EventBus. The member prompt appears only at
 * completion, and only when setMemberType marked the video as a trial for a non-member, so that
 * call must come before playback ends.
 */
package com.bratetia.xjlisten.ycvideo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.yczbj.ycvideoplayerlib.AbsVideoPlayerController;
import org.yczbj.ycvideoplayerlib.OnMemberClickListener;
import org.yczbj.ycvideoplayerlib.VideoPlayer;

import java.util.ArrayList;

/**
 * 视频控制层：封面、标题、播放/暂停、进度、全屏；试看结束后显示开通会员提示
 */
public class VideoControll extends AbsVideoPlayerController implements View.OnClickListener {
    /**
     * Handed out by imageView() for loading the poster; it is hidden once preparing or playing
     * starts and shown again only by reset.
     */
    private ImageView cover;
    private TextView title, start, position, duration, full;
    private SeekBar seekBar;
    private LinearLayout memberLl;
    /**
     * Duration in milliseconds as given to setLength. reset shows it, while updateProgress
     * overwrites the label with the player's own duration and leaves this field unchanged.
     */
    private long length;
    /**
     * Both stay false until setMemberType is called, so without that call the member prompt never
     * shows.
     */
    private boolean isTrial, isMember;
    private OnMemberClickListener memberClickListener;

    public VideoControll(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        title = text(context);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        start = text(context);
        start.setTextSize(18);
        start.setBackgroundColor(0x66000000);
        addView(start, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        position = text(context);
        seekBar = new SeekBar(context);
        duration = text(context);
        full = text(context);
        bottom.addView(position);
        // Width 0 with weight 1 makes the seek bar take whatever width the three labels leave.
        bottom.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(duration);
        bottom.addView(full);
        addView(bottom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        memberLl = new LinearLayout(context);
        memberLl.setOrientation(LinearLayout.VERTICAL);
        memberLl.setGravity(Gravity.CENTER);
        memberLl.setBackgroundColor(0xcc000000);
        // Added last, so it draws above every other child; being clickable, it takes the taps in
        // its area while visible, and the controls below cannot be reached until reset hides it.
        memberLl.setClickable(true);
        addView(memberLl, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        start.setOnClickListener(this);
        full.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts, not on every change; progress is in
                // milliseconds because updateProgress sets the maximum to the player's duration.
                mVideoPlayer.seekTo(seekBar.getProgress());
            }
        });
        // Runs while length is still 0, so the duration label reads 00:00 until setLength is
        // called.
        reset();
    }

    private TextView text(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(13);
        tv.setPadding(20, 15, 20, 15);
        return tv;
    }

    /**
     * Drops the sub-second part and never rolls minutes into hours: 59999 ms gives "00:59", and
     * 3725000 ms gives 3725 s, shown as "62:05".
     */
    private String time(long ms) {
        long s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void setTitle(String t) {
        title.setText(t);
    }

    // 视频时长（毫秒），播放前显示
    @Override
    public void setLength(long length) {
        this.length = length;
        duration.setText(time(length));
    }

    // 封面
    @Override
    public ImageView imageView() {
        return cover;
    }

    /**
     * 试看且不是会员时，播放结束显示会员提示；isLogin、type 不影响控制层
     */
    public void setMemberType(boolean isLogin, boolean isTrial, int type, boolean isMember) {
        // Only the trial and member flags are kept; the completion case reads them.
        this.isTrial = isTrial;
        this.isMember = isMember;
    }

    // 会员提示的每一行，点击回调其序号
    public void setMemberContent(ArrayList<String> list) {
        // Clearing first makes repeated calls replace the rows instead of adding to them.
        memberLl.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            TextView tv = text(getContext());
            tv.setText(list.get(i));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setOnMemberClickListener may come
                    // before or after setMemberContent; with none set, a tap does nothing.
                    if (memberClickListener != null) {
                        memberClickListener.onClick(index);
                    }
                }
            });
            memberLl.addView(tv);
        }
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        memberClickListener = listener;
    }

    /**
     * Only start and full are registered here, so any view other than full is the centre button.
     * Its action follows the player state: idle starts, playing or preparing pauses, and any other
     * state, such as paused, completed or error, calls restart; a tap after completion therefore
     * replays.
     */
    @Override
    public void onClick(View v) {
        if (v == full) {
            if (mVideoPlayer.isFullScreen()) {
                mVideoPlayer.exitFullScreen();
            } else {
                mVideoPlayer.enterFullScreen();
            }
        } else if (mVideoPlayer.getState() == VideoPlayer.STATE_IDLE) {
            mVideoPlayer.start();
        } else if (mVideoPlayer.isPlaying() || mVideoPlayer.getState() == VideoPlayer.STATE_PREPARING) {
            mVideoPlayer.pause();
        } else {
            mVideoPlayer.restart();
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // States not listed here leave the labels as they are.
        switch (playState) {
            case VideoPlayer.STATE_PREPARING:
            case VideoPlayer.STATE_PLAYING:
                cover.setVisibility(GONE);
                start.setText("暂停");
                break;
            case VideoPlayer.STATE_PAUSED:
                start.setText("播放");
                // 通知页面保存播放记录
                EventBus.getDefault().post("video");
                break;
            case VideoPlayer.STATE_COMPLETED:
                start.setText("重播");
                EventBus.getDefault().post("video");
                // The prompt is hidden only by reset, so after completion it stays over the video.
                if (isTrial && !isMember) {
                    memberLl.setVisibility(VISIBLE);
                }
                break;
            case VideoPlayer.STATE_ERROR:
                start.setText("播放失败，点击重试");
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        full.setText(playMode == VideoPlayer.MODE_FULL_SCREEN ? "退出全屏" : "全屏");
    }

    @Override
    protected void updateProgress() {
        // The int casts keep exact values only up to Integer.MAX_VALUE milliseconds, about 24.8
        // days.
        long dur = mVideoPlayer.getDuration();
        long pos = mVideoPlayer.getCurrentPosition();
        seekBar.setMax((int) dur);
        seekBar.setProgress((int) pos);
        position.setText(time(pos));
        duration.setText(time(dur));
    }

    @Override
    protected void reset() {
        // Returns the layer to its pre-play look; the duration label goes back to the value from
        // setLength, not the last one the player reported.
        cover.setVisibility(VISIBLE);
        memberLl.setVisibility(GONE);
        start.setText("播放");
        full.setText("全屏");
        seekBar.setProgress(0);
        position.setText(time(0));
        duration.setText(time(length));
    }
}
