/*
 * Fetches a list of shops from the getFocusShopList endpoint once the screen starts, shows them in
 * a ListView, and lets the user leave or open SearchTeacherActivity. doBusiness sets up the status
 * bar, only warns when offline, and still sends the request. The reply is sorted by its status
 * value: 1 is parsed into BookTopBean items and handed to showUi, while a code of 300 sends the
 * user to login and clears the stored login flag. Both ways out, the back button and the hardware
 * back key, return RESULT_OK with an empty Intent.
 */
package com.bratetia.xjlisten.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DyLsListAdapter;
import com.bratetia.xjlisten.mode.BookTopBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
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

public class DYTeacherActivity extends BaseActivity {
    private ImageView back;
    private ListView lv;
    private LinearLayout showDy;
    private TextView toSelTeacher;
    private DyLsListAdapter adapter;
    private AVLoadingIndicatorView avi;

    @Override
    public int bindLayout() {
        return R.layout.activity_dyls;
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
        lv = $(R.id.dyList);
        showDy=$(R.id.showDy);
        toSelTeacher = $(R.id.toSelTeacher);
        avi = $(R.id.avi);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Setting RESULT_OK before finish gives a caller that started this screen for a
                // result the same outcome as the hardware back key in onKeyDown.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            case R.id.toSelTeacher:
                startActivity(SearchTeacherActivity.class);
                break;
        }


    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        toSelTeacher.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ImmersionBar init in doBusiness, so the status bar setup is released with
        // the activity.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Being offline only shows a toast; the request below is still sent, and if it fails that
        // failure lands in onError.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        getShopData();
    }

    private void getShopData() {
        // Utils.appendURL adds its own query part to the endpoint, and NO_CACHE keeps the reply
        // from being taken from OkGo's cache.
        OkGo.<String>post("http://api.audioapp.example/user/getFocusShopList" + Utils.appendURL(this))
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
                        avi.hide();
                        showToast("网络出错");
                    }

                    private void jsonData(String s) {
                        // Status values are tried in order: -1 does nothing, 0 shows an error
                        // toast, 1 carries data, and any other value is then checked for code 300.
                        int result = StatusUtils.getStatus(s);
                        if (result == -1) {

                        } else if (result == 0) {
                            showToast("网络出错");
                        } else if (result == 1) {
                            try {
                                JSONObject json = new JSONObject(s);
                                JSONObject result1 = json.getJSONObject("result");
                                // Only result.shops is read; a missing key throws JSONException,
                                // which is printed and leaves the list as it was.
                                JSONArray array = result1.getJSONArray("shops");
                                Type type = new TypeToken<ArrayList<BookTopBean>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<BookTopBean> vlist = gson.fromJson(array.toString(), type);
                                showUi(vlist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (StatusUtils.getCode(s) == 300) {
                            // Code 300 opens LoginActivity through startAcAndEnd and then stores
                            // isLogin=false through SPUtils.
                            startAcAndEnd(LoginActivity.class);
                            SPUtils.put(MyApplication.getContext(),"isLogin",false);
                        }
                    }
                });
    }

    private void showUi(ArrayList<BookTopBean> vlist) {
        // The spinner is hidden here after a status-1 reply has been parsed, and in onError when
        // the request fails.
        avi.hide();
        // With three or more shops the showDy block is hidden, and with 0, 1 or 2 it is shown: 2
        // shops keep it visible, 3 hide it.
        if (vlist.size() > 2) {
            showDy.setVisibility(View.GONE);
        } else {
            showDy.setVisibility(View.VISIBLE);
        }

        // A new adapter is built for each reply, so the ListView shows exactly the latest list.
        adapter = new DyLsListAdapter(this, vlist);
        lv.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so super does not also handle it after the result
        // is set.
        if (KeyEvent.KEYCODE_BACK == keyCode) {

            setResult(Activity.RESULT_OK, new Intent());
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
