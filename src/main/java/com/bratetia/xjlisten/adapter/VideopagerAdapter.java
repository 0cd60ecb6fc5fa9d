/*
 * Pages a list of VideoFragment through FragmentStatePagerAdapter. setFragments first removes all
 * old fragments from the manager and runs that removal at once, then swaps in the new list.
 * getItemPosition always returns POSITION_NONE, so on notifyDataSetChanged the pager drops and
 * recreates every page rather than keeping stale ones.
 */
package com.bratetia.xjlisten.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.bratetia.xjlisten.fragment.VideoFragment;

import java.util.ArrayList;

public class VideopagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<VideoFragment> fragments;
    private FragmentManager fm;
    public VideopagerAdapter(FragmentManager fm, ArrayList<VideoFragment> fragments){
        super(fm);
        this.fragments=fragments;
        this.fm=fm;
        notifyDataSetChanged();
    }
    public void setFragments(ArrayList<VideoFragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            // Forces the removals to complete now, before notifyDataSetChanged makes the pager ask
            // for the new fragments.
            fm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
