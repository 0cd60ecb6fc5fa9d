// Stand-in for SimpleRefreshLayout (com.dengzq.simplerefreshlayout), not served.
package com.dengzq.simplerefreshlayout;

import android.view.View;

/**
 * 上拉加载的底部：上拉中、松开可加载、加载中、加载完成
 */
public interface IFooterWrapper {
    View getFooterView();

    void pullUp();

    void pullUpReleasable();

    void pullUpRelease();
}
