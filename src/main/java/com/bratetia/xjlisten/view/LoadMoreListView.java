/*
 * ListView that watches its own scrolling and asks a listener for more rows when scrolling stops
 * with the last row visible. isLoading blocks repeat requests until the caller calls
 * setLoadCompleted after its load ends. Every scroll position is also passed to the listener
 * through getScollY.
 */
package com.bratetia.xjlisten.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部自动加载更多的ListView
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMoreListener listener;
    private boolean isLoading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself, so a later outside setOnScrollListener call would replace it
        // and load-more would stop.
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    // 加载完成，可以再次加载
    public void setLoadCompleted() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() > 0 keeps an empty list from matching: there the last visible position is -1
        // and count - 1 is also -1.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1
                && !isLoading && listener != null) {
            // Set before the callback. It stays true until setLoadCompleted, so no further load
            // fires until then.
            isLoading = true;
            listener.onloadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.getScollY(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface OnLoadMoreListener {
        void onloadMore();

        void getScollY(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
