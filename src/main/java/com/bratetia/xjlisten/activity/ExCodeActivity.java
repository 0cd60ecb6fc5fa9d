/*
 * Lists promotion records for the shop id kept in preferences, as VIP or as registered users
 * depending on the "tag" extra. doBusiness picks the mode and runs one first load, which replaces
 * clist and builds a new adapter on it. A pull-up waits two seconds and then calls getMoreData,
 * which requests page PAGE and appends non-empty pages to clist. clist, adapter, PAGE and oldPage
 * are shared between the first load and the paging callbacks, so paging needs a successful first
 * load before it can append.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.ExCodeAdapter;
import com.bratetia.xjlisten.mode.UserExpandBean;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:推广码使用记录
 */

public class ExCodeActivity extends BaseActivity {
    ListView listView;
    SimpleRefreshLayout refreshLayout;
    /**
     * Holds the "tag" extra. "vip" picks the VIP requests both for the first load and for every
     * later page.
     */
    private String Tag;
    private TextView title, ecSize;
    /**
     * Null until a first load succeeds; getMoreData checks this before it pages. The paging
     * callbacks append to it.
     */
    private ArrayList<UserExpandBean> clist;
    private ExCodeAdapter adapter;
    private ImageView back;
    int points = 0;
    double money = 0.0;

    @Override
    public int bindLayout() {
        return R.layout.activity_extension_code;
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
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        title = (TextView) $(R.id.exCodeTitle);
        ecSize = (TextView) $(R.id.ecSize);
        refreshLayout = (SimpleRefreshLayout) $(R.id.srl);
        listView = (ListView) $(R.id.lv);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)//黑色字体图标
                .init();
        // Only a toast is shown when offline; the requests below are still sent.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        Tag = getIntent().getStringExtra("tag");
        money = getIntent().getDoubleExtra("money", 0.00);
        points = getIntent().getIntExtra("points", 0);

        // With pull-down turned off, pull-up loading is the only refresh gesture this screen
        // enables.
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
                // new Handler() binds to the current thread's looper, and getMoreData runs 2000 ms
                // after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });

