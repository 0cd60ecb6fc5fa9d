// Stand-in for SimpleRefreshLayout (com.dengzq.simplerefreshlayout), not served.
package com.dengzq.simplerefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载更多：包住一个内容子 View，内容到顶再下拉露出头部，到底再上拉露出底部，
 * 拉过头部/底部的高度松手就回调 onRefresh / onLoadMore，直到 onRefreshComplete / onLoadMoreComplete
 */
public class SimpleRefreshLayout extends FrameLayout {

    public interface OnSimpleRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private View mContent;
    private IHeaderWrapper mHeader;
    private IFooterWrapper mFooter;
    private IBottomWrapper mBottom;
    private OnSimpleRefreshListener mListener;
    private boolean mScrollEnable = true, mPullDownEnable = true, mPullUpEnable = true;
    private boolean mNoMore;
    private int mState = STATE_IDLE;

    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging, mPullingDown;
    private int mHint; // -1 未提示，0 拉动中，1 可松手
    private float mOffset;

    public SimpleRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    public void setHeaderView(IHeaderWrapper header) {
        if (mHeader != null) {
            removeView(mHeader.getHeaderView());
        }
        mHeader = header;
        addEdgeView(header.getHeaderView(), Gravity.TOP);
    }

    public void setFooterView(IFooterWrapper footer) {
        if (mFooter != null) {
            removeView(mFooter.getFooterView());
        }
        mFooter = footer;
        addEdgeView(footer.getFooterView(), Gravity.BOTTOM);
    }

    public void setBottomView(IBottomWrapper bottom) {
        if (mBottom != null) {
            removeView(mBottom.getBottomView());
        }
        mBottom = bottom;
        addEdgeView(bottom.getBottomView(), Gravity.BOTTOM);
    }

    public void setOnSimpleRefreshListener(OnSimpleRefreshListener listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_IDLE;
            setOffset(0);
        }
    }

    public void onLoadMoreComplete() {
        if (mState == STATE_LOADING) {
            mState = STATE_IDLE;
            setOffset(0);
        }
    }

    // 没有更多：不再加载，上拉只露出 bottom view
    public void showNoMore(boolean noMore) {
        mNoMore = noMore;
        if (noMore && mBottom != null) {
            mBottom.showBottom();
        }
        setOffset(mOffset);
    }

    private void addEdgeView(View view, int gravity) {
        if (mContent == null && getChildCount() > 0) {
            mContent = getChildAt(0);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        setOffset(mOffset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(mOffset); // 头部、底部高度这时才知道
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return startDrag(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && mScrollEnable;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        if (!mScrollEnable || mState != STATE_IDLE || mContent == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && mPullDownEnable && mHeader != null && !canScroll(mContent, -1)) {
                mPullingDown = true;
                mDragging = true;
            } else if (dy < -mTouchSlop && mPullUpEnable && (mNoMore ? mBottom != null : mFooter != null)
                    && !canScroll(mContent, 1)) {
                mPullingDown = false;
                mDragging = true;
            }
            if (mDragging) {
                mDownY = ev.getY();
                mHint = -1;
            }
        }
        return mDragging;
    }

    private void moveTo(float dy) {
        float offset = mPullingDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2); // 拉动有阻力
        setOffset(offset);
        int hint = Math.abs(offset) >= threshold() ? 1 : 0;
        if (hint == mHint) {
            return;
        }
        mHint = hint;
        if (mPullingDown) {
            if (hint == 1) {
                mHeader.pullDownReleasable();
            } else {
                mHeader.pullDown();
            }
        } else if (!mNoMore) {
            if (hint == 1) {
                mFooter.pullUpReleasable();
            } else {
                mFooter.pullUp();
            }
        }
    }

    private void release() {
        mDragging = false;
        if (mHint == 1 && mPullingDown) {
            mState = STATE_REFRESHING;
            setOffset(threshold());
            mHeader.pullDownRelease();
            if (mListener != null) {
                mListener.onRefresh();
            }
        } else if (mHint == 1 && !mNoMore) {
            mState = STATE_LOADING;
            setOffset(-threshold());
            mFooter.pullUpRelease();
            if (mListener != null) {
                mListener.onLoadMore();
            }
        } else {
            setOffset(0);
        }
    }

    // 拉过头部/底部自身的高度才算可松手
    private float threshold() {
        View v = mPullingDown ? mHeader.getHeaderView() : mNoMore ? mBottom.getBottomView() : mFooter.getFooterView();
        return v.getHeight() > 0 ? v.getHeight() : 60 * getResources().getDisplayMetrics().density;
    }

    // 内容和头部、底部一起移动；偏移为 0 时头部、底部都在边界外被裁掉
    private void setOffset(float offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        if (mHeader != null) {
            View v = mHeader.getHeaderView();
            v.setTranslationY(Math.max(0, offset) - v.getHeight());
        }
        if (mFooter != null) {
            View v = mFooter.getFooterView();
            v.setTranslationY((mNoMore ? 0 : Math.min(0, offset)) + v.getHeight());
        }
        if (mBottom != null) {
            View v = mBottom.getBottomView();
            v.setTranslationY((mNoMore ? Math.min(0, offset) : 0) + v.getHeight());
        }
    }

    private static boolean canScroll(View v, int direction) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
