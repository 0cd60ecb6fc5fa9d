/*
 * Binds bookshelf items into rows with a cover, a name and play-progress text, and opens a detail
 * screen for the item on tap. Rows are reused through a BookShelfHolder in the view tag.
 * progressDefaultColors keeps the progress text's layout color, so a recycled row can be reset
 * after showing the highlight used for unplayed items. toJump picks the target screen from the
 * product type and the multiset flag.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.JdDetailListActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.mode.BookShlfMode;

import java.util.List;

public class BookShelfAdapter extends BaseAdapter {
    private Context context;
    private List<BookShlfMode> list;
    /**
     * These are the progress view's text colors as inflated. They are captured once from the first
     * new row, before any color is set, and stay null until a row has been inflated.
     */
    private ColorStateList progressDefaultColors;

    public BookShelfAdapter(Context context, List<BookShlfMode> list) {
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        BookShelfHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_bs, null);
            holder = new BookShelfHolder();
            holder.imgGroup = (RelativeLayout) view.findViewById(R.id.imgGroup);
            holder.img = (ImageView) view.findViewById(R.id.bookImg);
            holder.title = (TextView) view.findViewById(R.id.bookTitle);
            holder.toDetail = (LinearLayout) view.findViewById(R.id.toDetail);
            holder.bookProgress = (TextView) view.findViewById(R.id.bookProgress);
            // Only the first inflated row supplies the default, and every later row shares it
            // because all rows come from the same layout.
            if (progressDefaultColors == null) {
                progressDefaultColors = holder.bookProgress.getTextColors();
            }
            view.setTag(holder);
        } else {
            holder = (BookShelfHolder) view.getTag();
        }
        //赋值
        holder.title.setText(list.get(i).getName());
        Glide.with(MyApplication.getContext())
                .load(list.get(i).getBookPhoto())
                .into(holder.img);
        holder.bookProgress.setText(list.get(i).getProgress());
        // The progress text 未播 gets mainColor. Any other text gets the saved default back; without
        // this, a recycled row would keep the highlight.
        if (list.get(i).getProgress().equals("未播")){
            holder.bookProgress.setTextColor(context.getResources().getColor(R.color.mainColor));
        } else if (progressDefaultColors != null) {
            holder.bookProgress.setTextColor(progressDefaultColors);
        }
        //给Item设置阴影
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);

        // This is set on every bind so the tap opens the item now at index i.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toJump(list.get(i));
            }
        });
        return view;
    }

    /**
     * Product type 9 opens MusicDetailActivity, started from the application context. Other
     * products open JdDetailListActivity when isMultiset is 1 and AudioDetailActivity otherwise.
     * Each passes only the product id and uses FLAG_ACTIVITY_NEW_TASK, which is needed when
     * starting from a non-Activity context.
     */
    private void toJump(BookShlfMode mode){
        if (mode.getProductType()==9){
            Intent intent = new Intent(MyApplication.getContext(), MusicDetailActivity.class);
            intent.putExtra("id", mode.getProductId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }else {
            if (mode.getIsMultiset() == 1) {
                Intent intent = new Intent(context, JdDetailListActivity.class);
                intent.putExtra("id", mode.getProductId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, AudioDetailActivity.class);
                intent.putExtra("id", mode.getProductId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }


    }
}
