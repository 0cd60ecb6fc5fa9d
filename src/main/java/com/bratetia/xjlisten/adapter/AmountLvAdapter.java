/*
 * Adapts a list of UserPurses records to ListView rows that show a description, a date and an
 * amount. getView inflates amount_lv_lyout once for each recycled row and caches its three
 * TextViews in a ViewHolder stored as the view's tag.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.UserPurses;

import java.util.ArrayList;

public class AmountLvAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserPurses> list;

    public AmountLvAdapter(Context context, ArrayList<UserPurses> list){
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        // The list passed to the constructor is used directly, so changes to it appear after
        // notifyDataSetChanged.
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
        // A new row is inflated only when no recycled view is given; otherwise the cached holder
        // is reused.
        if (view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.amount_lv_lyout,null);
            holder.title=view.findViewById(R.id.amount_title);
            holder.time =view.findViewById(R.id.amount_date);
            holder.amount=view.findViewById(R.id.amount_size);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        holder.title.setText(list.get(i).getDes());
        // Only the first ten characters of createDate are shown, so the string must be at least
        // ten characters long.
        holder.time.setText(list.get(i).getCreateDate().substring(0,10));
        // Concatenating with an empty string turns the money value into its default text form.
        holder.amount.setText(""+list.get(i).getMoney());

        return view;
    }
    class ViewHolder{
        TextView title,time,amount;
    }
}
