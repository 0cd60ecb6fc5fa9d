/*
 * SwipeRefreshLayout with load-more added. It makes itself the scroll listener of each ListView
 * child and calls onLoad when scrolling stops at the last row. isLoading and isRefreshing keep a
 * load from starting during another load or a refresh. The caller must call setLoading(false) when
 * its load ends, or no further load will fire.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，列表滑到底部时上拉加载更多
 */
public class SwipeRefreshView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private OnLoadListener onLoadListener;
    private boolean isLoading;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so a ListView added later is also hooked. This replaces any
        // scroll listener the list already had.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                ((ListView) getChildAt(i)).setOnScrollListener(this);
            }
        }
    }

    /**
     * A non-empty count is required, because in an empty list the last visible position and count
     * - 1 are both -1.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滑动且最后一条可见时加载
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1
                && !isLoading && !isRefreshing() && onLoadListener != null) {
            // Marked before the callback so scroll events during the load do not call onLoad
            // again.
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
