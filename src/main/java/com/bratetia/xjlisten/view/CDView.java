/*
 * ImageView that spins on its rotation property, one turn every 20 seconds. startRotation creates
 * and starts the animator the first time and resumes it after stopRotation paused it. Leaving the
 * window cancels and drops the animator, so the next start begins again from 0°.
 */
package com.bratetia.xjlisten.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 播放时旋转的唱片封面
 */
public class CDView extends ImageView {
    private ObjectAnimator animator;

    public CDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            animator.setDuration(20000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        } else if (animator.isPaused()) {
            animator.resume();
        }
    }

    // 暂停在当前角度
    public void stopRotation() {
        if (animator != null) {
            animator.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling stops the endless animator once the view leaves the window; clearing the
            // field makes the next start build a new one.
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
