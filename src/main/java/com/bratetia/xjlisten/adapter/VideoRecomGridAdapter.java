/*
 * Shows recommended videos as grid cells with a title, a duration label and a cover image. Tapping
 * a cell opens ShowSpActivity with the product id. That happens only when a network is connected
 * and SimpleUtils reports a login. Without a network it shows a toast, and when logged out it
 * hands off to SimpleUtils.toLogin.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;

import java.util.ArrayList;

public class VideoRecomGridAdapter extends BaseAdapter{
    private ArrayList<VideoRecomMode> vlist;
    private Context context;
    /**
     * A single field, reassigned on each getView to the holder of the row being bound, so it only
     * ever refers to the last row bound. The click handler reads vlist and position, not vh, so it
     * is not affected.
     */
    private ViewHolder vh=new ViewHolder();
    public VideoRecomGridAdapter(ArrayList<VideoRecomMode> vlist,Context context){
        this.vlist=vlist;
        this.context=context;
    }
    @Override
    public int getCount() {
        return vlist.size();
    }
    @Override
    public Object getItem(int position) {
        return vlist.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_videorecom,null);
            // each item view needs its own holder
            vh=new ViewHolder();
            vh.title= (TextView) convertView.findViewById(R.id.gbTitle);
            vh.img= (ImageView) convertView.findViewById(R.id.gbImg);
            vh.duration= (TextView) convertView.findViewById(R.id.spDuration);
            vh.toDetail= (LinearLayout) convertView.findViewById(R.id.toDetail);
            convertView.setTag(vh);
        }else{
            vh= (ViewHolder) convertView.getTag();
        }
        vh.title.setText(vlist.get(position).getProductTitle());
        if(vlist.get(position).getVideoDuration()!=null&&!vlist.get(position).getVideoDuration().equals("")){
            vh.duration.setText("时长"+vlist.get(position).getVideoDuration());
        }
        // A null or empty duration clears the label, so a recycled cell cannot show the previous
        // item's value. For example, "03:20" is shown as "时长03:20".
        if(vlist.get(position).getVideoDuration()!=null&&!vlist.get(position).getVideoDuration().equals("")){
            vh.duration.setText("时长"+vlist.get(position).getVideoDuration());
        }else{
            vh.duration.setText("");
        }
        // book_def is shown when loading fails, and the memory cache is skipped for these covers.
        Glide.with(MyApplication.getContext())
                .load(vlist.get(position).getPicture())
                .error(R.drawable.book_def)
                .skipMemoryCache(true)
                .into(vh.img);
        vh.toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, so no login check or login redirect happens while
                // offline.
                if(!NetUtils.isNetworkConnected(MyApplication.getContext())){
                    SimpleUtils.showToast(MyApplication.getContext(),"无网络连接，请检查网络");
                    return;
                }
                if(SimpleUtils.checkLogin()){
                    Intent i=new Intent(context,ShowSpActivity.class);
                    i.putExtra("id",vlist.get(position).getProductId());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }else {
                    SimpleUtils.toLogin();
                }
            }
        });
        return convertView;
    }
    /**
     * A static class, so holders keep no reference to the adapter.
     */
    private static class ViewHolder{
        private ImageView img;
        private LinearLayout toDetail;
        private TextView title;
        private TextView duration;
    }
}
