/*
 * Shows the shop's collected items in a list with pull-up paging, and opens a detail screen for
 * the tapped row. doBusiness sets up the refresh layout and calls getData, whose first page fills
 * clist and creates the adapter through showUi. Later pull-ups run getMoreData after a two-second
 * delay and append to that same clist. PAGE and oldPage carry the next page number between
 * requests, and a null adapter tells getMoreData that the first page is still missing.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.adapter.CollectionAdapter;
import com.bratetia.xjlisten.mode.CollectionBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's collections. The first 20 are loaded in doBusiness, and each pull-up appends
 * the next page of 20, or loads the first 20 again if they never arrived.
 */
public class CollectionActivity extends BaseActivity {

    ListView listView;

    SimpleRefreshLayout refreshLayout;

    private ImageView back;
    private AVLoadingIndicatorView avi;
    /**
     * Holds every row loaded so far. The adapter and the row click listener both read this list,
     * so rows appended here are seen by both.
     */
    private ArrayList<CollectionBean> clist;
    /**
     * Stays null until the first page has been parsed successfully.
     */
    private CollectionAdapter adapter;

    /**
     * isCol wraps the list and is shown when the first page has rows; noCol is the empty-state
     * layout.
     */
    private LinearLayout isCol, noCol;

    /**
     * Next page number to request on pull-up. It starts at 2 because getData always fetches pageNo
     * 1, and it is advanced only when a page comes back non-empty.
     */
    public int PAGE = 2;
    /**
     * Copy of PAGE taken when a load-more response arrives; an empty page restores PAGE from it,
     * so the next pull-up asks for that same page again.
     */
    int oldPage = 0;

