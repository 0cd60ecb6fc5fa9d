// Stand-in for PickerView 3.x (com.bigkoo.pickerview), not served.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 自定义布局加载后回调，由调用方给自己的按钮设点击
 */
public interface CustomListener {
    void customLayout(View v);
}
