/*
 * Checks whether a service with a given class name appears among the running services that
 * ActivityManager reports. Also asks the system to stop this app's service of a given class name.
 */
package com.bratetia.xjlisten.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ServiceUtils {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : list) {
            // The match is exact on the class name only; the component's package is not compared.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void stopService(Context context, String className) {
        context.stopService(new Intent().setClassName(context, className));
    }
}
