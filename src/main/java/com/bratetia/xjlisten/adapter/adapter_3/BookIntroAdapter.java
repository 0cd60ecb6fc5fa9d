/*
 * Binds BookListBean items into book intro rows and opens the product's detail screen on tap. Each
 * row has a cover, title, intro, category, duration or episode count, a good-book badge, a corner
 * tag and an award mark. Rows are reused via a BookHolder in the view tag, so each bind resets
 * visibility before deciding. Taps go through jump, which requires login and then hands the item's
 * singular, multiset and type values to SimpleUtils to pick the target, passing categoryId from
 * the constructor.
 */
package com.bratetia.xjlisten.adapter.adapter_3;

import android.content.Context;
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
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * 书本简介Adapter
 */
public class BookIntroAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BookListBean> list;
    /**
     * This is sent as the category id with every product jump from this list.
     */
    private int categoryId;

    public BookIntroAdapter(Context c, ArrayList<BookListBean> list, int cate) {
        context = c;
        this.list = list;
        categoryId = cate;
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
        BookHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_book_intro, null);
            holder = new BookHolder();
            holder.img = (RoundedImageView) view.findViewById(R.id.bookImg);
            holder.title = (TextView) view.findViewById(R.id.bookTitle);
            holder.intro = (TextView) view.findViewById(R.id.bookIntro);
            holder.tag = (TextView) view.findViewById(R.id.bookTag);
            holder.duration = (TextView) view.findViewById(R.id.bookDuration);
            holder.bdImg = (ImageView) view.findViewById(R.id.bookBd);
            holder.newTag = (ImageView) view.findViewById(R.id.newTag);
            holder.imgGroup = (RelativeLayout) view.findViewById(R.id.imgGroup);
            holder.toDetail = (LinearLayout) view.findViewById(R.id.toDetail);
            holder.isDt = (ImageView) view.findViewById(R.id.isDt);
            view.setTag(holder);
        } else {
            holder = (BookHolder) view.getTag();
        }
        //set值
        Glide.with(MyApplication.getContext())
                .load(list.get(i).getMainPhoto())
                .into(holder.img);
        holder.title.setText(list.get(i).getProductTitle());
        holder.intro.setText(list.get(i).getProductInstr());
        holder.tag.setText(list.get(i).getCategoryName());
        holder.duration.setText(list.get(i).getDuration());

        // It is made visible first so a badge hidden for an earlier item on a recycled row can
        // show again.
        holder.bdImg.setVisibility(View.VISIBLE);
        //判断是否是音频 是否是视频
        if (list.get(i).getIsAudio() == 1) {
            holder.duration.setText(list.get(i).getAudioDuration());
        }
        if (list.get(i).getIsVideo() == 1) {
            holder.duration.setText(list.get(i).getVideoDuration());
        }

        // The episode count replaces the duration only when isSingular is above 1 and isMultiset
        // is exactly 1. For example, resTotal 8 shows 共8集, overriding the audio or video duration
        // set above.
        if (list.get(i).getIsSingular() > 1 && list.get(i).getIsMultiset() == 1) {
            holder.duration.setText("共" + list.get(i).getResTotal() + "集");
        }
        if (list.get(i).getGoodBookType() == 1) {
            holder.bdImg.setImageResource(R.drawable.cgb_nb);
        } else if (list.get(i).getGoodBookType() == 2) {
            holder.bdImg.setImageResource(R.drawable.cgb_yb);
        } else if (list.get(i).getGoodBookType() == 3) {
            holder.bdImg.setImageResource(R.drawable.cgb_rw);
        } else {
            holder.bdImg.setVisibility(View.GONE);
        }

        // The tag checks run in order and later ones win. Row 0 gets the zx tag, a recommended
        // item gets tj, and isSingular above 1 gets jd, except for shop id 192, where the tag
        // becomes INVISIBLE. So a recommended item at row 0 shows tj, not zx.
        holder.newTag.setVisibility(View.GONE);
        if (i == 0) {
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setImageResource(R.drawable.r_tag_zx);
        }

        if (list.get(i).getIsrecommend() == 1) {
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setImageResource(R.drawable.r_tag_tj);
        }

        if (list.get(i).getIsSingular() > 1) {
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setImageResource(R.drawable.r_tag_jd);
            if (list.get(i).getShopId()==192) {
                holder.newTag.setVisibility(View.INVISIBLE);
            }
        }

        // The award mark is set both ways so a recycled row doesn't keep it from an earlier item.
        if (list.get(i).getIsAward() == 1) {
            holder.isDt.setVisibility(View.VISIBLE);
        }else {
            holder.isDt.setVisibility(View.GONE);
        }

        //给Item设置阴影
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);

        // The listener is reattached on each bind so it uses this row's current index i.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(list.get(i));
            }
        });
        return view;
    }

    /**
     * Without login, only the login screen opens. Otherwise SimpleUtils.jumpType turns isSingular,
     * isMultiset and type into a jump type. productJump then opens the detail with the constant 2,
     * that jump type, the product id, categoryId and an empty string.
     */
    private void jump(BookListBean listBean) {
        if (!SimpleUtils.checkLogin()) {
            SimpleUtils.toLogin();
        } else {

            int jdType = SimpleUtils.jumpType(listBean.getIsSingular(), listBean.getIsMultiset(), listBean.getType());

            SimpleUtils.productJump(context, 2, jdType, listBean.getProductId(), categoryId, "");
        }
    }

    class BookHolder {
        RoundedImageView img;
        TextView title;
        TextView intro;
        TextView tag;
        TextView duration;
        ImageView bdImg;
        ImageView newTag;
        ImageView isDt;
        RelativeLayout imgGroup;
        LinearLayout toDetail;
    }
}
