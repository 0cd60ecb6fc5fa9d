/*
 * Builds one home-screen operation banner from a PopupMode. The image spans the full screen width
 * and gets a height derived from that width. The mode's name and description go into two text
 * views. A tap on the image hands the mode to PopUtils.jump.
 */
package com.bratetia.xjlisten.view.homeview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.utils.PopUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;

public class PopView {

    /**
     * The getters are read once when view() runs; the click reads the same object again at tap
     * time.
     */
    private PopupMode mode;

    public PopView(PopupMode mode) {
        this.mode = mode;
    }

    public View view() {
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_operationimg, null);
        ImageView operaImg = (ImageView) view.findViewById(R.id.operaImg);
        RelativeLayout.LayoutParams opImgParam = (RelativeLayout.LayoutParams) operaImg.getLayoutParams();
        opImgParam.width = SimpleUtils.getScreenWidth();
        // Example: at a 1080-pixel screen width the height is 1080 / 2.68 ≈ 402.99, which the int
        // cast truncates to 402.
        opImgParam.height = (int) (SimpleUtils.getScreenWidth() / 2.68);
        operaImg.setLayoutParams(opImgParam);
        // skipMemoryCache(true) tells Glide not to keep this image in its memory cache.
        Glide.with(MyApplication.getContext()).load(mode.getImg()).skipMemoryCache(true).into(operaImg);
        TextView opTitle = (TextView) view.findViewById(R.id.opTitle);
        opTitle.setText(mode.getName());

        TextView opDescr = (TextView) view.findViewById(R.id.opDescr);
        opDescr.setText(mode.getDescr());
        operaImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopUtils(MyApplication.getContext(), mode).jump();
            }
        });


        return view;
    }
}
