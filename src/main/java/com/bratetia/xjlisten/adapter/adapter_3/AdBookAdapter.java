/*
 * Binds a list of BookListBean items into list rows and opens a detail screen when a row's detail
 * area is tapped. Each row shows a cover, title, intro, category, a duration or episode count, a
 * type label and badge icons. getView reuses inflated rows through an AdHolder kept in the view
 * tag, so each bind must reset every view's visibility and image. Taps go through jump, which asks
 * for login first and then routes on the item's resource type, forwarding the type and bookListId
 * given to the constructor.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
import android.content.Intent;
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
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class AdBookAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BookListBean> list;
    /**
     * Neither value affects display; jump sends them as the type and categoryId extras to
     * AudioDetailActivity.
     */
    private int type,bookListId;

    public AdBookAdapter(Context context, ArrayList<BookListBean> list, int type, int bookListId) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.bookListId = bookListId;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        AdHolder holder = null;
        // A null view means there is no recycled row, so one is inflated and its children are
        // found once and cached in the holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ad_book, null);
            holder =new AdHolder();
            holder.img = (RoundedImageView) view.findViewById(R.id.bookImg);
            holder.title = (TextView) view.findViewById(R.id.bookTitle);
            holder.intro = (TextView) view.findViewById(R.id.bookIntro);
            holder.tag = (TextView) view.findViewById(R.id.bookTag);
            holder.duration = (TextView) view.findViewById(R.id.bookDuration);
            holder.bdImg = (ImageView) view.findViewById(R.id.bookBd);
            holder.newTag = (ImageView) view.findViewById(R.id.newTag);
            holder.imgGroup = (RelativeLayout) view.findViewById(R.id.imgGroup);
            holder.toDetail = (LinearLayout) view.findViewById(R.id.toDetail);
            holder.gbType = (TextView) view.findViewById(R.id.gbType);
            view.setTag(holder);
        } else {
            holder = (AdHolder) view.getTag();
        }
        //set值
        Glide.with(MyApplication.getContext())
                .load(list.get(position).getMainPhoto())
                .into(holder.img);
        holder.title.setText(list.get(position).getProductTitle());
        holder.intro.setText(list.get(position).getProductInstr());
        holder.tag.setText(list.get(position).getCategoryName());
        // The duration is written in layers, and each later match overwrites the last: plain
        // duration, then audio, then video, then episode count. For example, an item with isVideo
        // 1, resType 4, a nonzero isMultiset and resTotal 12 ends up showing 共12集.
        holder.duration.setText(list.get(position).getDuration());

        // This is reset to visible first because a recycled row may have hidden the badge for an
        // earlier item; the good-book check below hides it again when needed.
        holder.bdImg.setVisibility(View.VISIBLE);
        //判断是否是音频 是否是视频
        if (list.get(position).getIsAudio() == 1) {
            holder.duration.setText(list.get(position).getAudioDuration());
        }
        if (list.get(position).getIsVideo() == 1) {
            holder.duration.setText(list.get(position).getVideoDuration());
        }

        // Only resType 4 items show the episode total instead of a time, and any nonzero
        // isMultiset counts.
        if (list.get(position).getResType() == 4 && list.get(position).getIsMultiset() != 0) {
            holder.duration.setText("共" + list.get(position).getResTotal() + "集");
        }

        holder.gbType.setText(getGbType(list.get(position).getResType()));


        // Good-book types 1, 2 and 3 each pick a badge drawable; any other value hides the badge
        // with GONE, so it takes no space.
        if (list.get(position).getGoodBookType() == 1) {
            holder.bdImg.setImageResource(R.drawable.cgb_nb);
        } else if (list.get(position).getGoodBookType() == 2) {
            holder.bdImg.setImageResource(R.drawable.cgb_yb);
        } else if (list.get(position).getGoodBookType() == 3) {
            holder.bdImg.setImageResource(R.drawable.cgb_rw);
        } else {
            holder.bdImg.setVisibility(View.GONE);
        }

        // The tag starts hidden and later checks win. A recommended item gets the tj tag, a
        // resType 4 item replaces it with the jd tag, and shop id 192 makes it INVISIBLE while
        // keeping its space. So a recommended resType 4 item from shop 192 shows no tag.
        holder.newTag.setVisibility(View.GONE);
        if (list.get(position).getIsrecommend() == 1) {
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setImageResource(R.drawable.r_tag_tj);
        }
        if (list.get(position).getResType() == 4) {
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setImageResource(R.drawable.r_tag_jd);
            if (list.get(position).getShopId()==192) {
                holder.newTag.setVisibility(View.INVISIBLE);
            }
        }


        //给Item设置阴影
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));
        // The shadow is rebuilt and applied on every bind, with a white fill and the bgColor
        // resource as the shadow color.
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);

        // A new listener is set on each bind, so a recycled row opens the item now at this
        // position rather than the one it was first built for.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(list.get(position));
            }
        });

        return view;
    }

    /**
     * Users who are not logged in are only sent to login. Otherwise resType 1 and 4 both open
     * AudioDetailActivity with the product id, bookListId as categoryId, the adapter type and an
     * empty params string. resType 2 opens ShowSpActivity with just the id, and any other type
     * does nothing.
     */
    private void jump(BookListBean listBean){
        if (!SimpleUtils.checkLogin()){
            SimpleUtils.toLogin();
        }else {
            int resType = listBean.getResType();
            switch (resType) {
                case 1:
                    Intent intent = new Intent(context, AudioDetailActivity.class);
                    intent.putExtra("id", listBean.getProductId());
                    intent.putExtra("categoryId", bookListId);
                    intent.putExtra("type", type);
                    intent.putExtra("params", "");
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 2:
                    Intent spIntent = new Intent(context, ShowSpActivity.class);
                    spIntent.putExtra("id", listBean.getProductId());
                    spIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(spIntent);
                    break;
                case 4:
                    Intent jdIntent = new Intent(context, AudioDetailActivity.class);
                    jdIntent.putExtra("id", listBean.getProductId());
                    jdIntent.putExtra("categoryId",bookListId);
                    jdIntent.putExtra("type", type);
                    jdIntent.putExtra("params", "");
                    jdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(jdIntent);
                    break;
            }
        }
    }



    class AdHolder{
        RoundedImageView img;
        TextView title;
        TextView intro;
        TextView tag;
        TextView duration;
        ImageView bdImg;
        ImageView newTag;
        RelativeLayout imgGroup;
        LinearLayout toDetail;
        TextView gbType;
    }


    /**
     * resType 5, 4, 3 and 2 get their own labels; every other value, including 1 and unknown ones,
     * falls back to 音频.
     */
    private String getGbType(int resType) {
        if (resType == 5) {
            return "电子书";
        } else if (resType == 4) {
            return "精读";
        } else if (resType == 3) {
            return "文章";
        } else if (resType == 2) {
            return "视频";
        } else {
            return "音频";
        }
    }

}
