/*
 * Binds VideoRecomMode items to video list rows, each with a cover sized to half the screen width,
 * a title, duration, intro and category. Each row has three tap targets. The cover area opens
 * VideoShowActivity to play the video, and the detail area opens the product page. The share icon
 * posts the item on the default EventBus, stamped with this adapter's tagId, for a subscriber to
 * handle. Activities are started from the application context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.VideoShowActivity;
import com.bratetia.xjlisten.mode.VideoRecomMode;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VideoListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<VideoRecomMode> vlist;
    /**
     * Copied into each item just before it is posted for sharing, so a subscriber can see which
     * tagId the adapter was built with.
     */
    private int tagId;
    public VideoListAdapter(Context context,ArrayList<VideoRecomMode> vlist, int tagId){
        this.context=context;
        this.vlist=vlist;
        this.tagId=tagId;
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
        GbHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_videolv,null);
            holder=new GbHolder();
            holder.spImg= (ImageView) convertView.findViewById(R.id.spImg);
            holder.title= (TextView) convertView.findViewById(R.id.spTitle);
            holder.spDuration= (TextView) convertView.findViewById(R.id.spDura);
            holder.intro= (TextView) convertView.findViewById(R.id.spInro);
            holder.cateName= (TextView) convertView.findViewById(R.id.cateName);
            holder.shareVideo= (ImageView) convertView.findViewById(R.id.shareVideo);
            holder.spll= (RelativeLayout) convertView.findViewById(R.id.spll);
            holder.detailLl= (LinearLayout) convertView.findViewById(R.id.detailLl);
            convertView.setTag(holder);
        }else{
            holder= (GbHolder) convertView.getTag();
        }
        holder.title.setText(vlist.get(position).getProductTitle());
        holder.spDuration.setText(vlist.get(position).getVideoDuration());
        holder.intro.setText(vlist.get(position).getProductInstr());
        holder.cateName.setText(vlist.get(position).getCategoryName());
        // All three listeners are set again on every bind and capture the current position, so a
        // recycled row never acts on the item it showed before.
        holder.shareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(vlist.get(position));
            }
        });
        holder.spll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpTo(vlist.get(position));
            }
        });
        holder.detailLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToDetail(vlist.get(position));
            }
        });
        // The cast requires spImg's parent to be a RelativeLayout. The height is recomputed on
        // every bind; for example, a 1080-pixel-wide screen gives a 540-pixel cover.
        RelativeLayout.LayoutParams linearParams =
                (RelativeLayout.LayoutParams) holder.spImg.getLayoutParams();// 取控件目前的布局参数
        linearParams.height = getScreenWidth()/2;// 高度设为屏幕宽度的一半
        holder.spImg.setLayoutParams(linearParams);

        Glide.with(MyApplication.getContext())
                .load(vlist.get(position).getPicture())
                .into(holder.spImg);
        return convertView;
    }
    class GbHolder{
        private ImageView spImg;
        private TextView title;
        private TextView spDuration;
        private TextView intro;
        private TextView cateName;
        private ImageView shareVideo;
        private RelativeLayout spll;
        private LinearLayout detailLl;
    }

    //进入详情页面
    private void jumpToDetail(VideoRecomMode mode){
        Intent intent ;
        // Only an isSingular of 1 opens ShowSpActivity; any other value opens JDSpActivity. Both
        // receive the product id under "id".
        if(mode.getIsSingular()==1){
            intent =new Intent(MyApplication.getContext(),ShowSpActivity.class);

        }else {
            intent =new Intent(MyApplication.getContext(),JDSpActivity.class);
        }
        intent.putExtra("id",mode.getProductId());
        // The flag is needed because the start comes from the application context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }    //播放视频
    private void jumpTo(VideoRecomMode mode){
        // The extras use the keys title, url, img and id. Note that img comes from getMainPhoto,
        // while the row's cover is loaded from getPicture.
        Intent intent =new Intent(MyApplication.getContext(),VideoShowActivity.class);
        intent.putExtra("title",mode.getProductTitle());
        intent.putExtra("url",mode.getVideoUrl());
        intent.putExtra("img",mode.getMainPhoto());
        intent.putExtra("id",mode.getProductId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }
    //调用分享界面
    private void shareTo(VideoRecomMode mode){
        // This sets the field on the shared model, so tagId stays on the item after the post.
        mode.setTagId(tagId);
        EventBus.getDefault().post(mode);
    }

    /**
     * Reads the default display's width in pixels on every call, which follows the current
     * orientation.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
