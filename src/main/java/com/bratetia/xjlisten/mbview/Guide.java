/*
 * Shows a guide overlay: a full-screen dimmed FrameLayout is added over the activity's content
 * view, with a rounded hole cut over the target view and hint views placed below it. GuideBuilder
 * supplies every setting. show measures the target, builds the mask, attaches it and reports
 * onShown. The first touch-down on the mask removes it and reports onDismiss. The target should
 * already be laid out when show runs, because its position and size are read at that moment;
 * before layout its width and height are 0 and the hole collapses.
 */
package com.bratetia.xjlisten.mbview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 蒙层引导：半透明遮罩上挖出目标控件，点击后消失
 */
public class Guide {
    private GuideBuilder b;
    /**
     * Picks window or screen coordinates; target and content are measured the same way, so only
     * their difference matters.
     */
    private boolean checkLocInWindow;
    /**
     * Kept so dismiss can find and detach the overlay; each show call replaces it.
     */
    private FrameLayout mask;

    Guide(GuideBuilder builder) {
        b = builder;
    }

    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void show(Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // 目标在遮罩中的位置
        int[] loc = new int[2];
        int[] base = new int[2];
        if (checkLocInWindow) {
            b.targetView.getLocationInWindow(loc);
            content.getLocationInWindow(base);
        } else {
            b.targetView.getLocationOnScreen(loc);
            content.getLocationOnScreen(base);
        }
        // Worked example: target at (100, 300), content at (0, 80), target 200x50, every padding
        // 10 gives left 90, top 210, right 310, bottom 280 in content coordinates.
        final RectF rect = new RectF(loc[0] - base[0] - b.paddingLeft, loc[1] - base[1] - b.paddingTop,
                loc[0] - base[0] + b.targetView.getWidth() + b.paddingRight,
                loc[1] - base[1] + b.targetView.getHeight() + b.paddingBottom);
        mask = new MaskView(activity, rect);
        for (SimpleComponent c : b.components) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            lp.topMargin = (int) rect.bottom + 20;
            // Each hint is pinned top-end, 20 px below the hole, with its right edge on the hole's
            // right edge; the margin is clamped at 0 when the hole reaches past the content's
            // right side. Every component gets the same margins, so several hints land on the same
            // spot.
            lp.rightMargin = Math.max(0, content.getWidth() - (int) rect.right);
            mask.addView(c.getView(activity), lp);
        }
        // Added last, so it draws above every existing child of the content view.
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.listener != null) {
            b.listener.onShown();
        }
    }

    /**
     * Does nothing if the mask was never shown or is already detached, so onDismiss fires at most
     * once per attached mask.
     */
    private void dismiss() {
        if (mask != null && mask.getParent() != null) {
            ((ViewGroup) mask.getParent()).removeView(mask);
            if (b.listener != null) {
                b.listener.onDismiss();
            }
        }
    }

    private class MaskView extends FrameLayout {
        private RectF rect;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF rect) {
            super(context);
            this.rect = rect;
            // FrameLayout skips onDraw by default; without this the dim layer and the hole would
            // never be painted.
            setWillNotDraw(false);
            // A software layer makes CLEAR erase pixels in this view's own layer, so the hole
            // shows the content beneath.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Alpha comes from the builder as 0 to 255; left at the default 0, the mask is fully
            // transparent.
            canvas.drawColor(Color.argb(b.alpha, 0, 0, 0));
            if (!b.overlayTarget) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The same corner value serves as both radii; 0 gives a sharp rectangle.
                canvas.drawRoundRect(rect, b.corner, b.corner, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dismisses on the first touch-down anywhere, including inside the hole.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            // Returns false when outsideTouchable is true, so the touch falls through to views
            // below; otherwise the mask consumes it.
            return !b.outsideTouchable;
        }
    }
}
