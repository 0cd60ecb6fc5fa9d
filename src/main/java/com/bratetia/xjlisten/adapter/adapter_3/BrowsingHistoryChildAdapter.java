/*
 * Binds play-history records into list rows that show a cover, name, progress and a kind label,
 * and opens a detail screen when a row's toDetail area is tapped. getView inflates
 * item_browsing_history_child only for a fresh row and caches its children in a BookHolder kept as
 * the view's tag. It then refills the row from the record at the given position. The record's type
 * (1, 2 or 9) picks both the label and secondary text shown and, on click, the screen that is
 * started. The constructor's type and params are forwarded only when a single audio item is
 * opened.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.JdDetailListActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.bean.BrowsingHistoryBean;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BrowsingHistoryChildAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read on every getCount and getView call, so it must be non-null for the adapter's whole
     * life.
     */
    private List<BrowsingHistoryBean.ResultBean.UserPlayRecordsBean.RecordListBean> list;
    /**
     * Not used for drawing; passed unchanged as the "type" extra to AudioDetailActivity.
     */
    private int type;
    /**
     * Passed unchanged as the "params" extra to AudioDetailActivity.
     */
    private String params;

    public BrowsingHistoryChildAdapter(Context context, List<BrowsingHistoryBean.ResultBean.UserPlayRecordsBean.RecordListBean> list, int type, String params) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.params = params;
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
        // The position doubles as the id, so an id follows the slot, not the record, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        BookHolder holder;
        // Only a fresh row is inflated and searched for its children; a recycled row brings its
        // BookHolder back through the tag set below.
        if (view == null) {
            // Inflated with no parent, so the item layout's root layout parameters are not applied
            // against the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_browsing_history_child, null);
            holder = new BookHolder();

            holder.img = view.findViewById(R.id.bookImg);
            holder.title = view.findViewById(R.id.bookTitle);
            holder.intro = view.findViewById(R.id.bookIntro);
            holder.bsType = view.findViewById(R.id.bsType);
            holder.duration = view.findViewById(R.id.bookDuration);
            holder.imgGroup = view.findViewById(R.id.imgGroup);
            holder.toDetail = view.findViewById(R.id.toDetail);


            view.setTag(holder);
        } else {
            holder = (BookHolder) view.getTag();
        }

        // Secondary text is the author for type 1, the video duration for 2 and the collection
        // count for 9; any other type leaves the label and intro showing what the recycled row
        // last held.
        switch (list.get(i).getType()) {
            case 1:
                holder.bsType.setText("听书");
                holder.intro.setText(list.get(i).getBookAuthor());

                break;
            case 2:
                holder.bsType.setText("视频");
                holder.intro.setText(list.get(i).getVideoDuration());
                break;
            case 9:
                holder.bsType.setText("音乐");
                holder.intro.setText(list.get(i).getCollectionNum());
                break;
        }

        // Glide is keyed to the application context, so the load follows the application's
        // lifecycle rather than the hosting screen's.
        Glide.with(MyApplication.getContext()).load(list.get(i).getMainPhoto()).into(holder.img);
        // The progress value fills the duration slot as given.
        holder.duration.setText(list.get(i).getProgress());
        holder.title.setText(list.get(i).getBookName());

        // The white background and shadow are built again on every bind, with radius 10 and the
        // bgColor resource as the shadow color.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(10)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);


        // The listener is replaced on every bind, so a recycled row opens the record at its
        // current position i, not the one it was first built for.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A logged-out user is sent to login, and no detail screen opens.
                if (!SimpleUtils.checkLogin()) {
                    SimpleUtils.toLogin();
                    return;
                }

                switch (list.get(i).getType()){

                    case 1:
                        // isMultiset 0 opens the single audio screen with blank categoryId and
                        // clumId extras; any other value opens JdDetailListActivity with only the
                        // product id.
                        if (list.get(i).getIsMultiset()==0){
                            Intent intent = new Intent(context, AudioDetailActivity.class);
                            intent.putExtra("id", list.get(i).getProductId());
                            intent.putExtra("categoryId", "");
                            intent.putExtra("type",type);
                            intent.putExtra("params",params);
                            intent.putExtra("clumId","");
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the
                            // adapter's context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, JdDetailListActivity.class);
                            intent.putExtra("id", list.get(i).getProductId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    case 2:
                        Intent intent1 = new Intent(context, ShowSpActivity.class);
                        intent1.putExtra("id", list.get(i).getProductId());
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                        break;
                    case 9:
                        // Started from the application context, which has no task of its own; the
                        // new-task flag below is what makes this start allowed.
                        Intent intent2 = new Intent(MyApplication.getContext(), MusicDetailActivity.class);
                        intent2.putExtra("id", list.get(i).getProductId());
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent2);
                        break;

                }


            }
        });


        return view;
    }


    /**
     * Caches a row's child views so rebinding a recycled row skips findViewById.
     */
    class BookHolder {
        RoundedImageView img;
        TextView title, intro, duration, bsType;
        RelativeLayout imgGroup;
        LinearLayout toDetail;
    }
}
