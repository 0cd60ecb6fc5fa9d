// Stand-in for SimpleRefreshLayout (com.dengzq.simplerefreshlayout), not served.
package com.dengzq.simplerefreshlayout;

import android.view.View;

/**
 * 没有更多数据时上拉露出的底部
 */
public interface IBottomWrapper {
    View getBottomView();

    void showBottom();
}
