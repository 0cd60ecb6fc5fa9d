/*
 * TextView header for pull-down refresh. It returns itself as the header view and sets one text
 * for each stage: pulling, pulled far enough to release, and refreshing after release.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.IHeaderWrapper;

/**
 * 下拉刷新的头部
 */
public class SimpleRefreshView extends TextView implements IHeaderWrapper {

    public SimpleRefreshView(Context context) {
        super(context);
        // 15 dp of top and bottom padding scaled by screen density and truncated to whole pixels.
        int p = (int) (15 * context.getResources().getDisplayMetrics().density);
        setPadding(0, p, 0, p);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        // Starts with the pull text so the header reads correctly before the first stage callback.
        setText("下拉刷新");
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void pullDown() {
        setText("下拉刷新");
    }

    @Override
    public void pullDownReleasable() {
        setText("释放立即刷新");
    }

    @Override
    public void pullDownRelease() {
        setText("正在刷新...");
    }
}
