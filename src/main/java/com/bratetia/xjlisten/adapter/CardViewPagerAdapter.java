/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager through FragmentPagerAdapter,
 * with the page count and the page at each position taken straight from that list.
 */
package com.bratetia.xjlisten.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CardViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The pages are created by the caller; this adapter only indexes them.
     */
    ArrayList<Fragment> flist;

    public CardViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> lis) {
        super(fm);
        this.flist=lis;
    }

    @Override
    public int getCount() {
        return flist.size();
    }

    @Override
    public Fragment getItem(int position) {
        return flist.get(position);
    }
}