        // VIP mode sends type 1 and builds the adapter with flag 1. Any other tag uses the plain
        // list and flag 0.
        if (Tag.equals("vip")) {
            title.setText("推广VIP用户记录");
            initVipData();
        } else {
            title.setText("推广注册用户记录");
            initUserData();
        }
        // The number shown comes from the intent's "count" extra, defaulting to 0, not from the
        // list size. The empty-string concatenation turns the int into text.
        ecSize.setText("" + getIntent().getIntExtra("count", 0));
    }

    private void getMoreData() {
        // Until a first load has filled clist there is nothing to append to. The footer is closed
        // and the first load is retried instead of paging.
        if (clist == null) {
            refreshLayout.onLoadMoreComplete();
            if (Tag.equals("vip")) {
                initVipData();
            } else {
                initUserData();
            }
            return;
        }
        if (Tag.equals("vip")) {
            getMoreVipData();
        } else {
            getMoreUserData();
        }
    }

    private void getMoreUserData() {
        // shopId is read from preferences with -1 as the default and sent with every list request.
        int shopid = (Integer) SPUtils.get(this, "shopId", -1);
        PostRequest request = OkGo.post("http://api.storyhub.example/user/expandList" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopid)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The footer is closed and oldPage saved before parsing, so loading ends even when
                // the status is not 1.
                refreshLayout.onLoadMoreComplete();
                oldPage = PAGE;
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // PAGE is left unchanged on failure, so the next pull asks for the same page
                // again.
                super.onError(call, response, e);
                refreshLayout.onLoadMoreComplete();
            }

            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                if (status == 1) {
                    try {
                        JSONObject response = new JSONObject(s);
                        JSONObject result = response.getJSONObject("result");
                        JSONArray array = result.getJSONArray("userExpand");
                        // Trace with PAGE 2: oldPage becomes 2, an empty reply puts PAGE back to 2
                        // and shows the no-more footer, while a non-empty reply appends and moves
                        // PAGE to 3.
                        if (array.length() == 0) {
                            showToast("已经是全部了");
                            refreshLayout.showNoMore(true);
                            PAGE = oldPage;
                            return;
                        }
                        ++PAGE;

                        Type type = new TypeToken<ArrayList<UserExpandBean>>() {
                        }.getType();
                        ArrayList<UserExpandBean> list = new Gson().fromJson(array.toString(), type);
                        // Appends to the list passed to the adapter in showUi, then asks the
                        // adapter to redraw its rows.
                        clist.addAll(list);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initUserData() {
        int shopid = (Integer) SPUtils.get(this, "shopId", -1);
        // The first user load sends only shopId, with no pageNo or pageSize.
        PostRequest request = OkGo.post("http://api.storyhub.example/user/expandList" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopid)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                if (status == 1) {
                    try {
                        JSONObject response = new JSONObject(s);
                        JSONObject result = response.getJSONObject("result");
                        JSONArray array = result.getJSONArray("userExpand");
                        Type type = new TypeToken<ArrayList<UserExpandBean>>() {
                        }.getType();
                        // Assigns clist wholesale and builds a fresh adapter on it, which drops
                        // any rows appended before.
                        clist = new Gson().fromJson(array.toString(), type);
                        showUi(clist, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (StatusUtils.getCode(s) == 300) {
                    // Code 300 clears the saved login flag before switching to the login screen.
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });
    }

    /**
     * Each call creates a new adapter. flag is 0 for registered-user lists and 1 for VIP lists.
     */
    private void showUi(ArrayList<UserExpandBean> clist, int flag) {
        adapter = new ExCodeAdapter(this, clist, flag);
        listView.setAdapter(adapter);
    }

    /**
     * The next page number to request. It starts at 2 because the first load sends no pageNo, and
     * it rises by one after each non-empty page.
     */
    int PAGE = 2;
    /**
     * A copy of PAGE taken as a page reply arrives. It is written back into PAGE when that page
     * comes back empty.
     */
    int oldPage = 0;

    private void getMoreVipData() {
        int shopid = (Integer) SPUtils.get(this, "shopId", -1);
        // Same endpoint and page size of 20 as the user paging, with type 1 added to select VIP
        // records.
        PostRequest request = OkGo.post("http://api.storyhub.example/user/expandList" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopid)
                .params("type", 1)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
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
                int status = StatusUtils.getStatus(s);
                if (status == 1) {
                    try {
                        JSONObject response = new JSONObject(s);
                        JSONObject result = response.getJSONObject("result");
                        JSONArray array = result.getJSONArray("userExpand");
                        // Same empty-page rule as for user pages: the no-more footer is shown and
                        // PAGE is restored from oldPage.
                        if (array.length() == 0) {
                            showToast("已经是全部了");
                            refreshLayout.showNoMore(true);
                            PAGE = oldPage;
                            return;
                        }
                        ++PAGE;
                        Type type = new TypeToken<ArrayList<UserExpandBean>>() {
                        }.getType();
                        ArrayList<UserExpandBean> list = new Gson().fromJson(array.toString(), type);
                        clist.addAll(list);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initVipData() {
        int shopid = (Integer) SPUtils.get(this, "shopId", -1);
        // type 1 selects VIP records; like the user load, this first request carries no page
        // parameters.
        PostRequest request = OkGo.post("http://api.storyhub.example/user/expandList" + Utils.appendURL(this))
                .tag(this).params("shopId", shopid).params("type", 1).cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                if (status == 1) {
                    try {
                        JSONObject response = new JSONObject(s);
                        JSONObject result = response.getJSONObject("result");
                        JSONArray array = result.getJSONArray("userExpand");
                        Type type = new TypeToken<ArrayList<UserExpandBean>>() {
                        }.getType();
                        ArrayList<UserExpandBean> list = new Gson().fromJson(array.toString(), type);
                        // keep the loaded list so that paging can append to it
                        clist = list;
                        // Flag 1 tells the adapter these rows are VIP records.
                        showUi(list, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (StatusUtils.getCode(s) == 300) {
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });
    }

}
