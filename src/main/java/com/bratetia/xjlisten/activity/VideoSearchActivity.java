/*
 * Lets the user search videos by keyword and shows the parsed results in a RecyclerView, or an
 * empty-result layout when nothing matches. Each search posts the keyword along with the "params"
 * and "label" extras from the launching intent. searchData replaces the list and the adapter and
 * resets paging. A pull-up waits two seconds and then calls getMoreData, which asks for page PAGE
 * in pages of 20 and appends the items to the same vlist the adapter holds. Share taps posted by
 * VideoSearchAdapter arrive on EventBus in shareTo and open a share panel. onStop and
 * onBackPressed go through VideoPlayerManager so the row players are released or can handle the
 * back press.
 */
package com.bratetia.xjlisten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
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

public class VideoSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout nosearchLl;
    private ImageView back, intSearch;
    private EditText searchContent;
    private SimpleRefreshLayout refreshLayout;
    private AVLoadingIndicatorView avi;
    private RecyclerView rv;
    private InputMethodManager imm;
    private VideoSearchAdapter adapter;
    /**
     * Holds the items of the latest search; the adapter keeps this same reference, so getMoreData
     * can append here and then call notifyDataSetChanged.
     */
    private ArrayList<VideoRecomMode> vlist;
    /**
     * The last searched text with spaces removed; getMoreData reuses it so later pages match the
     * first.
     */
    String keyWord = "";
    /**
     * Read from the intent extras in doBusiness and sent unchanged with every request; they are
     * null if the launcher did not supply them.
     */
    private String params, label;
    /**
     * Next page number for load-more; each new search sets it back to 2, so the first pull-up asks
     * for page 2.
     */
    public int PAGE = 2;
    /**
     * The value PAGE is set to when a load-more page comes back empty.
     */
    int oldPage = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_seach);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // The check only warns; setup continues and requests are still sent.
        if (!NetUtils.isNetworkConnected(this)) {
            Toast.makeText(MyApplication.getContext(), "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
        // initView must run before doBusiness, because doBusiness uses searchContent, avi and
        // refreshLayout, which initView looks up.
        initView();
        doBusiness();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                downSoftInput();
                finish();
                break;
            case R.id.intSearch:
                toSearch();
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void downSoftInput() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    //点击右侧的搜索图标进行搜索
    private void toSearch() {
        // replaceAll removes every space, not just leading and trailing ones, so "a b" is searched
        // as "ab". Input made only of spaces shows the prompt instead of sending a request. Tabs
        // and newlines are kept.
        if (TextUtils.isEmpty(searchContent.getText().toString().replaceAll(" ", ""))) {
            Toast.makeText(MyApplication.getContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
        } else {
            searchData(searchContent.getText().toString().replaceAll(" ", ""));
        }
    }

    private void searchData(String query) {
        // The indicator stays visible until showUi runs or a non-1 status hides it.
        avi.show();
        keyWord = query;
        // Paging and the no-more footer are reset so the new keyword can load further pages.
        PAGE = 2;
        refreshLayout.showNoMore(false);
        // This request sends no pageNo or pageSize, so the server's defaults decide the first
        // batch.
        OkGo.post("http://app.videoapp.example/product/getVideoProductBytag" + Utils.appendURL(this))
                .tag(this)
                .params("keyword", keyWord)
                .params("params", params)
                .params("label", label)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        int status = StatusUtils.getStatus(response);
                        // Only status 1 is parsed. Any other status leaves the current list
                        // untouched and hides the loading indicator.
                        if (status == 1) {
                            jsonData(response);
                        } else {
                            avi.hide();
                        }
                    }
                });
    }

    /**
     * Expects a body of the form {"result":{"products":[...]}} and lets Gson map each product to a
     * VideoRecomMode. On a JSONException the stack trace is printed and showUi is not reached, so
     * the loading indicator stays shown.
     */
    private void jsonData(String response) {
        try {
            JSONObject resultObject = new JSONObject(response);
            JSONObject o = resultObject.getJSONObject("result");
            JSONArray products = o.getJSONArray("products");
            Type listType = new TypeToken<ArrayList<VideoRecomMode>>() {
            }.getType();
            // Replaces vlist with a new list object; showUi then builds a new adapter around it.
            vlist = new Gson().fromJson(products.toString(), listType);
            showUi(vlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty result shows nosearchLl and hides the list. Otherwise a fresh layout manager and
     * adapter are installed for every search, with tagId -1, which the adapter writes onto shared
     * items.
     */
    private void showUi(ArrayList<VideoRecomMode> vlist) {
        avi.hide();
        downSoftInput();
        if (vlist.size() == 0) {
            nosearchLl.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            nosearchLl.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setHasFixedSize(true);
            adapter = new VideoSearchAdapter(this, vlist, -1);
            rv.setAdapter(adapter);
        }
    }

    public void initView() {
        back = findViewById(R.id.back);
        intSearch = findViewById(R.id.intSearch);
        searchContent = findViewById(R.id.searchContent);
        avi = findViewById(R.id.avi);
        rv = findViewById(R.id.rv_video);
        refreshLayout = findViewById(R.id.srl);
        nosearchLl = (LinearLayout) findViewById(R.id.nosearchLl);
        back.setOnClickListener(this);
        intSearch.setOnClickListener(this);
        //点击软键盘右下角的搜索进行搜索
        searchContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN starts a search, so one Enter press searches once instead of
                // also firing on ACTION_UP. Returning false lets the EditText still handle the
                // key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //隐藏键盘
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(VideoSearchActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        //开启搜索功能
                        toSearch();
                    }
                }
                return false;
            }
        });
    }


    public void doBusiness() {
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        params = getIntent().getStringExtra("params");
        label = getIntent().getStringExtra("label");
        Utils.setEditTextInhibitInputSpeChat(searchContent);
        avi.hide();
        // Only pull-up loading is enabled; pull-down refresh is turned off.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);

        refreshLayout.setHeaderView(new SimpleRefreshView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));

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
                // A Handler created here posts to the main thread, so getMoreData and its UI
                // updates run there two seconds after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
    }

    private void getMoreData() {
        // No search has shown results yet, so there is no list to append to.
        if (adapter == null) {
            refreshLayout.onLoadMoreComplete();
            return;
        }
        // The keyword, params and label match the search request, with pageNo and pageSize added.
        OkGo.post("http://app.videoapp.example/product/getVideoProductBytag" + Utils.appendURL(this))
                .tag(this)
                .params("keyword", keyWord)
                .params("pageNo", PAGE)//请求页码
                .params("pageSize", 20)//每页多少条
                .params("params", params)
                .params("label", label)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        int status = StatusUtils.getStatus(response);
                        // The footer is completed before the status is checked, so it finishes for
                        // every status; onError does the same for network failures.
                        refreshLayout.onLoadMoreComplete();
                        if (status == 1) {
                            jsonMoreData(response);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    // An empty products array means the end of results: a toast appears, the
                    // no-more footer is shown and PAGE falls back to oldPage. Otherwise PAGE goes
                    // up by one and the items are appended. Example: after a search PAGE is 2; a
                    // page-2 reply with 20 items makes PAGE 3 and grows vlist by 20.
                    private void jsonMoreData(String response) {
                        try {
                            JSONObject o = new JSONObject(response);
                            JSONObject object = o.getJSONObject("result");
                            JSONArray products = object.getJSONArray("products");
                            if (products.length() == 0) {
                                Toast.makeText(MyApplication.getContext(), "已经是全部了", Toast.LENGTH_SHORT).show();
                                refreshLayout.showNoMore(true);
                                PAGE = oldPage;
                            } else {
                                PAGE++;
                                Type listType = new TypeToken<ArrayList<VideoRecomMode>>() {
                                }.getType();
                                ArrayList<VideoRecomMode> list = new Gson().fromJson(products.toString(), listType);
                                // Appending to vlist changes the list the adapter reads, which is
                                // why notifyDataSetChanged alone updates the rows.
                                vlist.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Matches the register call in doBusiness.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Receives the item posted by VideoSearchAdapter.shareTo. With EventBus's default thread mode
     * it runs on the posting thread, which is the main thread because the post comes from a click
     * listener.
     */
    @Subscribe
    public void shareTo(VideoRecomMode recommend_videos) {
        shareVideo(recommend_videos);
    }


    /**
     * 视频分享
     */
    private void shareVideo(VideoRecomMode recommend_videos) {

        if (recommend_videos == null) {
            return;
        }
        UMWeb web = new UMWeb(recommend_videos.getShareUrl());
        web.setTitle(recommend_videos.getProductTitle());
        String instr = recommend_videos.getProductInstr();
        // The description is limited to 30 characters plus "...". A 45-character intro becomes its
        // first 30 characters and "...", while a 30-character intro is used unchanged.
        if (instr.length() > 30) {
            instr = instr.substring(0, 30);
            web.setDescription(instr + "...");
        } else {
            web.setDescription(instr);
        }
        web.setThumb(new UMImage(MyApplication.getContext(), recommend_videos.getMainPhoto()));
        // The panel offers four share targets, and setCallback sends the outcome to
        // umShareListener.
        new ShareAction(this).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA).setCallback(umShareListener).open();
    }

    /**
     * onStart shows the loading indicator, and each of the three outcomes shows its own toast and
     * then hides it.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            avi.show();
        }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can finish shares that return through
        // another app.
        UMShareAPI.get(MyApplication.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released whenever the activity stops being visible, so playback does not
        // go on in the background.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first; when it returns true, the activity stays
        // open.
        if (VideoPlayerManager.instance().onBackPressed()) return;
        super.onBackPressed();
    }
}
