/*
 * Shows a single full-width banner image taken from a PopupMode, and on a tap runs PopUtils jump
 * with that same mode.
 */
package com.bratetia.xjlisten.view.homeview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.utils.PopUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;

public class ImagenetView {
    private PopupMode mode;
    public ImagenetView(PopupMode mode) {
        this.mode = mode;
    }

    public View view(){
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_imgernter,null);
        ImageView operaImg = (ImageView) view.findViewById(R.id.operaImg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operaImg.getLayoutParams();
        params.width = SimpleUtils.getScreenWidth();
        // The height is one fifth of the screen width, so a 1080-pixel-wide screen gives a
        // 216-pixel banner.
        params.height = SimpleUtils.getScreenWidth() / 5;
        operaImg.setLayoutParams(params);
        // mode must be non-null here, because its image URL is read while the view is built.
        Glide.with(MyApplication.getContext()).load(mode.getImg()).skipMemoryCache(true).into(operaImg);
        operaImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopUtils(MyApplication.getContext(),mode).jump();
            }
        });
        return view;
    }
}
