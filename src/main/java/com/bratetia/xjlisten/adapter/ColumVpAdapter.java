/*
 * Supplies a ViewPager with a caller-owned list of column fragments and lets the whole list be
 * swapped at runtime. setFragments first removes the old fragments from the FragmentManager and
 * then installs the new list. Because getItemPosition answers POSITION_NONE, the pager drops every
 * page it holds and rebuilds each one from the new list.
 */
package com.bratetia.xjlisten.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.bratetia.xjlisten.fragment.ColumBookFragment;

import java.util.ArrayList;

/***
 * 切换专栏适配器
 * */
public class ColumVpAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ColumBookFragment> fragments;
    private FragmentManager fm;

    public ColumVpAdapter(FragmentManager fm, ArrayList<ColumBookFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fm = fm;
        this.notifyDataSetChanged();
    }

    /**
     * Runs the removal synchronously with executePendingTransactions so the old fragments are gone
     * before notifyDataSetChanged asks for new pages.
     */
    public void setFragments(ArrayList<ColumBookFragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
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
        //这是ViewPager适配器的特点,这个方法用来告诉ViewPager适配器的数据集合发生了变化,
        //这样ViewPager适配器会重新设置数据
        return POSITION_NONE;
    }
}
