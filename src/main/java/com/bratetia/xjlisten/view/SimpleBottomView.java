/*
 * TextView used as the bottom view of a refresh layout: it returns itself as that view and shows
 * the no-more text when showBottom is called.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.IBottomWrapper;

/**
 * 没有更多数据时显示的底部
 */
public class SimpleBottomView extends TextView implements IBottomWrapper {

    public SimpleBottomView(Context context) {
        super(context);
        // 15 dp of vertical padding converted to pixels and truncated; for example, density 2.0
        // gives 30 px.
        int p = (int) (15 * context.getResources().getDisplayMetrics().density);
        setPadding(0, p, 0, p);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
    }

    @Override
    public View getBottomView() {
        return this;
    }

    @Override
    public void showBottom() {
        // This is the only place text is set, so the view stays blank until showBottom runs.
        setText("没有更多了");
    }
}
