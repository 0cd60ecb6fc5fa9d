/*
 * Wraps AlarmManager so that a Service can be started once after a delay and that pending start
 * can be cancelled. Both methods build an equal PendingIntent, so they address the same alarm.
 */
package com.bratetia.xjlisten.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 轮询工具类
 *
 */
public class PollUtils {

    /**
     * 采用AlarmManager定时启动Service，在目标Service中再次调用该方法，
     * 即能开启下一次轮询，从而达到间隔执行目标Service任务的目的。
     *
     * @param context
     * @param seconds
     *            延迟启动的秒数
     * @param cls
     *            目标Service
     * @param action
     *            用于区分不同target的Service
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls,
                                           String action) {
        // 获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 包装需要执行Service的Intent
        Intent intent = new Intent(context, cls);
        // The action is part of Intent matching, so services of the same class with different
        // actions get separate alarms.
        intent.setAction(action);

        // Request code 0 with an equal Intent yields the same PendingIntent each time.
        // AlarmManager.set replaces an alarm already pending for it, so repeated calls reschedule
        // instead of stacking.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // seconds秒后启动Service
        manager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+seconds * 1000,pendingIntent);
    }

    /**
     * 停止轮询服务
     *
     * @param context
     * @param cls
     *            目标Service
     * @param action
     *            用于区分不同target的Service
     */
    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 包装需要执行Service的Intent
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // Rebuilt with the same class, action and request code so it matches the PendingIntent
        // given to set, since cancel removes only an alarm with a matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 取消正在执行的服务
        manager.cancel(pendingIntent);
    }

}
