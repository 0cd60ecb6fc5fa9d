/*
 * Binds BookListBean products into item_book_intro rows and hands taps to SimpleUtils, which opens
 * the matching product screen. getView inflates a row only when none is recycled, caches its
 * children in a BookHolder held as the view's tag, and refills text, cover and shadow on each
 * call. A chain of overwrites picks one duration value per row. jump checks login, has
 * SimpleUtils.jumpType reduce three item flags to one int, and forwards it with this adapter's
 * categoryId and clumId to productJump.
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

public class CloumProAdapter extends BaseAdapter {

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

    public CloumProAdapter(Context context, ArrayList<BookListBean> list,int categoryId,int clumId) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_book_intro, null);
            holder = new BookHolder();

            holder.img = view.findViewById(R.id.bookImg);
            holder.title = view.findViewById(R.id.bookTitle);
            holder.intro = view.findViewById(R.id.bookIntro);
            holder.tag = view.findViewById(R.id.bookTag);
            holder.duration = view.findViewById(R.id.bookDuration);
            holder.bdImg = view.findViewById(R.id.bookVisitNum);
            holder.imgGroup = view.findViewById(R.id.imgGroup);
            holder.toDetail = view.findViewById(R.id.toDetail);


            view.setTag(holder);
        } else {
            holder = (BookHolder) view.getTag();
        }

        // Glide uses the application context, so the load is not bound to the hosting screen.
        Glide.with(MyApplication.getContext()).load(list.get(i).getMainPhoto()).into(holder.img);

        holder.title.setText(list.get(i).getProductTitle());
        holder.intro.setText(list.get(i).getProductInstr());


        holder.tag.setText(list.get(i).getCategoryName());

        // The duration slot is overwritten in order: generic duration, audio duration if isAudio
        // is 1, video duration if isVideo is 1, then an episode total if isSingular is above 1 and
        // isMultiset is 1; the last rule that matches wins.
        holder.duration.setText(list.get(i).getDuration());

        // The visit count with a fixed suffix; a visitNum of 50 shows 50次播放.
        holder.bdImg.setText(list.get(i).getVisitNum() + "次播放");

        if (list.get(i).getIsAudio() == 1) {
            holder.duration.setText(list.get(i).getAudioDuration());
        }

        if (list.get(i).getIsVideo() == 1) {
            holder.duration.setText(list.get(i).getVideoDuration());
        }

        // Example: isVideo 1, isSingular 3, isMultiset 1 and resTotal 20 end as 共20集, replacing
        // the video duration set just before.
        if (list.get(i).getIsSingular() > 1 && list.get(i).getIsMultiset()==1) {
            holder.duration.setText("共" + list.get(i).getResTotal() + "集");
        }

        // The shadow background is rebuilt on every bind with radius 20, larger than the 10 used
        // in the home and history rows.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);

        // Replaced per bind so the recycled row acts on the product now at position i.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(list.get(i));
            }
        });


        return view;
    }

    /**
     * A logged-out user is sent to login and nothing opens. Otherwise jumpType folds isSingular,
     * isMultiset and type into the int productJump takes as its third argument. The literal 2, the
     * product id, categoryId, an empty string and clumId go along with it.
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
     * Caches one row's child views; bdImg here is the TextView found by bookVisitNum.
     */
    class BookHolder {
        RoundedImageView img;
        TextView title, intro, tag, duration, bdImg;
        RelativeLayout imgGroup;
        LinearLayout toDetail;
    }
}
