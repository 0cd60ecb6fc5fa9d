/*
 * Binds each VideoRecomMode to a row holding a video player driven by a VideoControll, plus title,
 * category, description, a detail area and a share icon. onCreateViewHolder makes one controller
 * per holder and attaches it before any bind, and bindData then reconfigures that controller for
 * the row's video. A detail tap opens ShowSpActivity or JDSpActivity. A share tap posts the item
 * on EventBus, stamped with tagId, for the fragment that owns this category. The controller's
 * member button opens the VIP center or login and then calls back through XxListener.
 */
package com.bratetia.xjlisten.fragment;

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
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.VipCenterActivity;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.utils.XxListener;
import com.bratetia.xjlisten.ycvideo.VideoControll;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.yczbj.ycvideoplayerlib.OnMemberClickListener;
import org.yczbj.ycvideoplayerlib.VideoPlayer;

public class VideoRvAdapter extends RecyclerView.Adapter<VideoRvAdapter.VideoViewHolder> {

    /**
     * Used to inflate rows and to start activities from the member callback;
     * FLAG_ACTIVITY_NEW_TASK is added so those starts do not need an Activity context.
     */
    private Context mContext;
    /**
     * Held by reference, so items the owner appends appear after it calls notifyDataSetChanged.
     */
    private ArrayList<VideoRecomMode> mVideoList;
    /**
     * Stamped onto shared items so that share events reach the fragment with the matching
     * category.
     */
    private int tagId;
    XxListener xxListener;

    VideoRvAdapter(Context context, ArrayList<VideoRecomMode> videoList, int tag, XxListener xxl) {
        mContext = context;
        mVideoList = videoList;
        tagId = tag;
        xxListener = xxl;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_video_rv_layout, parent, false);
        VideoViewHolder vh = new VideoViewHolder(itemView);
        // Each holder gets its own controller, reused across every later bind of that holder.
        VideoControll controller = new VideoControll(mContext);
        vh.setController(controller);
        return vh;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.bindData(mVideoList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoPlayer mVideoPlayer;
        VideoControll mController;
        TextView spInro;
        TextView cateName;
        LinearLayout detailLl;
        ImageView shareVideo;

        VideoViewHolder(View itemView) {
            super(itemView);
            spInro = (TextView) itemView.findViewById(R.id.spInro);
            cateName = (TextView) itemView.findViewById(R.id.cateName);
            detailLl = (LinearLayout) itemView.findViewById(R.id.detailLl);
            shareVideo = (ImageView) itemView.findViewById(R.id.shareVideo);
            mVideoPlayer = (VideoPlayer) itemView.findViewById(R.id.nice_video_player);

            // The player is as wide as the screen with a 16:9 height; a 1080-pixel width gives
            // 1080 * 9 / 16 = 607.5, truncated to 607.
            ViewGroup.LayoutParams vp = mVideoPlayer.getLayoutParams();
            vp.width = itemView.getResources().getDisplayMetrics().widthPixels;
            vp.height = (int) (vp.width * 9f / 16f);
            mVideoPlayer.setLayoutParams(vp);
        }

        void setController(VideoControll controller) {
            mController = controller;
            // The position argument is not used. The login flag comes from SPUtils with a default
            // of false; either branch starts its screen and then calls xxListener, which finishes
            // the host activity.
            mController.setOnMemberClickListener(new OnMemberClickListener() {
                @Override
                public void onClick(int position) {
                    Boolean isLogin = (Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
                    if (isLogin) {
                        Intent intent = new Intent(mContext, VipCenterActivity.class);
                        intent.putExtra("isVip",0);
                        intent.putExtra("shopId",1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        xxListener.xxListener();
                    }else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        xxListener.xxListener();
                    }
                }
            });
            mVideoPlayer.setController(mController);
        }

        void bindData(final VideoRecomMode video) {
            long length = 0;
            // A null or empty duration gives 0; any other value goes through Utils.str2long.
            length = (video.getVideoDuration() == null || video.getVideoDuration().equals("")) ? 0 : Utils.str2long(video.getVideoDuration());
            mController.setTitle(video.getProductTitle());
            mController.setLength(length);
            ArrayList<String> memberList = new ArrayList<>();
            // A single prompt, shown when the preview ends, telling the user to open VIP to watch
            // everything.
            memberList.add("试看结束，开通VIP观看全部内容");
            mController.setMemberContent(memberList);
            mController.setMemberType(true, true, 0, false);
            // Setup uses the row's URL with null as the second argument, and resuming from a saved
            // position is turned off on every bind.
            mVideoPlayer.setUp(video.getVideoUrl(), null);
            mVideoPlayer.continueFromLastPosition(false);
            cateName.setText(video.getCategoryName());
            spInro.setText(video.getProductInstr());
            // The cover picture is loaded with the application context into the controller's image
            // view.
            Glide.with(MyApplication.getContext()).load(video.getPicture()).into(mController.imageView());
            // The listeners are set again on every bind and capture the final video, so a recycled
            // holder's taps act on its current item.
            detailLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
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

    /*-------------------- 将视频分享出去 ---------------------*/
    private void shareTo(VideoRecomMode v) {
        // The shared item itself is changed before posting; VideoFragment.shareTo compares this
        // tag with its own.
        v.setTagId(tagId);
        EventBus.getDefault().post(v);
    }

    /*-------------------- 跳转详情页 ----------------------*/
    private void jumpToDetail(VideoRecomMode videoRecomMode) {
        Intent intent = null;
        // An isSingular of 1 opens ShowSpActivity; any other value opens JDSpActivity. Both
        // receive the product id under "id".
        if (videoRecomMode.getIsSingular() == 1) {
            intent = new Intent(MyApplication.getContext(), ShowSpActivity.class);
        } else {
            intent = new Intent(MyApplication.getContext(), JDSpActivity.class);
        }
        intent.putExtra("id", videoRecomMode.getProductId());
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }
}
