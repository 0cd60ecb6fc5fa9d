/*
 * Binds VideoRecomMode items to rows that each hold an inline video player, a category name and an
 * intro. Each holder gets its own VideoControll when it is created. bindData sets the title,
 * duration, membership overlay and video URL every time a row is bound. Tapping the detail area
 * opens one of two detail activities, chosen by isSingular. Tapping share stamps the adapter's
 * tagId on the item and posts it on EventBus, where VideoSearchActivity.shareTo receives it.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.ycvideo.VideoControll;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.yczbj.ycvideoplayerlib.OnMemberClickListener;
import org.yczbj.ycvideoplayerlib.VideoPlayer;

public class VideoSearchAdapter extends RecyclerView.Adapter<VideoSearchAdapter.VideoViewHolder> {

    private Context mContext;
    private ArrayList<VideoRecomMode> mVideoList;

    /**
     * The list is stored by reference, so a caller that appends to it must notify the adapter.
     * tagId is only used by shareTo.
     */
    VideoSearchAdapter(Context context, ArrayList<VideoRecomMode> videoList, int tagId) {
        mContext = context;
        mVideoList = videoList;
        this.tagId = tagId;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params with attach set to false, because RecyclerView
        // attaches the row itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_video_rv_layout, parent, false);

        VideoViewHolder holder = new VideoViewHolder(rootView);
        // One controller is created per holder and reused across rebinds.
        holder.setController(new VideoControll(mContext));
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.bindData(mVideoList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView cateName, spInro;
        VideoPlayer mVideoPlayer;
        VideoControll mController;
        LinearLayout detailLl;
        ImageView shareVideo;

        VideoViewHolder(View itemView) {
            super(itemView);
            spInro = itemView.findViewById(R.id.spInro);
            cateName = itemView.findViewById(R.id.cateName);
            detailLl = itemView.findViewById(R.id.detailLl);
            shareVideo = itemView.findViewById(R.id.shareVideo);

            mVideoPlayer = itemView.findViewById(R.id.nice_video_player);

            // 设置视频的长宽比,此处强制为16:9,你可以根据视频的尺寸去设置
            ViewGroup.LayoutParams layoutParams = mVideoPlayer.getLayoutParams();
            // The player fills the screen width at a 16:9 ratio. On a 1080-pixel-wide screen the
            // height is 1080 × 9 / 16 = 607.5, which is truncated to 607.
            layoutParams.width = itemView.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (layoutParams.width * 9.0f / 16);
            mVideoPlayer.setLayoutParams(layoutParams);
        }

        void setController(VideoControll controller) {
            mController = controller;

            // A logged-in user (the "isLogin" preference) goes to VipCenterActivity with fixed
            // extras isVip 0 and shopId 1; anyone else goes to LoginActivity. NEW_TASK lets the
            // start work even when mContext is not an Activity.
            mController.setOnMemberClickListener(new OnMemberClickListener() {
                @Override
                public void onClick(int shopId) {
                    if ((boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
                        Intent intent = new Intent(mContext, VipCenterActivity.class);
                        intent.putExtra("isVip", 0);
                        intent.putExtra("shopId", 1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
            mVideoPlayer.setController(mController);
        }

        void bindData(final VideoRecomMode video) {
            // A null or empty duration leaves the length at 0.
            long length = 0;
            if (video.getVideoDuration() != null && !video.getVideoDuration().equals("")) {
                length = Utils.str2long(video.getVideoDuration());
            }
            mController.setTitle(video.getProductTitle());
            mController.setLength(length);
            // A new one-item list holding the trial-end tip is built on every bind.
            ArrayList<String> list = new ArrayList<String>();
            String tip = "试看结束，开通VIP观看全部内容";
            list.add(tip);
            mController.setMemberContent(list);
            mController.setMemberType(true, true, 0, false);//显示会员标识
            mVideoPlayer.setUp(video.getVideoUrl(), null);
            mVideoPlayer.continueFromLastPosition(false);
            cateName.setText(video.getCategoryName());
            spInro.setText(video.getProductInstr());
            // Glide is given the application context, so the load is not tied to the activity's
            // lifecycle.
            Glide.with(MyApplication.getContext()).load(video.getPicture()).into(mController.imageView());
            // Both listeners are set again on every bind, so a recycled row acts on its current
            // item and not on the one it showed before.
            detailLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToDetail(video);
                }
            });
            shareVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTo(video);
                }
            });
        }
    }

    private int tagId;

    /**
     * The tagId is written onto the item object itself, so it stays on that entry in the list
     * after the share.
     */
    private void shareTo(VideoRecomMode video) {
        video.setTagId(tagId);
        EventBus.getDefault().post(video);
    }

    /**
     * 跳转到视频详情页面
     */
    private void jumpToDetail(VideoRecomMode video) {
        // An isSingular value of 1 opens ShowSpActivity and any other value opens JDSpActivity,
        // each with the product id as "id". Starting from the application context needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent;
        if (video.getIsSingular() == 1) {
            intent = new Intent(MyApplication.getContext(), ShowSpActivity.class);
        } else {
            intent = new Intent(MyApplication.getContext(), JDSpActivity.class);
        }
        intent.putExtra("id", video.getProductId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

}
