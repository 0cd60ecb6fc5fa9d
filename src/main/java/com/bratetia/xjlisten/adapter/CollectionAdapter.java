/*
 * Shows the user's collected items in a ListView and lets each row delete its item after
 * confirmation. getView picks the cover, title form, type icon and tag text from the item's
 * collection type. The delete button opens a dialog whose confirm button calls
 * NetUtils.deletCollectionItem, removes the item from the shared list and refreshes the list. The
 * dialog field holds whichever dialog was created most recently and is shared by every row.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.CollectionBean;
import com.bratetia.xjlisten.utils.NetUtils;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CollectionBean> clsit;
    /**
     * This is assigned just before show(), so the dismiss calls in the dialog's buttons always
     * find it set by the time a button can be tapped.
     */
    private AlertDialog dialog;

    public CollectionAdapter(Context c, ArrayList<CollectionBean> list){
        this.context=c;
        this.clsit=list;
    }
    @Override
    public int getCount() {
        return clsit.size();
    }

    @Override
    public Object getItem(int i) {
        return clsit.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The six views are looked up only on first inflation; recycled rows reuse the holder from
        // the tag.
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.list_col_layout,null);
            holder=new ViewHolder();
            holder.img=view.findViewById(R.id.coImg);
            holder.title=view.findViewById(R.id.coTitle);
            holder.intro =view.findViewById(R.id.coIntro);
            holder.deleteCol=view.findViewById(R.id.deletCol);
            holder.typeImg=view.findViewById(R.id.typeImg);
            holder.textTag=view.findViewById(R.id.textTag);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        // Type 5 always shows the bundled gas_def_img; every other type loads its image URL, with
        // book_def shown on error.
        if (clsit.get(i).getColletionType()==5){
            holder.img.setImageResource(R.drawable.gas_def_img);
        }else {
            Glide.with(context).load(clsit.get(i).getSomethingImg()).error(R.drawable.book_def).into(holder.img);
        }
        // The icon is made visible before the switch, because a recycled row may have hidden it.
        // Each case then hides it or sets its image.
        holder.typeImg.setVisibility(View.VISIBLE);
        // For types 2, 3, 4 and 6, titles longer than ten characters are cut to their first eight
        // plus "...". A 12-character title shows 8 characters and the ellipsis, while a
        // 10-character title is shown whole.
        switch (clsit.get(i).getColletionType()){
            case 1:
                //title 完整展示  不显示类型图标
                holder.typeImg.setVisibility(View.GONE);
                holder.textTag.setText("");
                holder.title.setText(clsit.get(i).getSomethingTitle());
                break;
            case 5:
                //title 完整展示  img： 默认
                holder.typeImg.setVisibility(View.GONE);
                holder.textTag.setText("");
                holder.title.setText(clsit.get(i).getSomethingTitle());
                break;
            case 6:
                //电子书籍  title 8字展示  img：Url
                if (clsit.get(i).getSomethingTitle().length()>10){
                    holder.title.setText(clsit.get(i).getSomethingTitle().substring(0,8)+"...");
                }else{
                    holder.title.setText(clsit.get(i).getSomethingTitle());
                }
                holder.typeImg.setVisibility(View.GONE);
                holder.textTag.setText("（电子书）");
                break;
            case 8:
                //课程  title 完整展示  img：Url
                holder.title.setText(clsit.get(i).getSomethingTitle());
                holder.typeImg.setVisibility(View.GONE);
                holder.textTag.setText("（课程）");
                break;
            case 2:
                //文章 title 8字展示…   img：Url
                if (clsit.get(i).getSomethingTitle().length()>10){
                    holder.title.setText(clsit.get(i).getSomethingTitle().substring(0,8)+"...");
                }else{
                    holder.title.setText(clsit.get(i).getSomethingTitle());
                }
                holder.typeImg.setImageResource(R.drawable.wz_s);
                holder.textTag.setText("（文章）");
                break;
            case 3:
                //音频 title 8字展示…   img：Url
                if (clsit.get(i).getSomethingTitle().length()>10){
                    holder.title.setText(clsit.get(i).getSomethingTitle().substring(0,8)+"...");
                }else{
                    holder.title.setText(clsit.get(i).getSomethingTitle());
                }
                holder.typeImg.setImageResource(R.drawable.yp_s);
                holder.textTag.setText("（音频）");
                break;
            case 4:
                //视频 title 8字展示…   img：Url

                if (clsit.get(i).getSomethingTitle().length()>10){
                    holder.title.setText(clsit.get(i).getSomethingTitle().substring(0,8)+"...");
                }else{
                    holder.title.setText(clsit.get(i).getSomethingTitle());
                }
                holder.typeImg.setImageResource(R.drawable.sp_s);
                holder.textTag.setText("（视频）");
                break;
             // An unknown type leaves the title, tag and icon image as the recycled view had them.
             default:
                 break;

        }

        // A null intro shows the "暂无简介" placeholder instead.
        if (clsit.get(i).getContent()!=null){
            holder.intro.setText(clsit.get(i).getContent());
        }else {
            holder.intro.setText("暂无简介");
        }

        // Each bind sets a new listener, replacing the one the recycled row held for an earlier
        // item.
        holder.deleteCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_del_layout,null);
                builder.setView(viewDialog);
                Button quxiao =viewDialog.findViewById(R.id.quxiao);
                Button queding=viewDialog.findViewById(R.id.queding);
                TextView testContent=viewDialog.findViewById(R.id.popTitle);
                testContent.setText("是否取消收藏");
                quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the dialog and changes nothing.
                        dialog.dismiss();
                    }
                });
                queding.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The server delete is requested first, and then the item at the position
                        // captured when the row was bound is removed locally and the list is
                        // redrawn.
                        NetUtils.deletCollectionItem(clsit.get(i).getCollectionId(),context);
                        clsit.remove(i);
                        notifyDataSetChanged();
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
        });
        return view;
    }
    class ViewHolder{
        public ImageView img;
        public TextView title;
        public TextView intro;
        public TextView deleteCol;
        public ImageView typeImg;
        public TextView textTag;
    }
}