    @Override
    public int bindLayout() {
        return R.layout.activity_collection;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        isCol = (LinearLayout) $(R.id.isCol);
        noCol = (LinearLayout) $(R.id.noCol);
        avi = (AVLoadingIndicatorView) $(R.id.avi);
        refreshLayout = (SimpleRefreshLayout) $(R.id.srl);
        listView = (ListView) $(R.id.lv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Without a connection only a toast is shown; the setup and the request below still run.
        if (NetUtils.isNetworkConnected(this)) {

        } else {
            showToast("无网络连接，请检查网络");
        }

        refreshLayout.setScrollEnable(true);//是否可以滚动,设置成 false,下拉刷新和加载更多将不生效
        refreshLayout.setPullUpEnable(true);// 是否可以加载更多
        refreshLayout.setPullDownEnable(false);// 是否可以下拉刷新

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
                }, 2 * 1000);
            }

            @Override
            public void onLoadMore() {
                // Waits two seconds on the main thread's looper before sending the request, so the
                // loading footer stays up for at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2 * 1000);
            }
        });

        // Loads the first page; its result decides whether the list or the empty-state layout is
        // shown.
        getData();
    }

    //第一次获取PAGE1 的 20条数据
    private void getData() {
        // The shopId comes from shared preferences, defaults to -1 when none is stored, and is
        // sent unchanged.
        int shopId = (int) SPUtils.get(CollectionActivity.this, "shopId", -1);
        PostRequest post = OkGo.post("http://service.example/user/getCollectionItems" + Utils.appendURL(CollectionActivity.this));
        // Same endpoint and parameters as getMoreData, except that pageNo is fixed at 1 here.
        post.tag(this)
                .params("shopId", shopId)
                .params("pageNo", 1)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed first load hides the spinner and shows the empty-state layout,
                        // the same as an empty result.
                        super.onError(call, response, e);
                        avi.hide();
                        isCol.setVisibility(View.GONE);
                        noCol.setVisibility(View.VISIBLE);
                    }

                    private void jsonData(String s) {

                        // Status 1 means success. Otherwise code 300 starts LoginActivity through
                        // startAcAndEnd and clears the isLogin flag, and any other status leaves
                        // the spinner showing.
                        if (StatusUtils.getStatus(s) == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);

                                String combines = jsonObject.getJSONObject("result").getString("combines");
                                JSONArray collections = jsonObject.getJSONObject("result").getJSONArray("collections");

                                Type type = new TypeToken<ArrayList<CollectionBean>>() {
                                }.getType();
                                // Replaces clist with a new list; showUi then builds a fresh
                                // adapter over it.
                                clist = new Gson().fromJson(collections.toString(), type);

                                showUi(clist, combines);

                            } catch (JSONException e) {
                                // A malformed body is only logged, so the spinner stays visible
                                // and no adapter is created.
                                e.printStackTrace();
                            }
                        } else if (StatusUtils.getCode(s) == 300) {
                            startAcAndEnd(LoginActivity.class);
                            SPUtils.put(MyApplication.getContext(), "isLogin", false);
                        }
                    }
                });
    }

    //获取数据
    private void getMoreData() {
        // Page 1 never loaded, so a pull-up loads it again instead of appending page 2.
        if (adapter == null) {
            refreshLayout.onLoadMoreComplete();
            getData();
            return;
        }
        // Same request as getData, but pageNo is taken from PAGE.
        int shopId = (int) SPUtils.get(CollectionActivity.this, "shopId", -1);
        PostRequest post = OkGo.post("http://service.example/user/getCollectionItems" + Utils.appendURL(CollectionActivity.this));
        post.tag(this)
                .params("shopId", shopId)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // The footer is released before parsing, so it stops on every successful
                        // response, including error statuses and empty pages.
                        refreshLayout.onLoadMoreComplete();
                        oldPage = PAGE;
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    private void jsonData(String s) {
                        // Responses whose status is not 1 are ignored here, without the login
                        // redirect that getData performs.
                        if (StatusUtils.getStatus(s) == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONArray collections = jsonObject.getJSONObject("result").getJSONArray("collections");

                                // An empty page marks the end: the layout shows its no-more bottom
                                // view and PAGE is not advanced.
                                if (collections.length() == 0) {
                                    showToast("已经是全部了");
                                    refreshLayout.showNoMore(true);
                                    PAGE = oldPage;
                                    return;
                                }

                                // Example: page 2 returns 20 rows, so PAGE becomes 3 for the next
                                // pull-up; if page 3 then comes back empty, PAGE stays 3.
                                PAGE++;

                                Type type = new TypeToken<ArrayList<CollectionBean>>() {
                                }.getType();
                                ArrayList<CollectionBean> blist = new Gson().fromJson(collections.toString(), type);

                                // Guarded above: getData has already filled clist and created the
                                // adapter. The click listener reads this same list, so the
                                // appended rows are routed correctly once notifyDataSetChanged
                                // redraws them.
                                clist.addAll(blist);

                                adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //显示我的合集
    private void showUi(final ArrayList<CollectionBean> clist, String combines) {
        // Picks the list container or the empty-state layout from the size of the first page.
        if (clist.size() > 0) {
            isCol.setVisibility(View.VISIBLE);
            noCol.setVisibility(View.GONE);
        } else {
            isCol.setVisibility(View.GONE);
            noCol.setVisibility(View.VISIBLE);
        }

        avi.hide();
        // Each call builds a new adapter over the given list and replaces any earlier one on the
        // ListView.
        adapter = new CollectionAdapter(this, clist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing depends on isCombines and colletionType together. Type 3 means a
                // category when combined but audio otherwise, and type 4 opens JDSpActivity or
                // ShowSpActivity. Combined items send getResourceId as id, plain items send
                // getSomethingId, and types not listed do nothing.
                if (clist.get(position).getIsCombines() == 1) {//是合辑
                    if (clist.get(position).getColletionType() == 4) {//收藏的是视频
                        Intent intent = new Intent(CollectionActivity.this, JDSpActivity.class);
                        intent.putExtra("id", clist.get(position).getResourceId());

                        intent.putExtra("tag",true);//有，如果是收藏的就set，如果不是就不传

                        startActivity(intent);
                    } else if (clist.get(position).getColletionType() == 3) {//收藏的是分类
                        Intent intent = new Intent(CollectionActivity.this, ColimnActivity.class);
                        // Combined categories also pass getSomethingId as categoryId, alongside
                        // the resource id.
                        intent.putExtra("categoryId", clist.get(position).getSomethingId());
                        intent.putExtra("id", clist.get(position).getResourceId());

                        intent.putExtra("tag",true);

                        startActivity(intent);
                    }
                } else {//不是合辑

                    int colletionType = clist.get(position).getColletionType();

                    if (colletionType == 2) {//是资讯

                        Intent intent = new Intent(CollectionActivity.this, ShowWzActivity.class);
                        intent.putExtra("id", clist.get(position).getSomethingId());
                        startActivity(intent);

                    } else if (colletionType == 3) {//音频

                        Intent intent = new Intent(CollectionActivity.this, AudioDetailActivity.class);
                        intent.putExtra("id", clist.get(position).getSomethingId());
                        startActivity(intent);

                    } else if (colletionType == 4) {//视频

                        Intent intent = new Intent(CollectionActivity.this, ShowSpActivity.class);
                        intent.putExtra("id", clist.get(position).getSomethingId());
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
