/*
 * Shows a two-tab screen whose pages come from DownloadManagerAdapter, with a back button that
 * closes the activity. doBusiness sets a transparent status bar with dark icons and shows a toast
 * when there is no network, but still builds the tabs. It then binds the TabLayout to the
 * ViewPager so the tabs follow the adapter's title list.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.down.DownloadManagerAdapter;
import com.bratetia.xjlisten.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends BaseActivity {

    private ImageView back;
    private TabLayout tl;
    private ViewPager vp;
    private DownloadManagerAdapter downloadManagerAdapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_download;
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
        back = $(R.id.back);
        tl = $(R.id.tl);
        vp = $(R.id.vp);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        // The adapter gets the support fragment manager, so each tab page is a fragment. The title
        // list fixes page order: index 0 is "Downloaded" and index 1 is "Downloading".
        downloadManagerAdapter = new DownloadManagerAdapter(getSupportFragmentManager(), this);
        List<String> list = new ArrayList<>();
        list.add("已下载");
        list.add("下载中");
        downloadManagerAdapter.setData(list);
        // The adapter must already hold its titles before it is attached, because the tabs are
        // built from it on the next two lines.
        vp.setAdapter(downloadManagerAdapter);
        tl.setupWithViewPager(vp);
        tl.setTabsFromPagerAdapter(downloadManagerAdapter);
        // The indicator color is read from resources at setup time, so it applies to both tabs.
        tl.setSelectedTabIndicatorColor(getResources().getColor(R.color.mainColor));
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar setup made in doBusiness, pairing with its init call.
        ImmersionBar.with(this).destroy();
    }
}
