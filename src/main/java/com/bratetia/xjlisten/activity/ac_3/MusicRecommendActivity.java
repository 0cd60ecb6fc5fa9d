/*
 * Shows a paged list from the getHotProduct endpoint, 20 items a page, in a ListView that loads
 * more when pulled up. It uses MusicHotAdapter and BookListBean. doBusiness starts the page-1
 * request and then sets up the refresh layout. The page-1 response creates blist and the adapter.
 * Each pull-up waits two seconds, requests page PAGE and appends to blist in place. A transport
 * error on page 1 shows noNet, and an empty page 1 shows noBook.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.adapter.adapter_3.MusicHotAdapter;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicRecommendActivity extends BaseActivity {
    /**
     * Next page to request on pull-up. It starts at 2 because init always fetches page 1, and it
     * rises only after a non-empty page is appended.
     */
    public int PAGE = 2;
    private ImageView back, search;
    private ListView bookLv;
    /**
     * Built in showUi from blist. getMoreData notifies it after appending a page.
     */
    private MusicHotAdapter bookLvAdapter;
    private LinearLayout noNet, noBook;
    private AVLoadingIndicatorView avi;
    SimpleRefreshLayout refreshLayout;
    /**
     * Set from the page-1 response. Later pages are added to this same object so that the adapter
     * built around it sees them.
     */
    private ArrayList<BookListBean> blist;

    @Override
    public int bindLayout() {
        return R.layout.activity_music_recommend;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        // setListener registers this activity for the back and search views. Back finishes the
        // screen, and the search icon starts SearchActivity.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.intSearch:
                startActivity(SearchActivity.class);
                break;
        }
    }

    @Override
    public void initView(View view) {
        avi = $(R.id.avi);
        back = $(R.id.back);
        bookLv = $(R.id.blv);
        search = $(R.id.intSearch);
        noNet = $(R.id.noNet);
        noBook = $(R.id.noBook);
        refreshLayout = $(R.id.srl);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        //设置系统透明沉浸栏
        setTranspantBar();

        // init only queues an asynchronous request, so the refresh layout below is configured
        // before any response is handled.
        init();
        initFresh();
    }

    /**
     * 初始化刷新控件
     */
    private void initFresh() {
        // Pull-down is disabled, so the onRefresh callback only closes the header after two
        // seconds and never reloads.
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
                        refreshLayout.onRefreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // After a two-second delay getMoreData runs. The footer stays in its loading state
                // until the request's success or error callback calls onLoadMoreComplete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        avi.show();
        // Always fetches page 1 with 20 items. The URL is extended with the value Utils.appendURL
        // returns, and the request is tagged with this activity.
        OkGo.<String>post("http://api.example/product/getHotProduct" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo", 1)
                .params("pageSize", 20)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Only a body that StatusUtils accepts is parsed. Any other body leaves
                        // the screen as it is.
                        if (StatusUtils.getIsStatus(s)) {
                            jsonData(s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A transport failure stops the spinner and shows noNet.
                        super.onError(call, response, e);
                        avi.hide();
                        noNet.setVisibility(View.VISIBLE);
                    }

                    private void jsonData(String s) {
                        try {
                            // The list is replaced, not cleared, so each successful page-1 load
                            // starts from a fresh list.
                            blist = new ArrayList<>();
                            String result = new JSONObject(s).getJSONObject("result").getJSONArray("list").toString();
                            Type listType = new TypeToken<ArrayList<BookListBean>>() {
                            }.getType();
                            // Gson turns each element of result.list into a BookListBean.
                            blist = new Gson().fromJson(result, listType);
                            showUi(blist);
                        } catch (JSONException e) {
                            // A body without result.list is only logged, and showUi is not
                            // reached.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * For example, 5 items: noBook is hidden, the refresh layout is shown, and a new adapter wraps
     * this list. 0 items: noBook is shown and the list area is hidden. The spinner stops in both
     * cases.
     */
    private void showUi(ArrayList<BookListBean> blist) {
        if (blist.size() > 0) {//有数据
            noBook.setVisibility(View.INVISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            // The adapter is built from the same list object that getMoreData appends to before
            // calling notifyDataSetChanged.
            bookLvAdapter = new MusicHotAdapter(this, blist, 1, 1);
            bookLv.setAdapter(bookLvAdapter);
        } else {//无数据
            noBook.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        }
        avi.hide();
    }

    /**
     * 添加网络数据
     */
    private void getMoreData() {
        // Requests page PAGE with 20 items and bypasses the cache, so every later page comes from
        // the network.
        OkGo.<String>post("http://api.example/product/getHotProduct" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The footer is closed before parsing, so it closes whatever the body
                        // contains.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    public void jsonData(String json) {
                        if (StatusUtils.getIsStatus(json)) {
                            try {
                                JSONArray jsonArray = new JSONObject(json).getJSONObject("result").getJSONArray("list");
                                // An empty page shows a toast and switches the layout to its
                                // no-more state, leaving PAGE unchanged.
                                if (jsonArray.length() == 0) {
                                    Toast.makeText(MyApplication.getContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
                                    refreshLayout.showNoMore(true);
                                } else {
                                    // For example, page 2 returning 20 items makes the next
                                    // request page 3.
                                    PAGE++;
                                    Type listType = new TypeToken<ArrayList<BookListBean>>() {
                                    }.getType();
                                    ArrayList<BookListBean> blist = new Gson().fromJson(jsonArray.toString(), listType);
                                    // Appends to the field list the adapter was built with, not to
                                    // the local list of the same name.
                                    MusicRecommendActivity.this.blist.addAll(blist);
                                    bookLvAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // A malformed page is logged and PAGE stays put, so the next
                                // pull-up requests the same page.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
