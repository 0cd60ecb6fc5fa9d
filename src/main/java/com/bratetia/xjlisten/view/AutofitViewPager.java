/*
 * ViewPager whose height follows its tallest attached page, for use inside a ScrollView. It runs a
 * normal measure pass, measures each child page at its natural height, and then measures again
 * with that height fixed.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随内容变化的ViewPager（放在ScrollView中使用）
 */
public class AutofitViewPager extends ViewPager {

    public AutofitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 先建好页面，再按页面量高
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page gets the pager's width spec and an unbounded height. Only pages already
            // attached as children count, so pages the pager has not created yet do not affect the
            // height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // If no page is attached or every page measures 0, the caller's height spec is kept.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // The second pass applies the exact height. For example, pages of 300 and 450 px give a
        // 450 px pager.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
