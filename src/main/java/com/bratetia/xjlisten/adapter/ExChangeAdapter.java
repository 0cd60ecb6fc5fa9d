/*
 * Turns a list of credit-exchange records into list rows, reusing each inflated row through a
 * holder kept as the view's tag. Each row shows the item name, the credits spent plus any extra
 * cash, the record date and an image loaded by Glide. The status view of the row layout is hidden.
 * The adapter reads the list it was given by reference, so it sees whatever that list holds when
 * the list view next binds.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.ExChangeBean;

import java.util.ArrayList;

/**
 * 积分兑换记录
 */
public class ExChangeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ExChangeBean> list;

    public ExChangeAdapter(Context context, ArrayList<ExChangeBean> list) {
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
        // The position serves as the item id, so ids move when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dtcode_item, null);
            holder.title = view.findViewById(R.id.dtTitle);
            holder.desc = view.findViewById(R.id.dtDesc);
            holder.date = view.findViewById(R.id.dtDate);
            // Hidden once, when the row is first inflated; nothing here shows it again, so
            // recycled rows stay hidden.
            view.findViewById(R.id.dtStatus).setVisibility(View.GONE);
            holder.img = view.findViewById(R.id.dtImg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With credits 200 and cost 5 the description reads "200积分 + 5元"; with a cost of 0 or less
        // it is just "200积分".
        ExChangeBean bean = list.get(i);
        holder.title.setText(bean.getMarketName());
        // 积分，另付现金时加上金额
        holder.desc.setText(bean.getCredits() + "积分" + (bean.getCost() > 0 ? " + " + bean.getCost() + "元" : ""));
        holder.date.setText(bean.getCreateDate());
        // A failed image load shows the default book drawable instead.
        Glide.with(MyApplication.getContext()).load(bean.getImg()).error(R.drawable.book_def).into(holder.img);
        return view;
    }

    class ViewHolder {
        TextView title, desc, date;
        ImageView img;
    }
}
