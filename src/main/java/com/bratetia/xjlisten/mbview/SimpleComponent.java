/*
 * Hint factory for Guide: each getView call builds a new white 16sp TextView with fixed text, so
 * one instance can serve several shows.
 */
package com.bratetia.xjlisten.mbview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * 引导层上显示在高亮按钮下方的提示
 */
public class SimpleComponent {

    View getView(Context context) {
        TextView tv = new TextView(context);
        tv.setText("点击这里，分享给好友");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        return tv;
    }
}
