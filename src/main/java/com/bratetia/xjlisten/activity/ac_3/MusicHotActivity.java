/*
 * Shows a paged list of products from the getHotProduct endpoint, 20 items a page, in a ListView
 * that loads more when pulled up. doBusiness starts the page-1 request and then sets up the
 * refresh layout. The page-1 response creates blist and an adapter around it. Each later pull-up
 * waits two seconds, requests page PAGE and appends the results to that same blist in place. A
 * transport error on page 1 shows noNet, and an empty or unparsable page 1 shows noBook.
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

public class MusicHotActivity extends BaseActivity {
    /**
     * Next page to ask for on pull-up. It starts at 2 because init always fetches page 1. It rises
     * by one only after a non-empty page is appended, so a failed, rejected or empty load asks for
     * the same page again.
     */
    public int PAGE = 2;
    private ImageView back, search;
    private ListView bookLv;
    /**
     * Built in showUi. getMoreData treats null here as meaning no first page is on screen yet.
     */
    private MusicHotAdapter bookLvAdapter;
    private LinearLayout noNet, noBook;
    private AVLoadingIndicatorView avi;
    SimpleRefreshLayout refreshLayout;
    /**
     * The list the adapter was built with. Later pages are appended to this same object, so
     * assigning a new list after showUi would leave further pages out of the ListView.
     */
    private ArrayList<BookListBean> blist;

    @Override
    public int bindLayout() {
        return R.layout.activity_music_hot;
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
        // setListener registers this activity as the click listener for the back and search views,
        // and these are the two ids handled. Back closes the screen, and the search icon opens
        // SearchActivity.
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
        // Each view bound here is used by the request callbacks started from doBusiness.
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

        // Starts the first-page request; the pull-up listener registered next asks for page 2
        // onward, or for page 1 again while no first page is shown.
        init();
        initFresh();
    }

    /**
     * 初始化刷新控件
     */
    private void initFresh() {
        // Only pull-up loading is live. Pull-down is switched off, so onRefresh below only closes
        // the header after two seconds and never reloads anything.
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
                // The new Handler posts getMoreData two seconds later on the looper of the thread
                // that delivered onLoadMore. The footer stays open until a response or an error
                // calls onLoadMoreComplete.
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
        // Always asks for page 1 with 20 items. The URL is extended with whatever Utils.appendURL
        // returns for this activity, and the request is tagged with this activity in OkGo.
        OkGo.<String>post("http://api.example/product/getHotProduct" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo", 1)
                .params("pageSize", 20)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Only a body that StatusUtils accepts is parsed. Otherwise the screen is
                        // left exactly as it was.
                        if (StatusUtils.getIsStatus(s)) {
                            jsonData(s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A transport failure stops the spinner and shows noNet. The list and
                        // empty views keep whatever visibility they already had.
                        super.onError(call, response, e);
                        avi.hide();
                        noNet.setVisibility(View.VISIBLE);
                    }

                    private void jsonData(String s) {
                        try {
                            // blist is replaced rather than cleared, so every successful page-1
                            // load starts a fresh list, and showUi builds a new adapter around it.
                            blist = new ArrayList<>();
                            // Expects result.list to be a JSON array; a missing key throws
                            // JSONException, which is logged and shows the empty view.
                            String result = new JSONObject(s).getJSONObject("result").getJSONArray("list").toString();
                            Type listType = new TypeToken<ArrayList<BookListBean>>() {
                            }.getType();
                            // Gson maps each element of result.list to a BookListBean. The
                            // returned list is the object that later pages are appended to.
                            blist = new Gson().fromJson(result, listType);
                            showUi(blist);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showUi(new ArrayList<BookListBean>());
                        }
                    }
                });
    }

    /**
     * Shows either the list or the empty view for one page of data. With 3 items, the refresh
     * layout is shown and a new adapter wraps this exact list. With 0 items, noBook is shown and
     * the list is hidden. In both cases noNet is hidden and the spinner stops.
     */
    private void showUi(ArrayList<BookListBean> blist) {
        noNet.setVisibility(View.GONE);
        if (blist.size() > 0) {//有数据
            noBook.setVisibility(View.INVISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            // getMoreData appends to the field blist and then calls notifyDataSetChanged, which
            // depends on this adapter being built from that same list.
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
        // Without a first page on screen there is nothing to append to, so page 1 is asked again.
        if (bookLvAdapter == null) {
            // The footer is closed before page 1 is requested again. PAGE is left alone, so once
            // the first page appears, the next pull-up asks for page 2.
            refreshLayout.onLoadMoreComplete();
            init();
            return;
        }
        OkGo.<String>post("http://api.example/product/getHotProduct" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Closing the footer first means it closes even when the status check or
                        // the parsing then fails.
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
                                // An empty page marks the end: a toast is shown and the layout is
                                // put into its no-more state. For example, if page 3 returns [],
                                // PAGE stays at 3.
                                if (jsonArray.length() == 0) {
                                    Toast.makeText(MyApplication.getContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
                                    refreshLayout.showNoMore(true);
                                } else {
                                    // For example, page 2 returning 20 items makes the next
                                    // request page 3. The item count is not compared with
                                    // pageSize, so a short page still advances PAGE.
                                    PAGE++;
                                    Type listType = new TypeToken<ArrayList<BookListBean>>() {
                                    }.getType();
                                    ArrayList<BookListBean> blist = new Gson().fromJson(jsonArray.toString(), listType);
                                    // Appends to the field list that the adapter was built with,
                                    // not to the local list of the same name.
                                    MusicHotActivity.this.blist.addAll(blist);
                                    bookLvAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // A malformed page is only logged. The footer is already closed
                                // and PAGE is unchanged, so the next pull-up asks for the same
                                // page again.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
