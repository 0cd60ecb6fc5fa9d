/*
 * Feeds a list view with BookListBean rows, showing each item's cover, title, intro, category,
 * duration and play count inside a white shadowed card, and opens the item when its toDetail area
 * is tapped. getView builds an AdHolder only for new rows and stores it as the view tag, so
 * recycled rows reuse their looked-up views. A tap goes through jump, which checks login first,
 * then reduces the item's flags to one product type and passes it to SimpleUtils.productJump
 * together with the constructor's type and bookListId.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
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
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ProductLikeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference rather than copied, so getCount, getItem and getView all see later changes
     * the caller makes to this list.
     */
    private ArrayList<BookListBean> list;

    /**
     * Never branched on here; it is passed unchanged as productJump's second argument on every
     * tap.
     */
    private int type;

    /**
     * Forwarded unchanged to productJump alongside the tapped item's productId.
     */
    private int bookListId;

    public ProductLikeAdapter(Context context, ArrayList<BookListBean> list, int type, int bookListId) {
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
        // The row position doubles as the id, so an item's id shifts whenever rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AdHolder holder = null;
        // Views are inflated and found only when no recycled row is offered; the holder set as the
        // tag is read back in the else branch, saving repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_intro, null);
            holder = new AdHolder();
            holder.img = convertView.findViewById(R.id.bookImg);
            holder.title = convertView.findViewById(R.id.bookTitle);
            holder.intro = convertView.findViewById(R.id.bookIntro);
            holder.tag = convertView.findViewById(R.id.bookTag);
            holder.duration = convertView.findViewById(R.id.bookDuration);
            holder.bdImg = convertView.findViewById(R.id.bookVisitNum);
            holder.imgGroup = convertView.findViewById(R.id.imgGroup);
            holder.toDetail = convertView.findViewById(R.id.toDetail);
            convertView.setTag(holder);
        } else {
            holder = (AdHolder) convertView.getTag();
        }

        Glide.with(MyApplication.getContext()).load(list.get(position).getMainPhoto()).into(holder.img);

        holder.title.setText(list.get(position).getProductTitle());

        holder.intro.setText(list.get(position).getProductInstr());
        holder.tag.setText(list.get(position).getCategoryName());
        // Duration is written up to three times in a fixed order, so the last matching flag wins:
        // isAudio 1 and isVideo 1 show the video duration, and both 0 leave the plain duration.
        holder.duration.setText(list.get(position).getDuration());
        // The play count is followed by a fixed suffix, so a visitNum of 120 shows as "120次播放".
        holder.bdImg.setText(list.get(position).getVisitNum() + "次播放");
        if (list.get(position).getIsAudio()==1) {
            holder.duration.setText(list.get(position).getAudioDuration());
        }
        if (list.get(position).getIsVideo()==1) {
            holder.duration.setText(list.get(position).getVideoDuration());
        }

        // A new shadow config is built and applied on every bind, recycled rows included.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)//设置背景色
                .setShadowRadius(20)//设置阴影半径
                .setShadowColor(context.getResources().getColor(R.color.bgColor));//设置阴影颜色
        //通过工具类进行设置
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);

        // A fresh listener replaces the one left from the row's previous position; the final
        // position makes a tap open the item bound most recently.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(list.get(position));
            }
        });

        return convertView;
    }

    /**
     * Logged-out users are sent to login and the jump stops there; otherwise the singular,
     * multiset and type values become one product type, and productId plus an empty last argument
     * go to productJump.
     */
    private void jump(BookListBean playListBean) {
        if (!SimpleUtils.checkLogin()) {
            SimpleUtils.toLogin();
            return;
        }
        int productType = SimpleUtils.jumpType(playListBean.getIsSingular(), playListBean.getIsMultiset(), playListBean.getType());

        SimpleUtils.productJump(context, type, productType, playListBean.getProductId(), bookListId, "");

    }

    /**
     * Stored as the row view's tag so that a recycled row skips the view lookups.
     */
    class AdHolder {
        RoundedImageView img;//图片
        TextView title;//标题
        TextView intro;//介绍
        TextView tag;//标签
        TextView duration;//时长
        TextView bdImg;//播放
        RelativeLayout imgGroup;

        LinearLayout toDetail;
    }
}
