// Stand-in for Umeng analytics (com.umeng.analytics), not served.
package com.umeng.analytics;

import android.content.Context;

/**
 * 统计：不上报，什么也不做
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
