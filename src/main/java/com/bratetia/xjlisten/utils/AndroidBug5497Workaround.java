/*
 * Shrinks the activity's content child to the visible window height when the soft keyboard covers
 * more than a quarter of the root view, and restores the full root height otherwise. A global
 * layout listener re-measures on every layout pass. It writes the child's layout height only when
 * the visible height has changed since the last write.
 */
package com.bratetia.xjlisten.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    /**
     * To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
     * <p>
     * 使用时 在onCreate中调用 AndroidBug5497Workaround.assistActivity(this);
     */
    public static void assistActivity(Activity activity) {
        // The listener registered by the constructor keeps the instance reachable, so the caller
        // need not hold it.
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always sets a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        //获取目标View,这里给出的frameLayoutee是Android内容的顶部视图
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        // With no content view set yet this is null, and the next line throws.
        mChildOfContent = frameLayout.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root 1920 and visible 1100 give a difference of 820, above 480, so the
            // height becomes 1100; visible 1850 gives 70, so the height goes back to 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //如果高度差，大于总高明的1/4,视为弹出来键盘
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                //键盘回收
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            //重新布局
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 计算可视布局的高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible frame shrinks when the keyboard covers part of the window, which is the
        // change the comparison above detects.
        return (r.bottom - r.top);
    }
}
