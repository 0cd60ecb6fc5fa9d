/*
 * Shows the user's own questions in a paged list. doBusiness sets up the refresh layout for
 * pull-up loading only and calls getMyQuestion, which posts page 1 for the stored shopId and hands
 * the parsed list to showUi. Each pull-up waits two seconds and then calls getMoreData, which
 * posts the page held in PAGE, appends the rows to qlist and advances PAGE. PAGE, oldPage, qlist
 * and adapter are shared between the two loaders. A code of 300 on the first load clears the login
 * flag and moves to LoginActivity.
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
import com.bratetia.xjlisten.adapter.MyQuestionAdapter;
import com.bratetia.xjlisten.mode.QuestionBean;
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

public class MyQuestionActivity extends BaseActivity{
    private ImageView back;
    private ListView lv;
    private LinearLayout noQ;
    private AVLoadingIndicatorView avi;
    private ArrayList<QuestionBean> qlist;
    private MyQuestionAdapter adapter;
    SimpleRefreshLayout refreshLayout;
    @Override
    public int bindLayout() {
        return R.layout.activity_myquestion;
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
        back = (ImageView) $(R.id.back);
        lv = (ListView) $(R.id.questionlv);
        noQ = (LinearLayout) $(R.id.noQ);
        avi = (AVLoadingIndicatorView)$(R.id.avi);
        refreshLayout = (SimpleRefreshLayout) $(R.id.srl);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // The missing connection only triggers a toast; setup and the first request still run.
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        refreshLayout.setScrollEnable(true);//是否滚动显示View
        refreshLayout.setPullUpEnable(true);//是否开启上拉加载功能
        refreshLayout.setPullDownEnable(false);//是否开启下拉刷新功能

        refreshLayout.setHeaderView(new SimpleRefreshView(this));//设置顶部View
        refreshLayout.setFooterView(new SimpleLoadView(this));//设置加载更多View
        refreshLayout.setBottomView(new SimpleBottomView(this));//设置底部View
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                },2000);
            }

            @Override
            public void onLoadMore() {
                // The two-second delay comes before the request is sent, so the loading footer
                // stays visible for at least that long.
                new Handler().postDelayed(new Runnable() {
                    // 获取更多数据
                    @Override
                    public void run() {
                        getMoreData();
                    }
                },2000);
            }
        });
        // Always loads page 1 first; pull-up pages start from the initial value of PAGE.
        getMyQuestion();

    }

    /**
     * 查看更多
     */
    private void getMoreData() {
        // shopId comes from SPUtils with -1 as the fallback when nothing is stored, and that value
        // is sent as it is.
        int shopId = (int) SPUtils.get(MyQuestionActivity.this,"shopId",-1);
        PostRequest request = OkGo.post("http://app.listenservice.example/user/myQuestion"+ Utils.appendURL(MyQuestionActivity.this)).tag(MyQuestionActivity.this)
                .params("pageNo",PAGE)
                .params("shopId",shopId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // oldPage records the page that was just requested so that an empty answer can put
                // PAGE back to it. Example: PAGE 2 returns five rows, so PAGE becomes 3; page 3
                // then comes back empty, oldPage is 3, PAGE stays 3, and a later pull-up asks for
                // page 3 again.
                oldPage = PAGE;
                // The footer is closed in both onSuccess and onError, so a failed page never
                // leaves the spinner running.
                refreshLayout.onLoadMoreComplete();
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                refreshLayout.onLoadMoreComplete();
            }

            private void jsonData(String s) {
                // Only status 1 is handled here. Unlike the first load, other codes are ignored
                // and cause no redirect to login.
                if (StatusUtils.getStatus(s) == 1){
                    JSONObject object = null;
                    try {
                        object = new JSONObject(s);
                        JSONObject o2 = object.getJSONObject("result");
                        JSONArray arr = o2.getJSONArray("userQuestions");
                        if (arr.length() == 0){
                            Toast.makeText(MyQuestionActivity.this, "已经是全部了", Toast.LENGTH_SHORT).show();
                            refreshLayout.showNoMore(true);//显示没有更多数据
                            PAGE = oldPage;
                        }else{
                            PAGE++;
                            ArrayList<QuestionBean> qlist2;
                            Type listType = new TypeToken<ArrayList<QuestionBean>>(){}.getType();
                            Gson gson=new Gson();
                            qlist2 = gson.fromJson(arr.toString(), listType);
                            // If the first load never built an adapter, this page becomes the list
                            // and showUi creates the adapter. Otherwise the rows are appended to
                            // the same qlist object that showUi received, and the adapter is
                            // notified.
                            if (qlist == null || adapter == null){
                                qlist = qlist2;
                                showUi(qlist);
                            }else{
                                qlist.addAll(qlist2);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getMyQuestion() {
        int shopId = (int) SPUtils.get(MyQuestionActivity.this,"shopId",-1);
        PostRequest request = OkGo.post("http://app.listenservice.example/user/myQuestion"+ Utils.appendURL(MyQuestionActivity.this)).tag(MyQuestionActivity.this)
                .params("pageNo",1)
                .params("shopId",shopId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Parses the first page, replacing qlist.
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a request failure the spinner is hidden and the empty placeholder is shown in
                // place of the list.
                avi.hide();
                noQ.setVisibility(View.VISIBLE);
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1){
                    JSONObject object = null;
                    try {
                        object = new JSONObject(s);
                        Type listType = new TypeToken<ArrayList<QuestionBean>>(){}.getType();
                        Gson gson=new Gson();
                        // qlist is replaced by the userQuestions array of page 1.
                        qlist = gson.fromJson(object.getJSONObject("result").getJSONArray("userQuestions").toString(), listType);
                        showUi(qlist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON falls back to the same empty placeholder that a request
                        // error shows.
                        avi.hide();
                        noQ.setVisibility(View.VISIBLE);
                    }
                }else if (StatusUtils.getCode(s) == 300){
                    SPUtils.put(MyApplication.getContext(),"isLogin",false);
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });
    }

    /**
     * Shows the placeholder when the list is empty and the ListView otherwise, then hides the
     * spinner and installs a new adapter over the given list. The click handler indexes into that
     * same list object, and getMoreData appends to it, so row positions stay aligned with its
     * entries. A tap opens QuestionActivity with the shop id, product id, shop name and photo of
     * that row.
     */
    private void showUi(ArrayList<QuestionBean> qlist) {
        if (qlist.size() == 0){
            noQ.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }else{
            noQ.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
        avi.hide();
        adapter = new MyQuestionAdapter(this,qlist);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyQuestionActivity.this,QuestionActivity.class);
                intent.putExtra("shopId",qlist.get(position).getShopId());
                intent.putExtra("productId",qlist.get(position).getProductId());
                intent.putExtra("name",qlist.get(position).getShopName());
                intent.putExtra("shopImg",qlist.get(position).getShopPhoto());
                startActivity(intent);
            }
        });
    }

    /**
     * Starts at 2 because the initial load has already fetched page 1, so the first pull-up asks
     * for page 2.
     */
    public int PAGE = 2;
    /**
     * Page of the last successful load-more request; an empty answer restores PAGE to this value.
     */
    int oldPage = 0;
}
