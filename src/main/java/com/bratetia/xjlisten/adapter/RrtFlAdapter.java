/*
 * Lists a shop's category names. Tapping one opens MyColumActivity with the shop id, name and
 * picture, an isTz flag of 1, and the tapped category's id. The shop fields are fixed at
 * construction and shared by every row. Rows reuse an RrtHolder kept in the view tag.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.MyColumActivity;
import com.bratetia.xjlisten.mode.CategoryMode;

import java.util.ArrayList;

public class RrtFlAdapter extends BaseAdapter {
    int shopId;
    String shopName,shopImg;
    private ArrayList<CategoryMode> list;
    private Context context;

    public RrtFlAdapter(Context context, ArrayList<CategoryMode> list,int shopId,String shopName,String shopImg) {
        this.context = context;
        this.list = list;
        this.shopId=shopId;
        this.shopName=shopName;
        this.shopImg=shopImg;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final RrtHolder holder;
        if(view==null){
            holder=new RrtHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_rrtfl,null);
            holder.tx=view.findViewById(R.id.fltx);
            view.setTag(holder);
        }else {
            holder=(RrtHolder)view.getTag();
        }
        holder.tx.setText(list.get(i).getCategoryName());
        // The listener is set again on every bind, so a recycled row opens the category at its
        // current position i.
        holder.tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, MyColumActivity.class);
                intent.putExtra("shopId",shopId);
                intent.putExtra("shopName",shopName);
                intent.putExtra("picture",shopImg);
                intent.putExtra("isTz",1);
                // The category id is sent as a String through concatenation, so the receiving
                // screen must read it as a string extra rather than an int.
                intent.putExtra("cId",list.get(i).getCategoriesId()+"");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the adapter's context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }

    class RrtHolder{
        TextView tx;
    }
}
