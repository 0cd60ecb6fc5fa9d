/*
 * Feeds a ViewPager an endless banner of PopupMode images. getCount reports Integer.MAX_VALUE and
 * each position maps to slist[position % size], so paging forward keeps wrapping round the list.
 * Tapping an image opens the item through PopUtils when the stored isLogin flag is true, and
 * starts LoginActivity otherwise.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.utils.PopUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class VPAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<PopupMode> slist;
    public VPAdapter(Context context, ArrayList<PopupMode> slist){
        this.context=context;
        this.slist=slist;
    }
    @Override
    public int getCount() {
        // slist must not be empty, because every position is taken modulo its size and a size of 0
        // throws ArithmeticException.
        return Integer.MAX_VALUE;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View v= LayoutInflater.from(context).inflate(R.layout.vp_layout_item,null);
        RoundedImageView imageView= (RoundedImageView) v.findViewById(R.id.iv_item);
        // Example: with 3 items, position 7 shows item 7 % 3 = 1. The memory cache is skipped for
        // these images.
        Glide.with(MyApplication.getContext()).load(slist.get(position%slist.size()).getImg())
                .skipMemoryCache(true).into(imageView);

        // The inflated view is both added to the container and returned as the page key, which is
        // why isViewFromObject compares identity and destroyItem removes the same object.
        container.addView(v);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((boolean)SPUtils.get(MyApplication.getContext(),"isLogin",false)){
                    PopUtils util=new PopUtils(context,slist.get(position%slist.size()));
                    util.jump();
                }else {
                    Intent i =new Intent(context, LoginActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK allows the start when the context is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }

            }
        });
        return v;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

}
