/*
 * Binds MusicRecomMode items into item_colum_music rows that show a cover, special name, track
 * count and play count, and opens MusicDetailActivity for a tapped row. getView inflates a row
 * only when none is recycled, keeps its children in a BookHolder set as the view's tag, and
 * refills them from the item at the position. Taps go through jump, which needs no login.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.mode.MusicRecomMode;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CloumMusicAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicRecomMode> list;
    private int categoryId;
    private int clumId;

    public CloumMusicAdapter(Context context, ArrayList<MusicRecomMode> list,int categoryId,int clumId) {
        this.context = context;
        this.list = list;
        this.categoryId = categoryId;
        this.clumId = clumId;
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
        BookHolder holder;
        if (view == null) {
            // Only a fresh row is inflated; recycled rows reuse the holder stored through setTag.
            view = LayoutInflater.from(context).inflate(R.layout.item_colum_music, null);
            holder = new BookHolder();

            holder.img = view.findViewById(R.id.img_cover);
            holder.title = view.findViewById(R.id.tv_title);
            holder.num = view.findViewById(R.id.tv_num);
            holder.visitNum = view.findViewById(R.id.tv_visitNum);
            holder.imgGroup = view.findViewById(R.id.imgGroup);
            holder.toDetail = view.findViewById(R.id.toDetail);


            view.setTag(holder);
        } else {
            holder = (BookHolder) view.getTag();
        }

        // Loaded with the application context, so the request is not tied to the hosting screen's
        // lifecycle.
        Glide.with(MyApplication.getContext()).load(list.get(i).getMainPhoto()).into(holder.img);

        holder.title.setText(list.get(i).getSpecialName());
        // The track count sits between fixed prefix and suffix text; a collectionNum of 12 shows
        // 共12首.
        holder.num.setText("共"+list.get(i).getCollectionNum()+"首");
        // The visit count gets a fixed suffix; a visitNum of 300 shows 300次播放.
        holder.visitNum.setText(list.get(i).getVisitNum()+"次播放");



        // Rebound each time so a recycled row jumps to the item now at position i.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(list.get(i));
            }
        });


        return view;
    }

    /**
     * Sends the item's id, not a product id, as the only extra, and starts from the application
     * context, so FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void jump(MusicRecomMode bookListBean) {

        Intent intent = new Intent(MyApplication.getContext(), MusicDetailActivity.class);
        intent.putExtra("id", bookListBean.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);

    }


    /**
     * Holds the looked-up child views of one row so they are found once per inflation.
     */
    class BookHolder {
        RoundedImageView img;
        TextView title,num,visitNum;
        RelativeLayout imgGroup;
        LinearLayout toDetail;
    }
}
