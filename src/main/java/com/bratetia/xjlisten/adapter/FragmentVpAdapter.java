/*
 * Pages a ViewPager through a fixed list of book-list fragments, one page per fragment in list
 * order.
 */
package com.bratetia.xjlisten.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bratetia.xjlisten.fragment.BookLvFragment;

import java.util.ArrayList;

/**
 * 专栏分类页，切换专栏时整组页面重建
 */
public class FragmentVpAdapter extends FragmentStatePagerAdapter {
    /**
     * The fragments are returned exactly as given, one per page.
     */
    private ArrayList<BookLvFragment> flist;

    public FragmentVpAdapter(FragmentManager fm, ArrayList<BookLvFragment> flist) {
        super(fm);
        this.flist = flist;
    }

    @Override
    public Fragment getItem(int position) {
        return flist.get(position);
    }

    @Override
    public int getCount() {
        return flist.size();
    }
}
