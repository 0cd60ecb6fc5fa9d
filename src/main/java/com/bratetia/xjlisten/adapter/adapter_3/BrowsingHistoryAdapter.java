/*
 * Binds browsing history grouped by date: each row shows the play date as a title and a nested
 * ListView holding that date's play records. The nested list gets a new
 * BrowsingHistoryChildAdapter on every bind, so a recycled row never keeps the previous date's
 * records.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.bean.BrowsingHistoryBean;
import com.bratetia.xjlisten.utils.SimpleUtils;

import java.util.List;

public class BrowsingHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<BrowsingHistoryBean.ResultBean.UserPlayRecordsBean> list;

    public BrowsingHistoryAdapter(Context context, List<BrowsingHistoryBean.ResultBean.UserPlayRecordsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CoHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_browsing_history, null);
            holder = new CoHolder();
            holder.title = (TextView) view.findViewById(R.id.rTitle);
            holder.lv = (ListView) view.findViewById(R.id.rlv);
            view.setTag(holder);
        } else {
            holder = (CoHolder) view.getTag();
        }
        holder.title.setText(list.get(position).getPlayDate());
        // The child adapter is built with the application context rather than the adapter's own
        // context, plus the constant 6 and null.
        BrowsingHistoryChildAdapter adapter = new BrowsingHistoryChildAdapter(MyApplication.getContext(),
                list.get(position).getRecordList(), 6,null);
        holder.lv.setAdapter(adapter);
        // This is called after setAdapter so the height is worked out for the records just
        // attached to this row.
        SimpleUtils.setSelLvHeight(holder.lv);
        return view;
    }

    class CoHolder {
        TextView title;
        ListView lv;
    }
}
