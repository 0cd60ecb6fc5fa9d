/*
 * Hands the activity to AndroidBug5497Workaround.assistActivity, which does the layout adjustment
 * for the soft keyboard.
 */
package com.bratetia.xjlisten.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 软键盘弹出时调整布局高度
 */
public class NewAndroid {

    public static void assistActivity(Activity activity, Context context) {
        AndroidBug5497Workaround.assistActivity(activity);
    }
}
