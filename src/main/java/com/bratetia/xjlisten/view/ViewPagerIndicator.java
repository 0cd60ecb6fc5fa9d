/*
 * Draws one dot per page in a given LinearLayout and highlights the dot of the selected page. The
 * constructor clears the layout, adds count dots of 6 dp with 3 dp margins on each side, and
 * colours them for the pager's current item. It does not register itself, so the caller must add
 * it as the pager's page-change listener.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 轮播图下方的小圆点，跟随页面切换
 */
public class ViewPagerIndicator implements ViewPager.OnPageChangeListener {
    private LinearLayout dotLayout;
    private int count;

    public ViewPagerIndicator(Context context, ViewPager viewPager, LinearLayout dotLayout, int count) {
        this.dotLayout = dotLayout;
        this.count = count;
        dotLayout.removeAllViews();
        int size = (int) (6 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dotLayout.addView(new View(context), lp);
        }
        // Colours the dots right away so the current page shows before any page change.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 无限轮播时位置取余
        for (int i = 0; i < count; i++) {
            // Each dot gets its own new drawable. If dots shared one GradientDrawable, recolouring
            // it would change every dot at once.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // position % count maps an endless pager position onto a dot; for example, count 4 and
            // position 10 highlight dot 2.
            dot.setColor(i == position % count ? Color.WHITE : Color.parseColor("#80ffffff"));
            dotLayout.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
