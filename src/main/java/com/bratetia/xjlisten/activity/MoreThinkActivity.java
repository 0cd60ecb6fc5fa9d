/*
 * Shows the list of thinks for one product, taken from the id extra, with pull-up paging.
 * doBusiness sets up the refresh layout with pull-down off and calls getData. jsonData parses that
 * response into tmlist, and showUi hands the list to a new ThinkAdapter. Each pull-up waits two
 * seconds and calls getMoreData, which asks for page PAGE with 20 items; jsonData appends the
 * results to the same tmlist and notifies the adapter, or shows the no-more footer when a page is
 * empty. Load-more needs the adapter, so until the first response has been shown it only stops the
 * footer animation.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.ThinkAdapter;
import com.bratetia.xjlisten.mode.ThinkCommentMode;
import com.bratetia.xjlisten.mode.ThinksMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreThinkActivity extends BaseActivity {
    private ImageView back;
    SimpleRefreshLayout refreshLayout;
    ListView listView;
    private AVLoadingIndicatorView avi;
    /**
     * Next page number for load-more. It starts at 2, after the first page that getData requests
     * without a pageNo, and rises by one after each non-empty page, so load-more asks for pages 2,
     * 3, 4 in turn.
     */
    public int PAGE = 2;
    /**
     * The value PAGE is set back to when a load-more page comes back empty; nothing else in this
     * class changes it.
     */
    int oldPage = 0;
    int id;
    ThinkAdapter adapter;
    @Override
    public int bindLayout() {
        return R.layout.activity_morethink;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        back = $(R.id.back);
        refreshLayout = $(R.id.srl);
        listView = $(R.id.lv);
        avi = $(R.id.avi);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        id = getIntent().getIntExtra("id", 0);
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
                // The two-second delay comes before the request is sent. The footer keeps
                // animating until a getMoreData callback calls onLoadMoreComplete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        getData(id);
    }
    private void getMoreData() {
        // jsonData's load-more branch calls notifyDataSetChanged on the adapter, and the adapter
        // exists only after the first list has been shown. Before that, the footer is just
        // stopped.
        if (adapter == null) {
            refreshLayout.onLoadMoreComplete();
            return;
        }
        OkGo.post("http://app.sample-host.example/product/getProductThinkList" + Utils.appendURL(this))
                .tag(this)
                .params("productResourceId", id)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        // The footer is stopped before the status check, so it also ends for
                        // statuses other than 1; onError stops it when the request itself fails.
                        refreshLayout.onLoadMoreComplete();
                        if (status == 1) {
                            jsonData(s, false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }
                });
    }
    private void getData(int pro) {
        OkGo.post("http://app.sample-host.example/product/getProductThinkList" + Utils.appendURL(this))
                .tag(this)
                .params("productResourceId", pro)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        // Only status 1 is parsed and shown; any other status leaves the list
                        // without an adapter.
                        if (status == 1) {
                            jsonData(s, true);
                        }
                    }
                });

    }
    /**
     * Shared backing list: showUi passes it to the adapter, and load-more pages are appended to it
     * before notifyDataSetChanged.
     */
    ArrayList<ThinksMode> tmlist = new ArrayList<>();
    /**
     * Parses result.thinks. For load-more (isRefresh false), an empty array shows the no-more
     * footer and returns before touching the list, and a non-empty array advances PAGE. Each
     * element becomes a ThinksMode whose thinkCommentList is parsed with Gson, and a null
     * headPicture becomes an empty string. A JSONException stops parsing: items already appended
     * stay, but showUi or the notify is skipped.
     */
    private void jsonData(String sb, boolean isRefresh) {
        try {
            JSONObject bookObject = new JSONObject(sb);
            JSONObject resultObj = bookObject.getJSONObject("result");
            JSONArray thinks = resultObj.getJSONArray("thinks");
            if (!isRefresh) {
                if (thinks.length() == 0) {
                    showToast("已经是全部了");
                    refreshLayout.showNoMore(true);
                    PAGE = oldPage;
                    return;
                } else {
                    PAGE++;
                }
            }
            for (int i = 0; i < thinks.length(); i++) {
                JSONObject jsonObject = thinks.getJSONObject(i);
                int id = jsonObject.getInt("id");
                int productResourceId = jsonObject.getInt("productResourceId");
                String userName = jsonObject.getString("userName");
                String hp = "";
                if (!jsonObject.isNull("headPicture")) {
                    hp = jsonObject.getString("headPicture");
                }
                int commentNum = jsonObject.getInt("commentNum");
                int supportNum = jsonObject.getInt("supportNum");
                String createDate = jsonObject.getString("createDate");
                String comment = jsonObject.getString("comment");
                int isSupport = jsonObject.getInt("isSupport");
                int isVip = jsonObject.getInt("isVip");
                ThinksMode tks = new ThinksMode(id,id, productResourceId, userName, commentNum, supportNum, createDate, comment, isSupport, isVip);
                tks.setHeadPicture(hp);
                JSONArray thinkCommentList = jsonObject.getJSONArray("thinkCommentList");
                Type type1 = new TypeToken<ArrayList<ThinkCommentMode>>() {
                }.getType();
                ArrayList<ThinkCommentMode> tcm = new Gson().fromJson(thinkCommentList.toString(), type1);
                tks.setThinkCommentList(tcm);
                ArrayList<ThinksMode> ll = new ArrayList<>();
                ll.add(tks);
                tmlist.addAll(ll);
            }
            if (isRefresh) {
                showUi(tmlist);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the loading indicator and installs a new adapter over tmlist; only the first load
     * reaches it.
     */
    private void showUi(ArrayList<ThinksMode> tks) {
        avi.hide();
        adapter = new ThinkAdapter(this, tks);
        listView.setAdapter(adapter);
    }
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
