/*
 * Feeds a ViewPager that seems endless over a list of popup items. getCount reports
 * Integer.MAX_VALUE, and each page index is wrapped with position % list.size(), so with three
 * items pages 0, 1, 2, 3 show items 0, 1, 2, 0. Each page is inflated fresh in instantiateItem
 * with a white shadowed card behind the image. Its height is tied to the screen width, and a tap
 * passes the item to PopUtils.jump(). instantiateItem returns the page view itself as the key
 * object, which is why isViewFromObject compares by identity and destroyItem can cast the object
 * back to a View.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.utils.PopUtils;
import com.bratetia.xjlisten.utils.ScreenUtil;

import java.util.List;

public class SnowAdapter extends PagerAdapter {

    private Context context;
    private List<PopupMode> list;

    public SnowAdapter(Context context, List<PopupMode> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be empty: every page index is taken modulo list.size(), and a size of
        // zero would throw ArithmeticException.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The view is inflated with no parent and added to the container by hand below, so the
        // pager owns its attachment.
        View v = LayoutInflater.from(context).inflate(R.layout.item_snowadapter, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_item);

        RelativeLayout cardView = (RelativeLayout) v.findViewById(R.id.imgGroup);

        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();

        // Height is 37% of screen width, truncated: on a 1080-pixel-wide screen 1080 * 0.37 =
        // 399.6 gives 399 pixels.
        params.height = (int) (ScreenUtil.getScreenWidth(MyApplication.getContext()) * 0.37);

        iv.setLayoutParams(params);

        // skipMemoryCache(true) keeps these images out of Glide's memory cache, so each new page
        // loads its image again.
        Glide.with(MyApplication.getContext())
                .load(list.get(position % list.size()).getImg())
                .skipMemoryCache(true)
                .into(iv);

        ShadowConfig.Builder b = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setOffsetY(10)
                .setShadowRadius(30)
                .setShadowColor(context.getResources().getColor(R.color.bgColor));

        ShadowHelper.setShadowBgForView(cardView, b);

        container.addView(v);

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The same modulo wrap as the image load, so the tapped page opens the item it
                // shows.
                new PopUtils(context, list.get(position % list.size())).jump();

            }
        });
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view on destroy keeps the container from growing as the user pages through
        // the endless range.
        container.removeView((View) object);
    }
}
