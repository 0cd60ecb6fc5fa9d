/*
 * Supplies the pages of the download manager pager. Each page is a new list fragment, told through
 * an argument whether to show finished or in-progress downloads. Page titles come from setData,
 * and the page count equals the number of titles. Each fragment reloads its list from the download
 * library's manager every time it resumes. The list therefore picks up downloads that finished or
 * started while the page was hidden.
 */
package com.bratetia.xjlisten.down;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetia.xjlisten.adapter.DownloadCompleteAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadManager;

/**
 * 下载管理的两页：第 0 页已下载，第 1 页下载中
 */
public class DownloadManagerAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();

    public DownloadManagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public void setData(List<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Position 0 shows finished downloads; every other position shows those still in progress.
        args.putBoolean("downloaded", position == 0);
        Fragment fragment = new DownloadListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public static class DownloadListFragment extends Fragment {

        private DownloadCompleteAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            RecyclerView rv = new RecyclerView(getActivity());
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Created along with the view and left empty until onResume fills it, since onResume
            // runs after onCreateView.
            adapter = new DownloadCompleteAdapter(getActivity());
            rv.setAdapter(adapter);
            return rv;
        }

        @Override
        public void onResume() {
            super.onResume();
            DownloadManager manager = DownloadService.getDownloadManager(getActivity());
            // Reads the flag that getItem placed in the arguments; fragment arguments survive when
            // the fragment is recreated.
            adapter.setData(getArguments().getBoolean("downloaded") ? manager.findAllDownloaded() : manager.findAllDownloading());
        }
    }
}
