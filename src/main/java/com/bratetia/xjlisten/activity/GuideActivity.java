/*
 * Shows the onboarding pages in a ViewPager, built by GuideAdapter from three bundled drawables
 * plus an optional "aImg" string passed in the launching intent.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.GuideAdapter;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    private ViewPager pager;
    /**
     * Passed to GuideAdapter in this order.
     */
    private int[] arry = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

    @Override
    public int bindLayout() {
        return R.layout.activity_guide;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        pager = (ViewPager) $(R.id.pager);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true)   //顶部状态栏字体黑色
                .init();
        //接收传递过来的自定义图片
        String aImg = getIntent().getStringExtra("aImg");
        GuideAdapter adapter = new GuideAdapter(this, arry, aImg);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void widgetClick(View v) {

    }
}
