/*
 * Lists the user's play records. doBusiness creates the backing list and requests page 1, and a
 * refresh from the SimpleRefreshLayout sends the same request again. Each accepted reply replaces
 * the list's contents and sets a new BrowsingHistoryAdapter on the ListView.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.adapter_3.BrowsingHistoryAdapter;
import com.bratetia.xjlisten.bean.BrowsingHistoryBean;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BrowsingHistoryActivity extends BaseActivity {

    private ImageView back;
    private SimpleRefreshLayout srl;
    private ListView lv;
    /**
     * Created in doBusiness before the first request, because jsonData clears and fills it.
     */
    private List<BrowsingHistoryBean.ResultBean.UserPlayRecordsBean> list;
    /**
     * Page number sent as pageNo; it starts at 1, with 20 records per page.
     */
    int PAGE = 1;
    int oldPage = 0;

    @Override
    public int bindLayout() {
        return R.layout.activity_browsing_history;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(final View view) {
        back = $(R.id.back);
        srl = $(R.id.srl);
        lv = $(R.id.lv);
    }

    @Override
    public void widgetClick(View v) {
        // Any registered click closes the screen; setListener registers only the back view.
        finish();
    }

    private void initCb() {
        PostRequest postRequest = OkGo.<String>post("http://app.audio-service.example/user/playRecords" + Utils.appendURL(this)).tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Replies that fail StatusUtils.getIsStatus are dropped without a message.
                if (StatusUtils.getIsStatus(s)) {
                    jsonData(s);
                }
            }
        });
    }

    private void jsonData(String s) {
        BrowsingHistoryBean bb = new Gson().fromJson(s, BrowsingHistoryBean.class);
        // Each level is null-checked, so a reply without result or records keeps the list already
        // shown.
        if (bb != null && bb.getResult()!=null && bb.getResult().getUserPlayRecords() != null) {
                // Clearing before addAll makes each reply replace the list rather than add to it:
                // 20 records in means 20 records shown.
                list.clear();
            List<BrowsingHistoryBean.ResultBean.UserPlayRecordsBean> bs = bb.getResult().getUserPlayRecords();
            list.addAll(bs);

                BrowsingHistoryAdapter bhda = new BrowsingHistoryAdapter(this, list);
                lv.setAdapter(bhda);
        }
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        // Pull-down is disabled on the refresh layout; onRefresh reloads the same page through
        // initCb.
        srl.setPullDownEnable(false);
        srl.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                initCb();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true)
                .init();
        list = new ArrayList<>();
        initCb();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
}
