// Stand-in for ImmersionBar (com.gyf.barlibrary), not served.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：透明状态栏、内容延伸到状态栏下面，可选深色字体
 */
public class ImmersionBar {

    private final Activity mActivity;
    private final Fragment mFragment;
    private boolean mTransparent;
    private boolean mDarkFont;

    private ImmersionBar(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    // Fragment 的窗口在 init() 时再取
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(null, fragment);
    }

    public ImmersionBar transparentStatusBar() {
        mTransparent = true;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mDarkFont = isDarkFont;
        return this;
    }

    public void init() {
        Activity activity = mActivity != null ? mActivity : mFragment.getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        int flags = window.getDecorView().getSystemUiVisibility();
        if (mTransparent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // Dark font is set only through the API 23 flag, so older systems keep light text. The
        // library also tries vendor-specific ways there, which this stub skips.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = mDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    // 设置都在窗口上，随 Activity 一起销毁，这里不需要再做什么
    public void destroy() {
    }
}
