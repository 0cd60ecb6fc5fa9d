/*
 * TextView footer for pull-up loading. It returns itself as the footer view and sets one text for
 * each pull stage: pulling, pulled far enough to release, and loading after release.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.IFooterWrapper;

/**
 * 上拉加载更多的底部
 */
public class SimpleLoadView extends TextView implements IFooterWrapper {

    public SimpleLoadView(Context context) {
        super(context);
        // 15 dp of top and bottom padding scaled by screen density and truncated to whole pixels.
        int p = (int) (15 * context.getResources().getDisplayMetrics().density);
        setPadding(0, p, 0, p);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        // Starts with the pull text so it reads correctly before the first stage callback.
        setText("上拉加载更多");
    }

    @Override
    public View getFooterView() {
        return this;
    }

    @Override
    public void pullUp() {
        setText("上拉加载更多");
    }

    @Override
    public void pullUpReleasable() {
        setText("释放立即加载");
    }

    @Override
    public void pullUpRelease() {
        setText("正在加载...");
    }
}
