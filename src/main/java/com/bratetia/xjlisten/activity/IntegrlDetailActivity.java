/*
 * Shows a points balance and a paged list of credit records, both fetched over HTTP with OkGo.
 * doBusiness sets up a refresh layout that allows only pull-up loading, then starts two
 * independent requests. getMyPoint fills the balance text, and getData loads page 1, after which
 * showUi builds the adapter and switches between the data view and the empty view. Pulling up
 * calls getMoreData after a 2-second delay; it requests page PAGE, appends the results to the
 * shared list and advances PAGE. The list and adapter fields are created by the first-page load
 * and reused by every later page.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.IntegrlAdapter;
import com.bratetia.xjlisten.mode.IntegralBean;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle hooks overridden here supply the layout id, view lookups, listeners and startup
 * requests. widgetClick handles the clicks registered in setListener.
 */
public class IntegrlDetailActivity extends BaseActivity{
    private ListView rv;
    private IntegrlAdapter adapter;
    /**
     * Holds every record shown so far. getData replaces it with the page-1 result, and getMoreData
     * extends it in place.
     */
    private ArrayList<IntegralBean> list;
    private ImageView back;
    private LinearLayout toDuihuan;
    private TextView myPoints;
    private LinearLayout noDataLL;
    private LinearLayout hasDataLL;
    /**
     * Wraps both the data view and the empty view. It is made visible only once the first-page
     * request succeeds or fails, at which point the avi spinner is hidden.
     */
    private LinearLayout showDatas;
    private AVLoadingIndicatorView avi;
    private SimpleRefreshLayout refreshLayout;
    // 第一页由 getData 加载，加载更多从第二页开始
    public int PAGE = 2;
    @Override
    public int bindLayout() {
        return R.layout.activity_integrl_detail;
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
        rv= (ListView) $(R.id.itegrl_lv);
        back= (ImageView) $(R.id.back);
        toDuihuan= (LinearLayout) $(R.id.toDuihuan);
        myPoints= (TextView) $(R.id.myPoints);
        noDataLL= (LinearLayout)$(R.id.noDataLL);
        hasDataLL= (LinearLayout)$(R.id.hasDataLL);
        showDatas= (LinearLayout)$(R.id.showDatas);
        avi = (AVLoadingIndicatorView) $(R.id.avi);
        refreshLayout= (SimpleRefreshLayout)$(R.id.srl);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        toDuihuan.setOnClickListener(this);
    }

    int oldPage=0;

    @Override
    public void widgetClick(View v) {

        switch (v.getId())
        {
            // The back button and the toDuihuan button both just close this screen.
            case R.id.back:
                finish();
                break;
            case R.id.toDuihuan:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar status-bar setup made in doBusiness for this activity.
        ImmersionBar.with(this).destroy();
    }
    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar()
                .statusBarDarkFont(true).init();
        // This only shows a warning; the requests below are still sent.
        if(!NetUtils.isNetworkConnected(this))
        {
            showToast("无网络连接，请检查网络");
        }
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        // Pull-down is disabled, so loading is driven only by the pull-up footer through
        // onLoadMore.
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
                // Waits 2000 ms on a Handler before requesting the next page. The footer stays in
                // its loading state until onLoadMoreComplete is called in either callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        // The balance request and the first-page request run independently and update separate
        // views, so their responses may arrive in either order.
        getMyPoint();
        getData();

    }
    private void getMoreData()
    {
        // Sends the current PAGE with the same page size of 20 that getData uses, so later pages
        // continue directly after the first load.
        OkGo.post("http://app.service.example/user/getCreditsRecordList"+ Utils.appendURL(this))
                .tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Ends the footer animation before parsing, so it is reset whatever the
                        // page contains.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();

                    }
                    private void jsonData(String s)
                    {
                        try {
                                JSONObject obj = new JSONObject(s);
                                JSONArray arr=obj.getJSONObject("result").getJSONArray("userCreditsRecords");
                                // An empty array means the server has no more records. The footer
                                // then switches to its no-more state and the list is left as it
                                // is.
                                if(arr.length()==0)
                                {
                                    showToast("已经是全部了");
                                    refreshLayout.showNoMore(true);
                                    PAGE=oldPage;
                                }
                                else
                                {
                                    // Appending below relies on the list and adapter that showUi
                                    // created from a non-empty first page.
                                    PAGE++;
                                    Type listType = new TypeToken<ArrayList<IntegralBean>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    ArrayList<IntegralBean> list1 = gson.fromJson(arr.toString(), listType);
                                    // Adds to the same list that showUi passed to the adapter,
                                    // then notifies the adapter so the new rows are drawn.
                                    list.addAll(list1);
                                    adapter.notifyDataSetChanged();
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }
    //获取我的积分
    private void getMyPoint()
    {
        OkGo.post("http://app.service.example/user/userPurse"+ Utils.appendURL(this))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                    }
                    private void jsonData(String s)
                    {
                        // StatusUtils.getStatus decides success; a status of 1 means the balance
                        // can be read from result.userPoints.
                        if(StatusUtils.getStatus(s)==1)
                        {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(s);
                                // The value is read as an int and turned into text by
                                // concatenation, so 120 is displayed as "120".
                                int myPointStr= obj.getJSONObject("result").getInt("userPoints");
                                myPoints.setText(myPointStr+"");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // Any non-success status other than code 300 is ignored and leaves the
                            // balance text unchanged.
                            int code=StatusUtils.getCode(s);
                            // Code 300 clears the stored isLogin flag and calls startAcAndEnd with
                            // LoginActivity.
                            if(code==300)
                            {
                                SPUtils.put(MyApplication.getContext(), "isLogin", false);
                                startAcAndEnd(LoginActivity.class);
                            }
                        }
                    }

                });
    }
    private void getData()
    {
        OkGo.post("http://app.service.example/user/getCreditsRecordList"+ Utils.appendURL(this))
                .tag(this)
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
                        super.onError(call, response, e);
                        // On failure the spinner is replaced by the container, but neither the
                        // data view nor the empty view is chosen.
                        avi.hide();
                        showDatas.setVisibility(View.VISIBLE);
                    }
                    private void jsonData(String s)
                    {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(s);
                            Type listType = new TypeToken<ArrayList<IntegralBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // This new list is immediately replaced by the ArrayList that Gson
                            // builds from the result.userCreditsRecords array.
                            list=new ArrayList<>();
                            list=gson.fromJson(obj.getJSONObject("result").getJSONArray("userCreditsRecords").toString(), listType);
                            showUi(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }
    private void showUi(ArrayList<IntegralBean>  arrayList)
    {
        avi.hide();
        showDatas.setVisibility(View.VISIBLE);
        // When the first page is empty, noDataLL is shown and no adapter is set on the list view.
        if(arrayList.size()>0)
        {
            hasDataLL.setVisibility(View.VISIBLE);
            noDataLL.setVisibility(View.GONE);
            // The adapter is created here over the same list that getMoreData later appends to.
            adapter = new IntegrlAdapter(this, arrayList);
            rv.setAdapter(adapter);
        }
        else
        {
            hasDataLL.setVisibility(View.GONE);
            noDataLL.setVisibility(View.VISIBLE);
        }
    }

}
