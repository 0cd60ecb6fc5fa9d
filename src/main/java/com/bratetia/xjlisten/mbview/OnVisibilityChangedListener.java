/*
 * Callbacks that Guide invokes right after attaching its mask and right after removing it.
 */
package com.bratetia.xjlisten.mbview;

/**
 * 引导层显示、消失的回调
 */
public interface OnVisibilityChangedListener {
    void onShown();

    void onDismiss();
}
