/*
 * Supplies category names for a popup list, one text row per category. A row is marked selected
 * when its category's tag is nonzero. Rows reuse a GrideHolder kept in the view tag, and each bind
 * reads the caller's list directly. The adapter itself handles no clicks.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.CategoryMode;

import java.util.ArrayList;

public class PopTwoAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<CategoryMode> clist;

    public PopTwoAdapter(Context context, ArrayList<CategoryMode> clist) {
        this.context = context;
        this.clist = clist;
    }

    @Override
    public int getCount() {
        return clist.size();
    }

    @Override
    public Object getItem(int i) {
        return clist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GrideHolder holder;
        if(view==null){
            holder=new GrideHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_poptwo,null);
            holder.tx=view.findViewById(R.id.twoTx);
            view.setTag(holder);
        }else {
            holder=(GrideHolder) view.getTag();
        }
        holder.tx.setText(clist.get(i).getCategoryName());
        // The selected state lets the layout's state-based styling show the choice. A tag of 0
        // gives unselected, and 1 or any other nonzero value gives selected. Both branches set the
        // state explicitly, so a recycled row never keeps the previous row's state.
        if(clist.get(i).getTag()==0){
            holder.tx.setSelected(false);
        }else {
            holder.tx.setSelected(true);
        }
        return view;
    }

    class GrideHolder{
        TextView tx;
    }

}
