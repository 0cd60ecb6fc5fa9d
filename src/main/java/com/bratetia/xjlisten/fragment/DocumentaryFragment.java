/*
 * Shows a paged list of video products for one subject in a RecyclerView, fetching page 1 when the
 * view is created and further pages when the user pulls up. The subject id comes from the "tag"
 * argument set by newInstance. It is sent to the server as subjectId and is also used to filter
 * share events arriving over EventBus. getData builds the adapter through showUi, while
 * getMoreData appends to the same vlist and advances PAGE only when a page has items. onDestroy
 * cancels requests tagged with this fragment, drops pending delayed load-more runnables and
 * unregisters from EventBus.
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

/**
 * Implements XxListener so the adapter, which receives this fragment in showUi, can ask it to
 * close the host activity.
 */
public class DocumentaryFragment extends Fragment  implements XxListener {

    private SimpleRefreshLayout refreshLayout;
    private RecyclerView rv;
    private AVLoadingIndicatorView avi;
    private ArrayList<VideoRecomMode> vlist;
    /**
     * Next page number for load-more. It starts at 2 because getData always requests page 1. After
     * a non-empty page it moves forward, so a first pull asks for pageNo 2 and, if items come
     * back, the next pull asks for 3.
     */
    public int PAGE=2;
    /**
     * Stays null until showUi receives a non-empty list. getMoreData checks it to choose between
     * building the list and appending to it.
     */
    VideoRvAdapter videoRvAdapter;
    /**
     * Subject id read from the arguments. It is 0 when no arguments were set, because
     * Bundle.getInt defaults to 0.
     */
    private int tagID;
    /**
     * Kept as a field rather than created per post, so onDestroy can remove every pending
     * load-more runnable in one call.
     */
    private Handler handler=new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(bundle!=null){
            tagID=bundle.getInt("tag");
        }
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_layout,container,false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        avi =  (AVLoadingIndicatorView) view.findViewById(R.id.avi);
       refreshLayout = (SimpleRefreshLayout) view.findViewById(R.id.srl);
        rv = (RecyclerView) view.findViewById(R.id.rv_video);
        // Only pull-up loading is enabled. Pull-down refresh is switched off, so onRefresh is not
        // the path that loads data.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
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
                // Waits 2000 ms before requesting the next page. The runnable goes through the
                // shared handler so it cannot fire after onDestroy.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        // The first page is requested only once the views exist, because its callbacks touch avi
        // and rv.
        getData();
    }
    private void getMoreData() {

        // Tagging the request with this fragment lets onDestroy cancel it through OkGo.cancelTag.
        OkGo.post("http://app.example/subject/findProductSubjects"+Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .params("subjectId",tagID)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The footer is completed on both success and error, so the layout can
                        // accept another pull either way.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    private void jsonData(String s) {
                        // Only a status of 1 is parsed. Any other status leaves vlist, the adapter
                        // and PAGE unchanged.
                        if(StatusUtils.getStatus(s)==1){
                            try {
                                JSONObject object=new JSONObject(s);
                                JSONObject obj= object.getJSONObject("result");
                                JSONArray array=obj.getJSONArray("products");
                                // An empty products array means there is no further data. A toast
                                // is shown and the footer switches to its no-more state.
                                if(array.length()==0){
                                    Toast.makeText(MyApplication.getContext(), "已经是全部了", Toast.LENGTH_SHORT).show();
                                    refreshLayout.showNoMore(true);
                                    PAGE=oldPage;
                                }else {
                                    PAGE++;
                                    Type type = new TypeToken<ArrayList<VideoRecomMode>>() {}.getType();
                                    ArrayList<VideoRecomMode> list = new Gson().fromJson(array.toString(), type);
                                    // The adapter is still null when the first page was empty or
                                    // failed. In that case this page becomes the whole list and
                                    // the RecyclerView is set up now.
                                    if(videoRvAdapter==null){
                                        vlist=list;
                                        showUi(vlist);
                                    }else {
                                        // Appends to vlist, the list handed to the adapter in
                                        // showUi, then redraws through notifyDataSetChanged.
                                        vlist.addAll(list);
                                        videoRvAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                // On malformed JSON the error is only logged. The footer has
                                // already been completed in onSuccess.
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }
    int oldPage=0;
    /**
     * Loads page 1 once. It replaces vlist outright and hides the loading indicator whether the
     * request succeeds or fails.
     */
    private void getData() {

        OkGo.post("http://app.example/subject/findProductSubjects"+Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("pageNo", 1)
                .params("pageSize", 20)
                .params("subjectId",tagID)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        avi.hide();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        avi.hide();
                    }


                    private void jsonData(String s) {
                        if(StatusUtils.getStatus(s)==1){
                            try {
                                JSONObject object=new JSONObject(s);
                                JSONObject obj= object.getJSONObject("result");
                                JSONArray array=obj.getJSONArray("products");

                                Type type=new TypeToken<ArrayList<VideoRecomMode> >(){}.getType();
                                // Gson turns the products array into VideoRecomMode objects using
                                // the generic list type captured by the TypeToken.
                                vlist=new Gson().fromJson(array.toString(), type);
                                showUi(vlist);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }


    /**
     * Hides the loading indicator first, so an empty result still clears it. An empty list returns
     * before any adapter exists; otherwise a new adapter and a linear layout manager are attached.
     */
    private void showUi(ArrayList<VideoRecomMode> vlist) {
        avi.hide();
        if(vlist.size()==0){
            return;
        }
        videoRvAdapter = new VideoRvAdapter(getContext(), vlist,tagID,this);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(true);
        rv.setAdapter(videoRvAdapter);
        // When a recycled row holds the player that VideoPlayerManager reports as current, that
        // player is released so playback ends with its row. The cast expects every holder to be a
        // VideoViewHolder.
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

    /**
     * Stores the subject id under "tag", the key onCreate reads back.
     */
    public static DocumentaryFragment newInstance(int tag) {
        Bundle args = new Bundle();
        args.putInt("tag",tag);
        DocumentaryFragment fragment = new DocumentaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every registered instance of this fragment receives each posted VideoRecomMode. Comparing
     * tag ids lets only the fragment for that subject open the share panel.
     */
    @Subscribe
    public void shareTo(VideoRecomMode mode){
        if(tagID==mode.getTagId()){
            shareVideo(mode);
        }
    }

    /**
     * The share card uses the product's share URL, title, main photo and intro. An intro longer
     * than 30 characters is cut to its first 30 characters plus "...", so a 45-character intro
     * becomes 33 characters.
     */
    private void shareVideo(VideoRecomMode bean) {
        if(bean==null){
            return;
        }
        UMWeb web = new UMWeb(bean.getShareUrl());
        web.setTitle(bean.getProductTitle());
        String content = bean.getProductInstr();
        if(content.length()>30){
            content = content.substring(0,30)+"...";
        }
        web.setDescription(content);
        web.setThumb(new UMImage(MyApplication.getContext(), bean.getMainPhoto()));
        // Opens the share panel with four platforms and reports the outcome to umShareListener.
        new ShareAction(getActivity()).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

    /**
     * Each share outcome shows a short toast and hides the loading indicator. onStart does
     * nothing.
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MyApplication.getContext(), " 分享成功啦", Toast.LENGTH_SHORT).show();
            avi.hide();

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MyApplication.getContext()," 分享失败啦",Toast.LENGTH_SHORT).show();
            avi.hide();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(MyApplication.getContext(), " 分享取消啦", Toast.LENGTH_SHORT).show();
            avi.hide();

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, which needs them to finish a share flow
        // started from this fragment.
        UMShareAPI.get(MyApplication.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void xxListener() {
        // Closes the host activity when the adapter calls back.
        getActivity().finish();
    }
}
