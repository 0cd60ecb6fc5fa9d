/*
 * Shows the user's purse records in a list with pull-down refresh and pull-up paging. doBusiness
 * calls getPurseInfo, whose reply replaces ulist and, when it is non-empty, creates the adapter in
 * showUi. Later pull-up loads call getMoreData, which appends further pages to the same ulist and
 * notifies that adapter, so getMoreData depends on getPurseInfo having filled both first. PAGE and
 * oldPage hold the paging position shared between calls. Both requests post to the same
 * userPurseInfo endpoint and read result.userPurses from a reply whose status is 1.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.AmountLvAdapter;
import com.bratetia.xjlisten.mode.UserPurses;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SwipeRefreshView;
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
 * 钱包信息
 */
public class AmountActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_amount;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    private ListView lv;
    private ImageView back;
    private SwipeRefreshView swipeRefreshView;
    private LinearLayout noData;
    private LinearLayout hasData;
    /**
     * Next page number to request. It starts at 2, and the first load in getPurseInfo sends no
     * paging parameters at all.
     */
    public int PAGE =2;
    private ArrayList<UserPurses> ulist;
    private AmountLvAdapter adapter;
    /**
     * Set to PAGE when a page reply arrives, before that reply is parsed.
     */
    int oldPage=0;

    @Override
    public void widgetClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
        }

    }

    @Override
    public void initView(View view) {
        lv= (ListView) $(R.id.amountLv);
        back= (ImageView) $(R.id.back);
        swipeRefreshView = (SwipeRefreshView) $(R.id.srl);
        noData= (LinearLayout) $(R.id.noData);
        hasData= (LinearLayout) $(R.id.hasData);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(AmountActivity.this)) {
            showToast("无网络连接，请检查网络");
        }

        getPurseInfo();

        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white); // 设置 圆圈的背景
        swipeRefreshView.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark); // 设置 圆圈的颜色
        // 下拉刷新的监听
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable(){ // 模拟 网络时间

                    @Override
                    public void run() {
                        swipeRefreshView.setRefreshing(false);
                    }
                }, 1200);
            }
        });
        //上拉加载更多
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // After a 1200 ms delay getMoreData is started, and the loading indicator is
                // cleared at once, before its reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                        swipeRefreshView.setLoading(false);
                    }
                }, 1200);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
    private void getMoreData(){
        // Asks for page PAGE with 20 rows; NO_CACHE makes every call go to the server.
        PostRequest request = OkGo.post("http://app.listen.example/user/userPurseInfo" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
               .params("pageNo",PAGE)
                .params("pageSize",20);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // oldPage takes the page just requested, so an empty reply sets PAGE back to that
                // same value.
                oldPage=PAGE;
                jsonData(s);
            }
            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                if (status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject1=jsonObject.getJSONObject("result");
                        JSONArray userPurses=jsonObject1.getJSONArray("userPurses");
                        // Worked example: with PAGE at 2, a reply with rows moves it to 3. If the
                        // request for page 3 then comes back empty, the toast says everything is
                        // loaded and PAGE stays 3, so the next pull asks for page 3 again.
                        if(userPurses.length()==0){
                            Toast.makeText(AmountActivity.this, "已经是全部了", Toast.LENGTH_SHORT).show();
                            PAGE=oldPage;
                        }else {
                            PAGE++;
                            Type listType = new TypeToken<ArrayList<UserPurses >>(){}.getType();
                            ArrayList<UserPurses > userPurses1 = new Gson().fromJson(userPurses.toString(),listType);
                            ulist.addAll(userPurses1);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(StatusUtils.getCode(s) == 300){
                    startAcAndEnd(LoginActivity.class);
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Failures only reach the default handler; PAGE and the list are left as they
                // were.
                super.onError(call, response, e);
            }
        });
    }

    private void getPurseInfo(){
        PostRequest request = OkGo.post("http://app.listen.example/user/userPurseInfo" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                jsonData(s);
            }

            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                // Replies whose status is not 1 are ignored here, leaving the screen as laid out.
                if (status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject1=jsonObject.getJSONObject("result");
                        JSONArray userPurses=jsonObject1.getJSONArray("userPurses");

                        Type listType = new TypeToken<ArrayList<UserPurses >>(){}.getType();
                        ArrayList<UserPurses > userPurses1 = new Gson().fromJson(userPurses.toString(),listType);
                        // The parsed list becomes ulist itself, and showUi hands that same list to
                        // the adapter, so later addAll calls appear after notifyDataSetChanged.
                        ulist=userPurses1;
                        showUi(userPurses1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }



    /**
     * An empty list hides hasData and shows noData without creating an adapter.
     */
    private void showUi(ArrayList<UserPurses> userPurses1) {
        if(userPurses1.size()>0){
            hasData.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            adapter = new AmountLvAdapter(this, userPurses1);
            lv.setAdapter(adapter);

        }else {
            hasData.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);


        }
    }
}
