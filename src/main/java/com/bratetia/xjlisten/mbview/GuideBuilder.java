/*
 * Mutable settings holder for Guide, filled through chained setters and read directly by Guide
 * through package-private fields. createGuide hands over this same object, so later changes still
 * affect a guide that was already created.
 */
package com.bratetia.xjlisten.mbview;

import android.view.View;

import java.util.ArrayList;

/**
 * 引导层的参数
 */
public class GuideBuilder {
    /**
     * Must be set before show, which reads its location and size.
     */
    View targetView;
    /**
     * All default to 0: no dimming, square corners, and a hole exactly the size of the target.
     */
    int alpha, corner, paddingLeft, paddingRight, paddingTop, paddingBottom;
    boolean overlayTarget, outsideTouchable;
    OnVisibilityChangedListener listener;
    /**
     * Each entry becomes one hint view on the mask, in the order added.
     */
    ArrayList<SimpleComponent> components = new ArrayList<>();

    public GuideBuilder setTargetView(View v) {
        targetView = v;
        return this;
    }

    // 遮罩透明度 0-255
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    public GuideBuilder setHighTargetPaddingLeft(int p) {
        paddingLeft = p;
        return this;
    }

    public GuideBuilder setHighTargetPaddingRight(int p) {
        paddingRight = p;
        return this;
    }

    public GuideBuilder setHighTargetPaddingBottom(int p) {
        paddingBottom = p;
        return this;
    }

    public GuideBuilder setHighTargetPaddingTop(int p) {
        paddingTop = p;
        return this;
    }

    // true：目标也被遮住，不高亮
    public GuideBuilder setOverlayTarget(boolean b) {
        overlayTarget = b;
        return this;
    }

    // true：点击事件穿透遮罩
    public GuideBuilder setOutsideTouchable(boolean b) {
        outsideTouchable = b;
        return this;
    }

    /**
     * Returns void, unlike the setters above, so it cannot sit inside a setter chain.
     */
    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    public void addComponent(SimpleComponent component) {
        components.add(component);
    }

    /**
     * Passes this builder itself, not a copy.
     */
    public Guide createGuide() {
        return new Guide(this);
    }
}
