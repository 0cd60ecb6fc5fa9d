/*
 * Lists credit history entries as rows with a description, a date and the signed credit change,
 * reusing rows through a holder kept as the view's tag. It inflates the same row layout as the
 * promotion record list.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.IntegralBean;

import java.util.ArrayList;

/**
 * 积分明细
 */
public class IntegrlAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<IntegralBean> list;

    public IntegrlAdapter(Context context, ArrayList<IntegralBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.amount_lv_lyout, null);
            holder.title = view.findViewById(R.id.amount_title);
            holder.time = view.findViewById(R.id.amount_date);
            holder.amount = view.findViewById(R.id.amount_size);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Credits of 20 show "+20", and credits of -15 show "-15", since the minus sign comes from
        // the number itself. Zero shows "0" with no sign.
        IntegralBean bean = list.get(i);
        holder.title.setText(bean.getDes());
        holder.time.setText(bean.getCreateDate());
        // 获得的积分前加“+”
        holder.amount.setText((bean.getCredits() > 0 ? "+" : "") + bean.getCredits());
        return view;
    }

    class ViewHolder {
        TextView title, time, amount;
    }
}
