/*
 * Binds BookListBean products into layout_product rows for a home list. Each row shows a cover,
 * title, intro, category, duration, a media-kind icon, a ranking badge, a corner tag and an isDt
 * indicator. getView inflates a row only when none is recycled, caches its children in a
 * BookHolder kept as the tag, then sets every visibility outright on each bind, because a recycled
 * row still carries the last item's state. A tap checks login, gets a jump kind from
 * SimpleUtils.jumpType and passes it to productJump with the constructor's type and params.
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

import java.util.List;

public class HomeProductAdapter extends BaseAdapter {
    private Context context;
    private List<BookListBean> list;
    /**
     * Not used for drawing; forwarded as the second argument of productJump on a tap.
     */
    private int type;
    /**
     * Forwarded as the last argument of productJump on a tap.
     */
    private String params;

    public HomeProductAdapter(Context context, List<BookListBean> list, int type, String params) {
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        BookHolder holder;
        // Only a fresh row is inflated; recycled rows come back with their holder through getTag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_product, null);
            holder = new BookHolder();

            holder.img = view.findViewById(R.id.bookImg);
            holder.title = view.findViewById(R.id.bookTitle);
            holder.intro = view.findViewById(R.id.bookIntro);
            holder.tag = view.findViewById(R.id.bookTag);
            holder.duration = view.findViewById(R.id.bookDuration);
            holder.bdImg = view.findViewById(R.id.bookBd);
            holder.newTag = view.findViewById(R.id.newTag);
            holder.imgGroup = view.findViewById(R.id.imgGroup);
            holder.toDetail = view.findViewById(R.id.toDetail);
            holder.ypTag = view.findViewById(R.id.yptag);
            holder.isDt = view.findViewById(R.id.isDt);


            view.setTag(holder);
        } else {
            holder = (BookHolder) view.getTag();
        }

        // Bound to the application context, so Glide does not tie the load to the hosting screen's
        // lifecycle.
        Glide.with(MyApplication.getContext()).load(list.get(i).getMainPhoto()).into(holder.img);

        holder.title.setText(list.get(i).getProductTitle());
        holder.intro.setText(list.get(i).getProductInstr());


        holder.tag.setText(list.get(i).getCategoryName());

        // Set visible first because a recycled row may have hidden it; the badge chain below hides
        // it again when goodBookType is not 1, 2 or 3.
        holder.bdImg.setVisibility(View.VISIBLE);

        // Overwritten in order by audio, then video duration; with both isAudio and isVideo at 1,
        // the video duration is what shows.
        holder.duration.setText(list.get(i).getDuration());

        if (list.get(i).getIsAudio() == 1) {
            holder.duration.setText(list.get(i).getAudioDuration());
        }

        if (list.get(i).getIsVideo() == 1) {
            holder.duration.setText(list.get(i).getVideoDuration());
        }

        // Type 2 gets home_sp_icon and every other type gets home_yp_icon, so the icon is always
        // replaced on rebind.
        if (list.get(i).getType() == 2){
            holder.ypTag.setImageResource(R.drawable.home_sp_icon);
        }else {
            holder.ypTag.setImageResource(R.drawable.home_yp_icon);
        }


        // goodBookType 1, 2 and 3 each pick a badge drawable; any other value, 0 included, hides
        // the badge.
        if (list.get(i).getGoodBookType() == 1) {
            holder.bdImg.setImageResource(R.drawable.cgb_nb);
        } else  if (list.get(i).getGoodBookType() == 2) {
            holder.bdImg.setImageResource(R.drawable.cgb_yb);
        }else {
            if (list.get(i).getGoodBookType() == 3) {
                holder.bdImg.setImageResource(R.drawable.cgb_rw);
            }else {
                holder.bdImg.setVisibility(View.GONE);

            }
        }

        // Hidden first, so only the two rules below can show the corner tag on a recycled row.
        holder.newTag.setVisibility(View.GONE);

        if (list.get(i).getIsrecommend() == 1) {
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setImageResource(R.drawable.r_tag_tj);
        }

        // An isSingular above 1 overrides the recommend image set just before. With shopId 192 the
        // tag turns INVISIBLE, keeping its space, rather than GONE.
        if (list.get(i).getIsSingular() > 1) {
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setImageResource(R.drawable.r_tag_jd);
            if (list.get(i).getShopId()==192){
                holder.newTag.setVisibility(View.INVISIBLE);
            }
        }

        // Both branches set visibility, so a recycled row never keeps the last item's state.
        if (list.get(i).getIsAward()==1){
            holder.isDt.setVisibility(View.VISIBLE);
        }else {
            holder.isDt.setVisibility(View.GONE);
        }

        // The white background and shadow are rebuilt on every bind with radius 10 and the bgColor
        // resource.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(10)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(holder.imgGroup, builder);


        // Replaced per bind so a recycled row opens the product now at position i.
        holder.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A logged-out user is sent to login, and productJump is not called.
                if (!SimpleUtils.checkLogin()) {
                    SimpleUtils.toLogin();
                    return;
                }

                int i1 = SimpleUtils.jumpType(list.get(i).getIsSingular(), list.get(i).getIsMultiset(), list.get(i).getType());

                // This is the six-argument form, with the constructor's type and params and 0 in
                // the fourth int slot; the column adapters call a seven-argument form that adds a
                // column id.
                SimpleUtils.productJump(context, type, i1, list.get(i).getProductId(),0,params);


            }
        });


        return view;
    }


    class BookHolder {
        RoundedImageView img;
        TextView title, intro, tag, duration;
        RelativeLayout imgGroup;
        LinearLayout toDetail;
        ImageView bdImg,newTag,ypTag,isDt;
    }
}
