/*
 * Builds a row of shortcut icons, one per TopRemoMode, and sends a tap to a screen chosen by the
 * item's code. view() inflates one item per entry, loads its icon and name, and binds a listener
 * that passes that entry to jumpTo. jumpTo checks the network and the login before it opens
 * MusicHotActivity, MusicActivity, RrtActivity or VidioListActivity. It sends logged-out users to
 * login instead.
 */
package com.bratetia.xjlisten.view.homeview;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.MusicActivity;
import com.bratetia.xjlisten.activity.RrtActivity;
import com.bratetia.xjlisten.activity.VidioListActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicHotActivity;
import com.bratetia.xjlisten.mode.TopRemoMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;

import java.util.List;

public class IconView {
    private List<TopRemoMode> list;

    public IconView(List<TopRemoMode> list){
        this.list = list;
    }

    public View view(){
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_topico,null);
        LinearLayout icoGroup = (LinearLayout) view.findViewById(R.id.icoGroup);
        for (int i = 0; i < list.size(); i++) {
            View item = View.inflate(MyApplication.getContext(), R.layout.home_item, null);
            ImageView homeImg = (ImageView) item.findViewById(R.id.homeImg);
            TextView homeTx = (TextView) item.findViewById(R.id.homeTx);
            Glide.with(MyApplication.getContext()).load(list.get(i).getIco()).skipMemoryCache(true).into(homeImg);
            homeTx.setText(list.get(i).getName());
            // Every item has weight 1 and wrap-content width, so the row's spare width is split
            // equally among the items. With four items, each gets a quarter of the leftover.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            item.setLayoutParams(params);
            // The anonymous listener needs an effectively final copy of the loop index to look up
            // its own entry on a tap.
            final int finalI = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpTo(list.get(finalI));
                }
            });
            icoGroup.addView(item);
        }
        return view;
    }

    /**
     * A switch on a String throws NullPointerException if getCode() returns null. A code that
     * matches no case does nothing.
     */
    private void jumpTo(TopRemoMode topRemoMode){
        switch (topRemoMode.getCode()){
            // Both codes check the network and the login, then open the same MusicHotActivity
            // screen.
            case "hot":
            case "recommend":
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())){
                    SimpleUtils.showToast(MyApplication.getContext(),"无网络连接，请检查网络");
                    return;
                }
                if (SimpleUtils.checkLogin()){
                    Intent intent = new Intent(MyApplication.getContext(), MusicHotActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getContext().startActivity(intent);
                }else {
                    SimpleUtils.toLogin();
                }
                break;
            case "music":
                if (NetUtils.isNetworkConnected(MyApplication.getContext())){
                    if (SimpleUtils.checkLogin()){
                        // Falls back to shop 192 when the entry has no link value. Otherwise
                        // linkVal must be a decimal integer: "57" gives shopId 57, and text like
                        // "abc" throws NumberFormatException.
                        int shopId = 192;
                        if (topRemoMode.getLinkVal() != null){
                            shopId = Integer.parseInt(topRemoMode.getLinkVal());
                        }
                        Intent intent = new Intent(MyApplication.getContext(), MusicActivity.class);
                        intent.putExtra("shopId",shopId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }else {
                        SimpleUtils.toLogin();
                    }
                }else {
                    Toast.makeText(MyApplication.getContext(),"无网络连接，请检查网络",Toast.LENGTH_SHORT).show();
                }
                break;
            case "listen":
                if (NetUtils.isNetworkConnected(MyApplication.getContext())){
                    if (SimpleUtils.checkLogin()){
                        // Same shopId rule as the music case, but the id is passed to RrtActivity.
                        int shopId = 192;
                        if (topRemoMode.getLinkVal() != null){
                            shopId = Integer.parseInt(topRemoMode.getLinkVal());
                        }
                        Intent intent = new Intent(MyApplication.getContext(), RrtActivity.class);
                        intent.putExtra("shopId",shopId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }else {
                        SimpleUtils.toLogin();
                    }
                }else {
                    Toast.makeText(MyApplication.getContext(),"无网络连接，请检查网络",Toast.LENGTH_SHORT).show();
                }
                break;
            case "video":
                if (NetUtils.isNetworkConnected(MyApplication.getContext())){
                    if (SimpleUtils.checkLogin()){
                        Intent vidioListActivity = new Intent(MyApplication.getContext(),VidioListActivity.class);
                        // The video list screen gets the entry's title, params and label as extras
                        // instead of a shop id.
                        vidioListActivity.putExtra("title",topRemoMode.getName());
                        vidioListActivity.putExtra("params",topRemoMode.getParams());
                        vidioListActivity.putExtra("label",topRemoMode.getLabel());
                        vidioListActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(vidioListActivity);
                    }else {
                        SimpleUtils.toLogin();
                    }
                }else {
                    Toast.makeText(MyApplication.getContext(), "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
