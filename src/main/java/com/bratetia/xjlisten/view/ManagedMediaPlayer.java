package com.bratetia.xjlisten.view;

import android.media.MediaPlayer;

/**
 * 本地音乐播放器（离线播放页使用）
 */
public class ManagedMediaPlayer extends MediaPlayer {
}
