/*
 * Fills a grid of mall items, each cell showing an image, a name and either the credit price or a
 * sold-out label. Cells are reused through a holder kept as the view's tag. Images load through
 * Glide and fall back to the default book drawable on failure.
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
import com.bratetia.xjlisten.mode.MarketBean;

import java.util.ArrayList;

/**
 * 积分商城商品
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MarketBean> list;

    public GridViewAdapter(Context context, ArrayList<MarketBean> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_videorecom, null);
            holder.img = view.findViewById(R.id.gbImg);
            holder.name = view.findViewById(R.id.gbTitle);
            // The price goes into the spDuration view of the item layout.
            holder.credits = view.findViewById(R.id.spDuration);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MarketBean bean = list.get(i);
        holder.name.setText(bean.getName());
        // Only a quantity of exactly zero shows "已兑完". Any other quantity, including a negative
        // one, shows the price, so 500 credits reads "500积分".
        holder.credits.setText(bean.getQuantity() == 0 ? "已兑完" : bean.getCredits() + "积分");
        Glide.with(MyApplication.getContext()).load(bean.getImg()).error(R.drawable.book_def).into(holder.img);
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name, credits;
    }
}
