/*
 * X5 WebView subclass that offers only the constructor used when inflating from layout XML.
 */
package com.bratetia.xjlisten;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 布局里使用的 X5 WebView
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
