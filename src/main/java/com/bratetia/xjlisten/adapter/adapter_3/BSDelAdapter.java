/*
 * Binds bookshelf items into rows for a selection screen. Each row shows a cover, a name, a
 * good-book badge, a recommend tag, a product-type label and a selection icon. The selection icon
 * is read from each item's isSelect flag on every bind, so after an item's selection changes,
 * refreshing the adapter redraws it. Rows are reused through a DelHolder in the view tag, so each
 * view's state is set again on every bind.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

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
import com.bratetia.xjlisten.mode.BookShlfMode;

import java.util.List;

public class BSDelAdapter extends BaseAdapter {
    private Context context;
    private List<BookShlfMode> list;



    public BSDelAdapter(Context context, List<BookShlfMode>list) {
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        DelHolder holder = null;
        // A null convertView means a new row must be inflated; its children are looked up once and
        // cached in the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_del_bs, null);
            holder = new DelHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.bookImg);
            holder.imgTag = (ImageView) convertView.findViewById(R.id.newTag);//推荐
            holder.title = (TextView) convertView.findViewById(R.id.bookTitle);
            holder.typeTag = (ImageView) convertView.findViewById(R.id.typeTag);//好书tag
            holder.bsType = (TextView) convertView.findViewById(R.id.bsType);//类型
            holder.bsDel = (ImageView) convertView.findViewById(R.id.bsDel);//选择tag
            convertView.setTag(holder);
        } else {
            holder = (DelHolder) convertView.getTag();
        }
        //赋值
        holder.title.setText(list.get(position).getName());
        Glide.with(MyApplication.getContext())
                .load(list.get(position).getBookPhoto())
                .into(holder.img);

        // The badge is made visible before the check. Unknown good-book types make it INVISIBLE,
        // so it keeps its space, unlike the GONE used for the tags below.
        holder.typeTag.setVisibility(View.VISIBLE);
        if (list.get(position).getGoodBookType() == 1) {
            holder.typeTag.setImageResource(R.drawable.cgb_nb);
        } else if (list.get(position).getGoodBookType() == 2) {
            holder.typeTag.setImageResource(R.drawable.cgb_yb);
        } else if (list.get(position).getGoodBookType() == 3) {
            holder.typeTag.setImageResource(R.drawable.cgb_rw);
        } else {
            holder.typeTag.setVisibility(View.INVISIBLE);
        }

        // Any nonzero isrecommend value shows the recommend tag.
        if (list.get(position).getIsrecommend()==0){
            holder.imgTag.setVisibility(View.GONE);
        }else {
            holder.imgTag.setVisibility(View.VISIBLE);
        }

        // Product type 2 shows 电子书 and type 3 shows 课程; other types hide the label entirely.
        if (list.get(position).getProductType()==2){
            holder.bsType.setVisibility(View.VISIBLE);
            holder.bsType.setText("电子书");
        }else if (list.get(position).getProductType()==3){
            holder.bsType.setVisibility(View.VISIBLE);
            holder.bsType.setText("课程");
        }else {
            holder.bsType.setVisibility(View.GONE);
        }


        // bs_sel marks a selected row and bs_n an unselected one.
        if (list.get(position).isSelect()){
            holder.bsDel.setImageResource(R.drawable.bs_sel);
        }else {
            holder.bsDel.setImageResource(R.drawable.bs_n);
        }


        return convertView;
    }

    class DelHolder {
        ImageView img;
        ImageView imgTag;
        TextView title;
        ImageView typeTag;
        TextView bsType;
        ImageView bsDel;
    }

}
