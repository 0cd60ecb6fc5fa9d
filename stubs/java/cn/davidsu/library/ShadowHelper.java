// Stand-in for ShadowHelper (cn.davidsu.library), not served.
package cn.davidsu.library;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 给 View 设一个圆角底色背景，阴影用描边加 elevation 表示
 */
public class ShadowHelper {

    public static void setShadowBgForView(View view, ShadowConfig.Builder config) {
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(config.color);
        bg.setCornerRadius(4 * density);
        bg.setStroke(Math.max(1, (int) density), config.shadowColor);
        view.setBackground(bg);
        view.setElevation(config.shadowRadius / 2f + config.offsetY);
    }
}
