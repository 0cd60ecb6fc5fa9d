/*
 * PopupWindow set to full width and content height. Being focusable and touchable outside, with a
 * transparent background drawable set, lets a tap outside or the back key dismiss it.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 通用弹窗：宽度铺满，点击外部消失
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets outside touches dismiss the window on older platform
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
