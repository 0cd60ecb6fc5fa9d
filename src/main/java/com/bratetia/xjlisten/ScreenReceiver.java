/*
 * On screen-off, opens LockScreenActivity if the static player state says audio is playing.
 */
package com.bratetia.xjlisten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratetia.xjlisten.activity.ac_3.LockScreenActivity;

/**
 * 锁屏时正在播放则打开锁屏播放界面
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && new PlayerService().getIsPlaying()) {
            Intent lock = new Intent(context, LockScreenActivity.class);
            // The new-task flag is required because a receiver's context is not an Activity.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    }
}
