/*
 * Feeds a ViewPager from a list of documentary fragments that the caller can replace wholesale
 * through setFragments. The old list's fragments are removed from the FragmentManager before the
 * new list is stored. Because getItemPosition returns POSITION_NONE for every object,
 * notifyDataSetChanged makes the pager discard all current pages and request them again through
 * getItem.
 */
package com.bratetia.xjlisten.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.bratetia.xjlisten.fragment.DocumentaryFragment;

import java.util.ArrayList;

public class DocumentaryAdapter extends FragmentStatePagerAdapter {
    private ArrayList<DocumentaryFragment> fragments;
    private FragmentManager fm;

    public DocumentaryAdapter(FragmentManager fm, ArrayList<DocumentaryFragment> fragments) {
        super(fm);
        this.fragments=fragments;
        this.fm = fm;
        this.notifyDataSetChanged();
    }
    //移除旧的Fragment后替换为新的列表
    public void setFragments(ArrayList<DocumentaryFragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            // Flushing the commit here makes the removals take effect at once, so stale fragment
            // instances are not still attached when the pager rebuilds.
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
