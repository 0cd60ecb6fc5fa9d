/*
 * Lists the user's award records from a paged server endpoint and opens a detail web page for a
 * tapped record. getData fetches page 1 with 20 rows and, on status 1, stores the parsed rows in
 * dlist and the shared awardRecordUrl. showUi then builds the adapter over that same list. A
 * pull-up calls getMoreData after a 2-second delay; it fetches page PAGE, appends rows into dlist
 * in place and notifies the adapter, so dlist and adapter must stay the same objects once the
 * first load succeeds.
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

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DtLvAdapter;
import com.bratetia.xjlisten.mode.DtMode;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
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

//兑题码
@SuppressWarnings("all")
public class DtCodeActivity extends BaseActivity {

    private ImageView back;
    private ArrayList<DtMode> dlist;
    private String awardRecordUrl;
    private DtLvAdapter adapter;
    private AVLoadingIndicatorView avi;
    private LinearLayout isCol, noCol;
    SimpleRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Page 1 always comes from getData, so the next page to request starts at 2 and advances only
     * when a page returns rows.
     */
    public int PAGE = 2;//初始化当前是第二页

    @Override
    public int bindLayout() {
        return R.layout.activity_dtcode;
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
        avi = $(R.id.avi);
        isCol = $(R.id.isDtcode);
        noCol = $(R.id.noDtcode);
        refreshLayout = $(R.id.srl);
        listView = $(R.id.lv);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();


        // Only pull-up loading is enabled; pull-down is turned off just below.
        refreshLayout.setScrollEnable(true);

        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));
       // onLoadMore defers getMoreData by 2000 ms through a Handler posted from the listener.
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
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       getMoreData();
                   }
               },2000);
           }
       });


        // The first page loads as soon as setup ends; until it succeeds, adapter stays null and
        // getMoreData falls back to this same call.
        getData();

    }

    /**
     * Requests page 1 with 20 rows, tagged with this activity. The callback replaces dlist
     * outright, so a repeat call rebuilds the list and adapter instead of appending.
     */
    private void getData() {
        PostRequest post = OkGo.post("http://app.service.example/user/awardRecords" + Utils.appendURL(this)).tag(this)
                .params("pageNo", 1)
                .params("pageSize", 20);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            private void jsonData(String s) {
                // Only status 1 is parsed. A response with code 300 sends the user to login; any
                // other response leaves the screen as it is, with the loading indicator still
                // showing, since only showUi hides it.
                if (StatusUtils.getStatus(s) == 1) {
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONArray arr = object.getJSONObject("result").getJSONArray("userAwardRecords");
                        Type type = new TypeToken<ArrayList<DtMode>>() {
                        }.getType();
                        // Gson maps each object of userAwardRecords to a DtMode; the array is
                        // turned back into text because Gson reads JSON text, not org.json
                        // objects.
                        dlist = new Gson().fromJson(arr.toString(), type);
                        // One detail URL serves every record; the tapped row's id is added to it
                        // in the detail screen.
                        awardRecordUrl = object.getJSONObject("result").getString("awardRecordUrl");

                        showUi(dlist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (StatusUtils.getCode(s) == 300) {
                    // Opens the login screen and ends this one, then stores isLogin as false in
                    // shared preferences.
                    startAcAndEnd(LoginActivity.class);
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast("网络出错");
            }
        });


    }

    /**
     * Chooses the visible container by size: 0 rows shows noCol, 1 or more shows isCol. The
     * adapter and click handler are set even when the list is empty.
     */
    private void showUi(ArrayList<DtMode> dlist) {
        if (dlist.size() > 0) {
            isCol.setVisibility(View.VISIBLE);
            noCol.setVisibility(View.GONE);
        } else {
            isCol.setVisibility(View.GONE);
            noCol.setVisibility(View.VISIBLE);
        }
        avi.hide();
        adapter = new DtLvAdapter(this, dlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent it = new Intent(DtCodeActivity.this, DtCodeDetailActivity.class);
                it.putExtra("url", awardRecordUrl);
                // dlist here is the parameter, the same list object getMoreData appends to, so
                // positions of appended rows resolve to the right record.
                it.putExtra("id", dlist.get(position).getAwardRecordId());
                startActivity(it);
            }
        });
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
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }


    /**
     * Holds PAGE as it was when a load-more reply arrived; it is written back into PAGE when that
     * page comes back empty.
     */
    int oldPage = 0;

    /**
     * Example: after page 1, PAGE is 2. A non-empty reply for page 2 appends its rows and sets
     * PAGE to 3. An empty reply shows the "all loaded" toast, marks the footer as having no more,
     * and leaves PAGE at 2.
     */
    private void getMoreData() {
        // Page 1 never loaded, so a pull-up loads it again instead of appending page 2.
        if (adapter == null) {
            refreshLayout.onLoadMoreComplete();
            getData();
            return;
        }
        PostRequest post = OkGo.post("http://app.service.example/user/awardRecords" + Utils.appendURL(this)).tag(this)
                .params("pageNo", PAGE)
                .params("pageSize", 20);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {


                oldPage = PAGE;

                // Both success and error end the footer's loading state, so the layout can accept
                // another pull-up.
                refreshLayout.onLoadMoreComplete();
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                refreshLayout.onLoadMoreComplete();
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1) {

                    try {
                        JSONObject object = new JSONObject(s);
                        JSONArray arr = object.getJSONObject("result").getJSONArray("userAwardRecords");
                        // An empty array is the only end-of-data signal; a short but non-empty
                        // page still advances PAGE.
                        if (arr.length() == 0){
                            showToast("已经是全部了");
                            refreshLayout.showNoMore(true);
                            PAGE = oldPage;
                            return;
                        }
                        PAGE = PAGE + 1;
                        Type type = new TypeToken<ArrayList<DtMode>>() {
                        }.getType();
                        ArrayList<DtMode> data = new Gson().fromJson(arr.toString(), type);
                        // Rows go into the list the adapter already holds, so notifyDataSetChanged
                        // is enough to show them.
                        dlist.addAll(data);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
