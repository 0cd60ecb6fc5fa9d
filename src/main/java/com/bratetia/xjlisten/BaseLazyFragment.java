/*
 * Base for pages that keep an ImmersionBar handle. The handle is created once the host activity
 * exists, rebuilt whenever the page becomes visible, and destroyed with the fragment. Subclasses
 * change the bar by overriding initImmersionBar.
 */
package com.bratetia.xjlisten;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.gyf.barlibrary.ImmersionBar;

/**
 * 首页各页的基类：页面创建后以及每次切到可见时设置状态栏
 */
public abstract class BaseLazyFragment extends Fragment {

    protected ImmersionBar mImmersionBar;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initImmersionBar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 切换到这一页时重新应用它的状态栏样式
        if (isVisibleToUser && mImmersionBar != null) {
            initImmersionBar();
        }
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
    }

    protected abstract int setLayoutId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }
}
