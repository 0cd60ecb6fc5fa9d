/*
 * Shows the user's point-exchange records in a paged list of 20 per page. doBusiness loads page 1
 * through getData, which replaces elist, and showUi builds a new adapter around it. Pulling up
 * calls getMoreData after a two-second delay to append the next page. PAGE holds the next page to
 * request and oldPage the last one requested, and the load-more callbacks share both. Tapping a
 * row opens ExChangeDetailActivity with that record's exchange id.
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
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.ExChangeAdapter;
import com.bratetia.xjlisten.mode.ExChangeBean;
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

public class ExChangeActivity extends BaseActivity {

    private ImageView back;
    private ListView lv;
    private LinearLayout noex;
    private ArrayList<ExChangeBean> elist;
    private ExChangeAdapter adapter;
    SimpleRefreshLayout refreshLayout;
    private AVLoadingIndicatorView avi;
    //加载更多
    public int PAGE = 2;
    /**
     * PAGE is the next page to ask for. It starts at 2 because getData always loads page 1, and it
     * grows by one only after a non-empty page. oldPage records the page of the last successful
     * load-more response.
     */
    int oldPage = 0;
    @Override
    public void widgetClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }

    }

    @Override
    public int bindLayout(){
        return R.layout.activity_exchange;
    }

    @Override
    public void initView(View view){

        back = $(R.id.back);
        lv = $(R.id.lv);
        noex = $(R.id.noex);
        refreshLayout = $(R.id.srl);
        avi = $(R.id.avi);

    }

    @Override
    public void setListener(){

        back.setOnClickListener(this);

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext){

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }

        getData();

        // Only pull-up is enabled, so loading more is the only gesture this layout acts on.
        refreshLayout.setScrollEnable(true);
//只允许上拉加载更多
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
                // Waits two seconds before requesting the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });

    }
//加载更多
    private void getMoreData() {
        // Requests page PAGE from the same endpoint and with the same page size as getData.
        PostRequest request = OkGo.post("http://app.listenbook.example/user/getCreditsExchangelist" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The footer is closed on success and on error alike, so the next pull can start.
                refreshLayout.onLoadMoreComplete();
                // oldPage is set to PAGE before parsing. On an empty page, the reset to oldPage
                // therefore leaves PAGE unchanged: PAGE 3 is requested, oldPage becomes 3, and
                // PAGE stays 3.
                oldPage = PAGE;
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                refreshLayout.onLoadMoreComplete();
            }

            private void jsonData(String s) {
                int statusCode = StatusUtils.getStatus(s);
                if (statusCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray userCreditsExchange = result.getJSONArray("userCreditsExchange");
                        // If the first page never loaded there is no list or adapter to append to.
                        // The response is then dropped and page 1 is requested instead.
                        if (elist == null || adapter == null) {
                            getData();
                            return;
                        }
                        // An empty page ends paging: a toast, the no-more footer, and PAGE left
                        // where it was.
                        if (userCreditsExchange.length() == 0) {
                            Toast.makeText(ExChangeActivity.this, "已经是全部了", Toast.LENGTH_SHORT).show();
                            refreshLayout.showNoMore(true);
                            PAGE = oldPage;
                            return;
                        }
                        // Example: after page 2 returns 20 records, PAGE becomes 3, the records
                        // are appended to elist, and the existing adapter is told to redraw.
                        PAGE++;
                        Type type = new TypeToken<ArrayList<ExChangeBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<ExChangeBean> dataMore = gson.fromJson(userCreditsExchange.toString(), type);
                        elist.addAll(dataMore);
                        adapter.notifyDataSetChanged();//通知数据刷新
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    /**
     * Loads page 1 and replaces elist with a new list, which showUi then wraps in a fresh adapter.
     * On code 300 it stores isLogin as false in SPUtils and opens LoginActivity.
     */
    private void getData() {
        PostRequest request = OkGo.post("http://app.listenbook.example/user/getCreditsExchangelist" + Utils.appendURL(this))
                .tag(this)
                .params("pageNo", 1)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The loading indicator is hidden here on error, and in showUi on success.
                avi.hide();
            }

            private void jsonData(String s) {
                int statusCode = StatusUtils.getStatus(s);
                if (statusCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray userCreditsExchange = result.getJSONArray("userCreditsExchange");
                        Type type = new TypeToken<ArrayList<ExChangeBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        elist = gson.fromJson(userCreditsExchange.toString(), type);
                        showUi(elist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (StatusUtils.getCode(s) == 300) {
                    //用户状态修改为未登录
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                    startAcAndEnd(LoginActivity.class);
                }

            }
        });

    }

    /**
     * An empty list shows the noex placeholder in place of the ListView. The click listener reads
     * from the elist parameter, which is the same object as the field after getData. Rows that
     * getMoreData appends are therefore reachable by position as well.
     */
    private void showUi(final ArrayList<ExChangeBean> elist) {

        avi.hide();
        if (elist.size() == 0) {
            noex.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            noex.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
        adapter = new ExChangeAdapter(this, elist);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转详情
                Intent intent = new Intent(ExChangeActivity.this, ExChangeDetailActivity.class);
                intent.putExtra("id", elist.get(position).getExchangeId());
                startActivity(intent);
            }
        });
    }
}
