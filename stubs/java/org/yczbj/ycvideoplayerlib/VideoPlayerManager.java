// Stand-in for ycvideoplayerlib (org.yczbj.ycvideoplayerlib), not served.
package org.yczbj.ycvideoplayerlib;

/**
 * 同一时间只有一个播放器在播：开始播放新的就释放旧的
 */
public class VideoPlayerManager {

    private static final VideoPlayerManager sInstance = new VideoPlayerManager();
    private VideoPlayer mVideoPlayer;

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager instance() {
        return sInstance;
    }

    public VideoPlayer getCurrentVideoPlayer() {
        return mVideoPlayer;
    }

    void setCurrentVideoPlayer(VideoPlayer videoPlayer) {
        if (mVideoPlayer != videoPlayer) {
            releaseVideoPlayer();
            mVideoPlayer = videoPlayer;
        }
    }

    public void releaseVideoPlayer() {
        if (mVideoPlayer != null) {
            VideoPlayer player = mVideoPlayer;
            mVideoPlayer = null;
            player.release();
        }
    }

    // 全屏时返回键先退出全屏
    public boolean onBackPressed() {
        if (mVideoPlayer != null && mVideoPlayer.isFullScreen()) {
            mVideoPlayer.exitFullScreen();
            return true;
        }
        return false;
    }
}
