/*
 * Pages through guide images, creating one ImageView per page and removing it when the pager
 * destroys that page. Only the last page reacts to taps. If a custom image was supplied, a tap
 * opens the advertisement screen with it; otherwise it opens the home screen. Either way the
 * hosting activity then finishes.
 */
package com.bratetia.xjlisten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratetia.xjlisten.HomeActivity;
import com.bratetia.xjlisten.activity.WelAndermtActivity;

/**
 * 引导页图片，点击最后一页进入广告页（有自定义图片时）或首页
 */
public class GuideAdapter extends PagerAdapter {
    private Context context;
    /**
     * Drawable resource ids, one per page; the array length is the page count.
     */
    private int[] images;
    /**
     * Passed to the advertisement screen; null sends the user straight to the home screen.
     */
    private String aImg;

    public GuideAdapter(Context context, int[] images, String aImg) {
        this.context = context;
        this.images = images;
        this.aImg = aImg;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(images[position]);
        // With three images, only position 2 gets the click listener.
        if (position == images.length - 1) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (aImg != null) {
                        intent = new Intent(context, WelAndermtActivity.class);
                        intent.putExtra("ins", aImg);
                        intent.putExtra("type", 1);
                    } else {
                        intent = new Intent(context, HomeActivity.class);
                    }
                    // The context must be an Activity, because it is cast to one to finish after
                    // the next screen starts.
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });
        }
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
