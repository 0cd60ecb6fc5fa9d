/*
 * Binds BookListBean products into item_music_hot rows, each showing a cover, title, intro,
 * category, episode total and play count, and opens the product on tap through SimpleUtils.
 * getView inflates a row only when none is recycled, keeps its children in a BookHolder set as the
 * view's tag, and refills them from the bean at the position. Unlike the other product rows, the
 * duration slot always shows the episode total. jump does the same login check and productJump
 * call as CloumProAdapter, with this adapter's categoryId and clumId.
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

import java.text.MessageFormat;
import java.util.ArrayList;

public class MusicHotAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BookListBean> list;
    /**
     * Forwarded to productJump on a tap; not used for drawing.
     */
    private int categoryId;
    /**
     * Forwarded as the last argument of productJump on a tap.
     */
    private int clumId;

    public MusicHotAdapter(Context context, ArrayList<BookListBean> list, int categoryId, int clumId) {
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
        // Only a fresh row is inflated and searched; recycled rows return their holder through
        // getTag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_music_hot, null);
            holder = new BookHolder();

            holder.img = view.findViewById(R.id.bookImg);
            holder.title = view.findViewById(R.id.bookTitle);
            holder.intro = view.findViewById(R.id.bookIntro);
            holder.tag = view.findViewById(R.id.bookTag);
            holder.duration = view.findViewById(R.id.bookDuration);
            holder.bookVisitNum = view.findViewById(R.id.bookVisitNum);
            holder.imgGroup = view.findViewById(R.id.imgGroup);
            holder.toDetail = view.findViewById(R.id.toDetail);


            view.setTag(holder);
        } else {
            holder = (BookHolder) view.getTag();
        }

        // Read once and reused for every field below, instead of calling list.get(i) each time.
        BookListBean bookListBean = list.get(i);

        // Glide is tied to the application context, so the load does not follow the hosting
        // screen's lifecycle.
        Glide.with(MyApplication.getContext()).load(bookListBean.getMainPhoto()).into(holder.img);

        holder.title.setText(bookListBean.getProductTitle());
        holder.intro.setText(bookListBean.getProductInstr());


        holder.tag.setText(bookListBean.getCategoryName());

        // Always the episode total, whatever the audio or video flags. When resTotal is numeric,
        // MessageFormat applies locale number formatting, so 1200 can appear as 1,200 where plain
        // string concatenation would not group digits.
        holder.duration.setText(MessageFormat.format("共{0}集", bookListBean.getResTotal()));

        // Same MessageFormat number formatting; a visitNum of 12345 shows 12,345次播放 in an English
        // locale.
        holder.bookVisitNum.setText(MessageFormat.format("{0}次播放", bookListBean.getVisitNum()));
        // The shadow background is rebuilt on every bind with radius 20 and the bgColor resource.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);

        // Replaced per bind so a recycled row opens the product now at position i.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(list.get(i));
            }
        });


        return view;
    }

    /**
     * A logged-out user is sent to login and nothing opens. Otherwise jumpType reduces isSingular,
     * isMultiset and type to the int productJump takes, which gets the literal 2, the product id,
     * categoryId, an empty string and clumId.
     */
    private void jump(BookListBean bookListBean) {

        if (!SimpleUtils.checkLogin()) {
            SimpleUtils.toLogin();
            return;
        }

        int i = SimpleUtils.jumpType(bookListBean.getIsSingular(), bookListBean.getIsMultiset(), bookListBean.getType());

        SimpleUtils.productJump(context, 2, i, bookListBean.getProductId(), categoryId, "", clumId);


    }


    /**
     * Caches one row's child views so rebinding skips findViewById.
     */
    class BookHolder {
        RoundedImageView img;
        TextView title, intro, tag, duration, bookVisitNum;
        RelativeLayout imgGroup;
        LinearLayout toDetail;
    }
}
