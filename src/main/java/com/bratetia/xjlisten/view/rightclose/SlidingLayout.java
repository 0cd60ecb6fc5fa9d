/*
 * Swipe-right-to-close container. bindActivity moves the activity's window content inside this
 * layout, and a ViewDragHelper lets that content be dragged horizontally between 0 and the layout
 * width. On release the content settles either fully to the right or back to 0. When it reaches
 * the right edge the activity finishes with no transition animation, and computeScroll drives the
 * settle frame by frame.
 */
package com.bratetia.xjlisten.view.rightclose;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 向右滑动关闭页面
 */
public class SlidingLayout extends FrameLayout {
    private Activity activity;
    private ViewDragHelper dragHelper;

    public SlidingLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child may be captured from any touch point; bindActivity adds a single
                // child, the window content.
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the left edge between 0 and the width, so the content cannot move left of
                // its rest position or past the right edge.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero drag range lets the helper capture horizontal drags that start over
                // clickable child views.
                return getWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // 超过三分之一宽度或快速右滑则关闭
                boolean close = child.getLeft() > getWidth() / 3 || xvel > 1000;
                // For example, with width 1080, a release past 360 px or a rightward fling above
                // 1000 px/s settles at 1080; anything else returns to 0.
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                // invalidate triggers computeScroll, which moves the settle forward.
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // Fires once a drag or settle reaches the full width. overridePendingTransition(0,
                // 0) removes the exit animation, since the page has already slid out.
                if (left >= getWidth() && activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    // 把页面内容包进本布局
    public void bindActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child holds the window content. It is removed before being
        // re-added here because a view can have only one parent.
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        // This layout becomes the decor view's child in the content's old place, so all touches on
        // the page pass through it.
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always returning true keeps the rest of the gesture coming to this layout and its drag
        // helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) advances the settle one step; invalidating again keeps frames
        // coming until the settle ends.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }
}
