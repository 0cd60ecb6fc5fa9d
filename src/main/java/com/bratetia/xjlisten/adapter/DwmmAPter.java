/*
 * Serves pages from a fragment list supplied by the caller, in list order. The list is kept by
 * reference, so the page count follows its current size.
 */
package com.bratetia.xjlisten.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DwmmAPter extends FragmentPagerAdapter{
     ArrayList<Fragment> flist;
	public DwmmAPter(FragmentManager fm, ArrayList<Fragment> flist) {
		super(fm);
		this.flist=flist;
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
