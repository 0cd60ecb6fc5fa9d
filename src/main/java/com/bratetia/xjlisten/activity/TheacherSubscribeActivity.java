/*
 * Shows a list fetched from one server endpoint in a ListView, paging further results in on
 * pull-up. doBusiness sets up the pull-up refresh layout and starts the first load; getData and
 * getMoreData post to the same endpoint and pass successful replies to jsonData, which parses
 * result.shops with Gson and either rebuilds the list and adapter or appends to them. PAGE and
 * oldPage are the paging state those calls share. Leaving by the back button or back key posts an
 * AddressBean event before finishing, and onRestart reloads the first page.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.bratetia.xjlisten.adapter.TheacherSubAdapter;
import com.bratetia.xjlisten.mode.AddressBean;
import com.bratetia.xjlisten.mode.TheacherSubMode;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheacherSubscribeActivity extends BaseActivity {

    private ImageView back;
    /**
     * Holds every item shown so far; replaced on a first load and extended by each non-empty
     * load-more reply.
     */
    ArrayList<TheacherSubMode> tlist;
    private ListView listView;
    private AVLoadingIndicatorView avi;
    private TheacherSubAdapter adapter;
    private SimpleRefreshLayout refreshLayout;
    /**
     * Next page number for load-more. The first request sends no pageNo, and every first-load
     * reply sets this back to 2, so the first pull-up asks for page 2.
     */
    public int PAGE = 2;
    private TextView toFocus;


    @Override
    public int bindLayout() {
        return R.layout.activity_theacher_sub;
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
        // Both the back button and the hardware back key post the AddressBean event before
        // finishing, so the two exits behave the same.
        switch (v.getId()) {
            case R.id.back:
                EventBus.getDefault().post(new AddressBean());
                finish();
                break;
            case R.id.toFoucs:
                startAcAndEnd(DYTeacherActivity.class);
                break;
        }
    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        listView = (ListView) $(R.id.dyList);
        avi = (AVLoadingIndicatorView) $(R.id.avi);
        refreshLayout = (SimpleRefreshLayout) $(R.id.srl);
        toFocus = (TextView) $(R.id.toFoucs);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        toFocus.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
        // Only warns; both requests are still sent without a connection.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        // Only pull-up is enabled, so the load-more path is the one that runs.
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
                // Waits 2000 ms before requesting the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        getData();
    }

    private void getMoreData() {
        // Records the page this request uses so an empty reply can set PAGE back to it.
        oldPage = PAGE;
        OkGo.<String>post("http://shop-server.example/shop/noFocusShop" + Utils.appendURL(MyApplication.getContext())).tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        int status = StatusUtils.getStatus(data);
                        // Called on every successful reply, before the status check, so the footer
                        // stops even when status is not 1.
                        refreshLayout.onLoadMoreComplete();
                        if (status == 1) {
                            jsonData(data,false);
                        }
                    }
                });
    }

    private void getData() {

        // Sends no paging parameters; the reply is parsed as a first load.
        OkGo.<String>post("http://shop-server.example/shop/noFocusShop" + Utils.appendURL(MyApplication.getContext())).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        int status = StatusUtils.getStatus(data);
                        if (status == 1) {
                            jsonData(data,true);
                        }
                    }
                });
    }

    /**
     * isFirst chooses between replacing the list and appending a page. A JSONException is printed
     * and nothing on screen changes.
     */
    private void jsonData(String data, boolean isFirst ) {
        try {
            JSONObject object = new JSONObject(data);
            JSONObject obj = object.getJSONObject("result");
            JSONArray getData = obj.getJSONArray("shops");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<TheacherSubMode>>() {
            }.getType();
            if (isFirst){
                PAGE = 2;
                tlist = gson.fromJson(getData.toString(), type);
                showUi(tlist);
            }else{
                // An empty page means no more data: the layout shows its no-more state and PAGE is
                // not advanced, so a later pull asks for the same page.
                if (getData.length() == 0) {
                    showToast("已经是全部了");
                    refreshLayout.showNoMore(true);
                    PAGE = oldPage;
                } else {
                    // Example: after a first load PAGE is 2; a pull sends pageNo=2, pageSize=20,
                    // and a non-empty reply makes PAGE 3 for the next pull.
                    PAGE++;
                    ArrayList<TheacherSubMode> postList = gson.fromJson(getData.toString(), type);
                    // A load-more reply can arrive before any first-load reply has set tlist; it
                    // then becomes the list and builds the adapter.
                    if (tlist == null) {
                        tlist = postList;
                        showUi(tlist);
                    } else {
                        tlist.addAll(postList);
                        // Appends to tlist and notifies the adapter created over it in showUi
                        // instead of building a new one.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    int oldPage = 0;

    /**
     * The loading indicator is hidden only here, so it stays visible while no reply has reached
     * showUi. Each call sets a new adapter, replacing the previous one.
     */
    private void showUi(ArrayList<TheacherSubMode> tlist) {
        avi.hide();
        adapter = new TheacherSubAdapter(this, tlist);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            EventBus.getDefault().post(new AddressBean());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the first page on every return to this screen, which also resets PAGE to 2.
        getData();
    }
}
