/*
 * Searches products under a subject filter and lists them in a RecyclerView that loads further
 * pages when pulled up. The filter values params and label come from the launching Intent in
 * doBusiness and are sent with every request, along with the keyword the user types; a search
 * starts from the search icon or the Enter key. searchData fetches the first results and resets
 * paging, and getMoreData then asks for pages from PAGE on and appends them to the same list. The
 * activity also listens on EventBus for VideoRecomMode events, opens a share panel for each, and
 * releases the shared video player when it stops.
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

public class DocumentarySearchActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private ImageView intSearch;
    private EditText searchContent;
    private InputMethodManager imm;
    private RecyclerView rv;
    private SimpleRefreshLayout refreshLayout;

    /**
     * Filter values read from the Intent extras in doBusiness and sent unchanged with both search
     * and load-more requests; a missing extra leaves them null.
     */
    private String params ;
    private String label ;
    private LinearLayout nosearchLl;

    private AVLoadingIndicatorView avi;
    private VideoSearchAdapter adapter;
    /**
     * Current results: each search reply replaces the list, and jsonMoreData appends further pages
     * to it.
     */
    private ArrayList<VideoRecomMode> vlist;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_seach);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)) {
            Toast.makeText(MyApplication.getContext(), "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
        initView();
        doBusiness();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                downSoftInput();
                finish();
                break;
            case R.id.intSearch:
                toSearch();
                break;
        }
    }

    private void downSoftInput() {
        // Uses the decor view's window token, so the keyboard can be hidden even when no view has
        // focus.
        imm = (InputMethodManager) getSystemService(MyApplication.getContext().INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * start to search
     */
    private void toSearch() {
        // All spaces are removed, not just the outer ones, both for this check and for the search
        // itself: "  a b " is sent as "ab", while "   " becomes empty and only shows a toast.
        if (TextUtils.isEmpty(searchContent.getText().toString().replaceAll(" ", ""))) {
            Toast.makeText(MyApplication.getContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
        } else {
            searchData(searchContent.getText().toString().replaceAll(" ", ""));
        }
    }

    private void searchData(String keyWord) {
        // A new search resets paging, so PAGE goes back to 2 and the footer's no-more state from
        // an earlier search is cleared; this first request sends no pageNo or pageSize.
        avi.show();
        PAGE = 2;
        refreshLayout.showNoMore(false);
        // Kept so that getMoreData asks for later pages of the same keyword.
        this.keyWord = keyWord;
        OkGo.<String>post("http://api.audioapp.example/subject/findProductSubjects" + Utils.appendURL(this))
                .tag(this)
                .params("keyword", keyWord)
                .params("params",params)
                .params("label",label)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        // Any status other than 1 only hides the spinner and leaves the shown
                        // results as they were.
                        if (status == 1) {
                            jsonData(s);
                        } else {
                            avi.hide();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        avi.hide();
                    }
                });

    }

    private void jsonData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray array = result.getJSONArray("products");
            Type type = new TypeToken<ArrayList<VideoRecomMode>>() {

            }.getType();
            Gson gson = new Gson();
            vlist = gson.fromJson(array.toString(), type);
            showUi(vlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showUi(ArrayList<VideoRecomMode> vlist) {
        avi.hide();
        downSoftInput();
        // An empty result swaps the list for the nosearchLl placeholder and leaves adapter as it
        // was.
        if (vlist.size() == 0) {
            nosearchLl.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            nosearchLl.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);

            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setHasFixedSize(true);

            // Once adapter is set here getMoreData can page; until then its null check ends each
            // load-more at once.
            adapter = new VideoSearchAdapter(this, vlist,-1);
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
        nosearchLl = findViewById(R.id.nosearchLl);
        back.setOnClickListener(this);
        intSearch.setOnClickListener(this);

        searchContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one Enter press from searching twice, once for
                // the press and once for the release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(MyApplication.getContext().INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软件盘
                    toSearch();
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

    }

    public void doBusiness() {
        // The isRegistered check keeps the activity from registering twice, which EventBus rejects
        // with an exception; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // These two extras set the filter for the whole life of the screen.
        params = getIntent().getStringExtra("params");
        label = getIntent().getStringExtra("label");
        Utils.setEditTextInhibitInputSpeChat(searchContent);
        avi.hide();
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
                // getMoreData runs after a 2000 ms delay, through a Handler on the thread that
                // handles the pull-up callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });

    }

    String keyWord = "";
    /**
     * Number of the next page to request; it starts at 2 because the plain search request covers
     * the first results.
     */
    public int PAGE = 2;
    int oldPage = 0;//original page

    private void getMoreData() {
        // No search has shown results yet, so there is no list to append to.
        if (adapter == null) {
            refreshLayout.onLoadMoreComplete();
            return;
        }
        // Paging requests carry pageNo=PAGE and pageSize=20 on top of the same keyword, params and
        // label as the search.
        OkGo.<String>post("http://api.audioapp.example/subject/findProductSubjects" + Utils.appendURL(this))
                .tag(this)
                .params("keyword", keyWord)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .params("params",params)
                .params("label",label)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        // The footer's loading state ends on every successful reply, whatever its
                        // status, before the data is parsed.
                        refreshLayout.onLoadMoreComplete();
                        if (status == 1) {
                            jsonMoreData(s);
                        }
                    }

                    private void jsonMoreData(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject result = jsonObject.getJSONObject("result");
                            JSONArray array = result.getJSONArray("products");
                            // An empty page means there are no more results: a toast is shown and
                            // the footer switches to its no-more view, which the next searchData
                            // clears again.
                            if (array.length() == 0) {
                                Toast.makeText(MyApplication.getContext(), "已经是全部了", Toast.LENGTH_SHORT).show();
                                refreshLayout.showNoMore(true);
                                PAGE = oldPage;
                            } else {
                                // PAGE moves on only after a non-empty page: the first load-more
                                // asks for pageNo 2 and, once items come back, sets PAGE to 3.
                                PAGE += 1;
                                Type type = new TypeToken<ArrayList<VideoRecomMode>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<VideoRecomMode> clist = gson.fromJson(array.toString(), type);
                                // New items are appended to vlist, the list given to the adapter
                                // in showUi, and notifyDataSetChanged then redraws the list.
                                vlist.addAll(clist);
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called for each VideoRecomMode posted on the default EventBus; with no threadMode given, it
     * runs on the thread that posted the event.
     */
    @Subscribe
    public void shareTo(VideoRecomMode mode) {
        shareVideo(mode);
    }

    private void shareVideo(VideoRecomMode mode) {
        if (mode == null) {
            return;
        }
        UMWeb web = new UMWeb(mode.getShareUrl());
        web.setTitle(mode.getProductTitle());
        String instr = mode.getProductInstr();
        // Descriptions longer than 30 characters are cut: a 45-character text becomes its first 30
        // characters plus "...", 33 in all.
        if (instr.length() > 30) {
            instr = instr.substring(0, 30) + "...";
        }
        web.setDescription(instr);
        web.setThumb(new UMImage(MyApplication.getContext(), mode.getMainPhoto()));
        // The share panel offers the four listed targets, and umShareListener reports how the
        // share ended.
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

    /**
     * Shows the spinner when a share starts and hides it on each of the three endings, with a
     * toast for success, failure or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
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
        // Each activity result is also passed to UMShareAPI, after the default handling.
        UMShareAPI.get(MyApplication.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the shared video player when the screen stops, so playback does not go on in
        // the background.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {

        // When the player manager takes the back press, the activity stays open; otherwise normal
        // back handling finishes it.
        if (VideoPlayerManager.instance().onBackPressed()) return;
        super.onBackPressed();
    }
}
