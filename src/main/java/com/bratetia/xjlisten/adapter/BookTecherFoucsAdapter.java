/*
 * Backs a ListView of recommended BookTopBean items. Each row shows the shop name, a Glide-loaded
 * picture and a topLL section that is hidden when the bean's tag is 1. Rows are recycled through a
 * MyHolder kept in the view's tag.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.BookTopBean;

import java.util.List;

/**
 * 图书推荐Adapter
 */
public class BookTecherFoucsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is used directly and is never copied.
     */
    private List<BookTopBean> blist;

    public  BookTecherFoucsAdapter(Context c, List<BookTopBean> list){
        this.context=c;this.blist=list;
    }

    @Override
    public int getCount() {
        return blist.size();
    }

    @Override
    public Object getItem(int position) {
        return blist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolder holder;
        // Views are looked up only when the row is first inflated; recycled rows reuse the cached
        // holder.
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_booktop,null);
            holder=new MyHolder();
            holder.name=view.findViewById(R.id.ItemTopName);
            holder.img=view.findViewById(R.id.ItemTopImg);
            holder.ll=view.findViewById(R.id.topLL);
            view.setTag(holder);
        }else {
            holder= (MyHolder) view.getTag();
        }
        holder.name.setText(blist.get(i).getShopName());
        // When the picture fails to load, Glide shows head_defeaut instead.
        Glide.with(context).load(blist.get(i).getPicture()).error(R.drawable.head_defeaut).into(holder.img);
        // Both branches set visibility because a recycled row keeps whatever state the previous
        // item left. A tag of 1 hides topLL, and any other value shows it.
        if(blist.get(i).getTag()==1){
            holder.ll.setVisibility(View.GONE);
        }else {
            holder.ll.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class MyHolder{
        TextView name;
        ImageView img;
        LinearLayout ll;
    }
}
