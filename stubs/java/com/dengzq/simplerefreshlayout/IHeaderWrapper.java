// Stand-in for SimpleRefreshLayout (com.dengzq.simplerefreshlayout), not served.
package com.dengzq.simplerefreshlayout;

import android.view.View;

/**
 * 下拉刷新的头部：下拉中、松开可刷新、刷新中
 */
public interface IHeaderWrapper {
    View getHeaderView();

    void pullDown();

    void pullDownReleasable();

    void pullDownRelease();
}
