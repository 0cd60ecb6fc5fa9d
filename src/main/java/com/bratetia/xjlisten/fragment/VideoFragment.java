/*
 * Shows a paged list of video products for one category, tagID, in a RecyclerView backed by
 * VideoRvAdapter, with pull-up to load more. getData fetches page 1 as the view is built. Each
 * pull-up waits two seconds, then getMoreData requests page PAGE and appends the results to the
 * shared vlist, advancing PAGE only when that page returns items. Share taps in the adapter come
 * back as VideoRecomMode events on EventBus; shareTo acts only on those stamped with this
 * fragment's category and opens a share panel. The adapter calls xxListener to finish the host
 * activity after it navigates away, and playback is released on stop and when the playing row is
 * recycled.
 */
package com.bratetia.xjlisten.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.utils.XxListener;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

public class VideoFragment extends Fragment implements XxListener {
    /**
     * The category id from the arguments. It is sent as categoryId and used to pick out this
     * fragment's share events, since every registered instance receives every posted
     * VideoRecomMode.
     */
    private int tagID;
    /**
     * The adapter keeps this same list instance, so items appended by getMoreData show up after
     * notifyDataSetChanged.
     */
    private ArrayList<VideoRecomMode> vlist;

    private AVLoadingIndicatorView avi;
    private SimpleRefreshLayout refreshLayout;
    private RecyclerView rv;
    VideoRvAdapter videoRvAdapter;
    /**
     * The next page to request. It starts at 2 because getData always loads page 1, and it is
     * incremented only after a non-empty page arrives.
     */
    public int PAGE = 2;
    /**
     * Holds PAGE as it was when a load-more request started, so an empty response can set PAGE
     * back to it.
     */
    int oldPage = 0;
    /**
     * Kept as a field so that onDestroy can remove a load-more callback that is still pending.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagID = bundle.getInt("tag");

        }
        // Registered once per fragment instance in onCreate, not once per view, and unregistered
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_layout, container, false);

        initView(view);
        return view;
    }

    private void initView(View view) {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        refreshLayout = (SimpleRefreshLayout) view.findViewById(R.id.srl);
        rv = (RecyclerView) view.findViewById(R.id.rv_video);
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        // Only pull-up is enabled; the onRefresh below only schedules an empty runnable, so all
        // loading comes from getData and onLoadMore.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(getContext()));
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Uses the field handler, so a load scheduled during this two-second delay is
                // dropped by removeCallbacksAndMessages in onDestroy.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        // The first page is requested right away; avi stays up until that request answers or
        // fails.
        getData();
    }

    /*---------------- 加载更多 -------------*/
    private void getMoreData() {
        oldPage = PAGE;
        // label and params are read through SPUtils with an empty-string default and sent with
        // every page request, as in getData.
        String appCode = (String) SPUtils.get(MyApplication.getContext(), "label", "");
        String params = (String) SPUtils.get(MyApplication.getContext(), "params", "");
        OkGo.<String>post("http://app.backend.example/product/getVideoProductBytag" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .params("categoryId", tagID)
                .params("label", appCode)
                .params("params", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The footer is reset before parsing, so it stops even when the status is
                        // not 1 or the JSON fails.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // PAGE is not changed on a network error, so the next pull-up asks for the
                        // same page again.
                        refreshLayout.onLoadMoreComplete();
                    }

                    private void jsonData(String s) {
                        int result = StatusUtils.getStatus(s);
                        if (result == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                                JSONArray jsonArray = jsonObject1.getJSONArray("products");
                                // An empty page ends paging. If pages 2 and 3 came back full, PAGE
                                // is 4; when page 4 comes back empty, oldPage is 4, PAGE stays 4
                                // and the no-more view is shown.
                                if (jsonArray.length() == 0) {
                                    Toast.makeText(MyApplication.getContext(), "已经是全部了", Toast.LENGTH_SHORT).show();
                                    refreshLayout.showNoMore(true);
                                    PAGE = oldPage;
                                    return;
                                }
                                PAGE++;
                                Type listType = new TypeToken<ArrayList<VideoRecomMode>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<VideoRecomMode> list = gson.fromJson(jsonArray.toString(), listType);
                                // vlist is still null if the first-page request failed or did not
                                // return status 1.
                                if (vlist == null) {
                                    vlist = new ArrayList<>();
                                }
                                vlist.addAll(list);
                                // The adapter is still null when the first page was empty or never
                                // arrived, because showUi returns early or was not called; in that
                                // case it is built now from the accumulated list.
                                if (videoRvAdapter == null) {
                                    showUi(vlist);
                                } else {
                                    videoRvAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /*-------------- 获取数据 ----------------*/
    private void getData() {
        String appCode = (String) SPUtils.get(MyApplication.getContext(), "label", "");
        String params = (String) SPUtils.get(MyApplication.getContext(), "params", "");
        OkGo.<String>post("http://app.backend.example/product/getVideoProductBytag" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("pageNo", 1)
                .params("pageSize", 20)
                .params("categoryId", tagID)
                .params("label", appCode)
                .params("params", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        avi.hide();
                    }

                    private void jsonData(String s) {
                        // The spinner is hidden here and in onError, so it stops on every outcome
                        // of the first load.
                        avi.hide();
                        int result = StatusUtils.getStatus(s);
                        if (result == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                                JSONArray jsonArray = jsonObject1.getJSONArray("products");
                                Type listType = new TypeToken<ArrayList<VideoRecomMode>>() {
                                }.getType();
                                Gson gson = new Gson();
                                // Page 1 replaces vlist completely rather than being appended.
                                vlist = gson.fromJson(jsonArray.toString(), listType);
                                showUi(vlist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds a new adapter from the list. An empty list returns early and leaves videoRvAdapter
     * null, so the next non-empty load-more creates it.
     */
    private void showUi(ArrayList<VideoRecomMode> vlist) {
        avi.hide();
        if (vlist.size() == 0) {
            return;
        }
        videoRvAdapter = new VideoRvAdapter(getContext(), vlist, tagID, this);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(true);
        rv.setAdapter(videoRvAdapter);
        // When a row scrolls off and is recycled while its player is the one VideoPlayerManager
        // holds as current, that player is released so the reused holder does not keep playing.
        // The cast expects every row to be a VideoViewHolder.
        rv.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                VideoRvAdapter.VideoViewHolder viewHolder = (VideoRvAdapter.VideoViewHolder) holder;
                if (viewHolder.mVideoPlayer == VideoPlayerManager.instance().getCurrentVideoPlayer()) {
                    VideoPlayerManager.instance().releaseVideoPlayer();
                }
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases whichever player VideoPlayerManager holds as current whenever the fragment
        // stops.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    public static VideoFragment newInstance(int tag) {
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both page requests, which are tagged with this fragment, drops any pending
        // load-more callback and leaves the bus.
        OkGo.getInstance().cancelTag(this);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /*-------------------- 实现分享功能 ----------------------*/
    @Subscribe
    public void shareTo(VideoRecomMode videoRecomMode) {
        // The adapter stamps its tagId on the item before posting, so only the fragment for that
        // category shares it; two instances with the same tag would both respond.
        if (tagID == videoRecomMode.getTagId()) {
            shareVideo(videoRecomMode);
        }
    }

    private void shareVideo(VideoRecomMode v) {
        if (v == null) return;
        UMWeb web = new UMWeb(v.getShareUrl());
        web.setTitle(v.getProductTitle());
        String productInstr = v.getProductInstr();
        // Descriptions longer than 30 characters are cut to their first 30 plus "..."; a
        // 45-character text becomes 33 characters, and a text of 30 or fewer is kept whole.
        web.setDescription(productInstr.length() > 30 ? productInstr.substring(0, 30) + "..." : productInstr);
        web.setThumb(new UMImage(MyApplication.getContext(), v.getMainPhoto()));
        // Opens the share panel with four targets; the outcome is reported to umShareListener.
        new ShareAction(this.getActivity())
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();
    }

    // 回调监听
    private UMShareListener umShareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // Each outcome shows a toast and hides the spinner.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MyApplication.getContext(), " 分享成功啦", Toast.LENGTH_SHORT).show();
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyApplication.getContext(), " 分享失败啦", Toast.LENGTH_SHORT).show();
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyApplication.getContext(), " 分享取消啦", Toast.LENGTH_SHORT).show();
            avi.hide();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to UMShareAPI so the share SDK can complete flows
        // that return through this fragment.
        UMShareAPI.get(MyApplication.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void xxListener() {
        getActivity().finish();
    }
}
