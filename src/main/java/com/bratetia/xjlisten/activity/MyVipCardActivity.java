/*
 * Holds a two-page view of VIP cards. A ViewPager shows VipCardFragment1 and VipCardFragment2
 * through CardViewPagerAdapter, with two tabs drawn above it. changeBtn keeps the tab text
 * colours, the underline and the current page in step. Tapping a tab and swiping the pager both
 * lead to changeBtn, so the two always agree.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.CardViewPagerAdapter;
import com.bratetia.xjlisten.fragment.VipCardFragment1;
import com.bratetia.xjlisten.fragment.VipCardFragment2;
import com.bratetia.xjlisten.utils.NetUtils;

import java.util.ArrayList;

public class MyVipCardActivity extends BaseActivity {
    private ImageView back, leftline,rightline;
    private LinearLayout left, right;
    private TextView t1, t2, t3, t4;
    private ViewPager pager;
    private CardViewPagerAdapter adapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_myvipcard;
    }

    @Override
    public View bindView() {
        return null;
    }

    private VipCardFragment1 f1;
    private VipCardFragment2 f2;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        leftline = (ImageView) $(R.id.lineleft);
        rightline = (ImageView) $(R.id.rightline);
        left = (LinearLayout) $(R.id.lleft);
        right = (LinearLayout) $(R.id.lright);
        t1 = (TextView) $(R.id.leftt1);
        t2 = (TextView) $(R.id.leftt2);
        t3 = (TextView) $(R.id.rightt1);
        t4 = (TextView) $(R.id.rightt2);
        pager = (ViewPager) $(R.id.pager);
    }

    @Override
    public void setListener() {
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.lleft:
                changeBtn(0);
                break;
            case R.id.lright:
                changeBtn(1);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Position 0 gives the left labels t1 and t2 mainColor, shows the left underline and shows
     * page 0. Any other value does the same for the right labels and page 1. The hidden line is
     * set INVISIBLE, not GONE, so the header layout keeps its space. When a tab tap changes the
     * page, onPageSelected calls this again with the same position, and that second setCurrentItem
     * targets the page already shown.
     */
    private void changeBtn(int position) {
        if (position == 0){
            t1.setTextColor(getResources().getColor(R.color.mainColor));
            t2.setTextColor(getResources().getColor(R.color.mainColor));
            t3.setTextColor(getResources().getColor(R.color.txt_black));
            t4.setTextColor(getResources().getColor(R.color.txt_black));
            leftline.setVisibility(View.VISIBLE);
            rightline.setVisibility(View.INVISIBLE);
            pager.setCurrentItem(0);
        }else{
            t3.setTextColor(getResources().getColor(R.color.mainColor));
            t4.setTextColor(getResources().getColor(R.color.mainColor));
            t1.setTextColor(getResources().getColor(R.color.txt_black));
            t2.setTextColor(getResources().getColor(R.color.txt_black));
            leftline.setVisibility(View.INVISIBLE);
            rightline.setVisibility(View.VISIBLE);
            pager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        f1 = new VipCardFragment1();
        f2 = new VipCardFragment2();
        // The order of the list fixes page indices: f1 is page 0 under the left tab and f2 is page
        // 1 under the right tab, which matches the 0/1 values used by changeBtn.
        ArrayList<Fragment> flist = new ArrayList<>();
        flist.add(f1);
        flist.add(f2);
        adapter = new CardViewPagerAdapter(getSupportFragmentManager(), flist);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab styling through the same path as a tap.
                changeBtn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
