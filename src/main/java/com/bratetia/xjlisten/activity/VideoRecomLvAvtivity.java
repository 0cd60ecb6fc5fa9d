/*
 * Paged list of video products under a title passed in the intent: page 1 of 20 items loads on
 * start, and each pull-up fetches the next page after a two-second delay. Loaded items are kept in
 * vlist, which the adapter is built from and the item click listener indexes, so later pages are
 * appended to it and the adapter is notified. PAGE holds the next page number to request. Tapping
 * an item opens a product screen chosen from its flags, and users who are not logged in are sent
 * to LoginActivity for every item except single ones.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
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
import com.bratetia.xjlisten.adapter.VideoListAdapter;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.SPUtils;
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

public class VideoRecomLvAvtivity extends BaseActivity {
    private ImageView back;
    private TextView spTitle;
    private AVLoadingIndicatorView avi;
    SimpleRefreshLayout refreshLayout;
    ListView listView;
    private ArrayList<VideoRecomMode> vlist;
    private VideoListAdapter adapter;
    /**
     * Next page for getMoreData; starts at 2 because getData already fetched page 1, and goes up
     * by one only after a non-empty page arrives.
     */
    public int PAGE=2;
    /**
     * Copy of PAGE taken at the start of each load-more request and written back when the server
     * returns no items.
     */
    int oldPage=0;
    /**
     * Kept as a field, unlike the refresh handler, so onDestroy can drop a pending load-more
     * runnable.
     */
    private final Handler loadHandler = new Handler();

    @Override
    public int bindLayout() {
        return R.layout.activity_videorelv;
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
        if (v.getId()==R.id.back){
            finish();
        }
    }

    @Override
    public void initView(View view) {
        back=$(R.id.back);
        avi=$(R.id.avi);
        spTitle = $(R.id.spTitle);
        refreshLayout = $(R.id.srl);
        listView = $(R.id.lv);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        String title=this.getIntent().getStringExtra("title");
        spTitle.setText(title);
        // Only pull-up loading is enabled; pull-down refresh is turned off.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Waits two seconds before asking for the next page; the footer stays in its
                // loading state until the response or the error handler calls onLoadMoreComplete.
                loadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        getData();
    }

    /**
     * 获取列表数据信息
     */


    private void getData() {
        OkGo.post("http://api.example/product/getVideoProductBytag"+Utils.appendURL(VideoRecomLvAvtivity.this))
        .tag(this)
        .params("pageNo", 1)
        .params("pageSize", 20)
        .execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s)==1){
                    try {
                        JSONObject js=new JSONObject(s);
                        JSONObject jr=js.getJSONObject("result");
                        JSONArray ja=jr.getJSONArray("products");
                        Type listType = new TypeToken<ArrayList<VideoRecomMode>>(){}.getType();
                        // Replaces vlist with page 1; Gson builds the typed list from the products
                        // array through a TypeToken because generic element types are erased at
                        // runtime.
                        vlist=new Gson().fromJson(ja.toString(),listType);
                        showUi(vlist);
                    } catch (JSONException e) {
                        // On malformed JSON only the loading indicator is hidden and the list
                        // stays empty.
                        avi.hide();
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void showUi(final ArrayList<VideoRecomMode> vlist) {
            avi.hide();
        // An empty first page sets no adapter; getMoreData then finds adapter still null and
        // builds it through this method once items arrive.
        if (vlist.size()==0){
            return;
        }
        adapter=new VideoListAdapter(VideoRecomLvAvtivity.this,vlist,0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with isSingular 1 open ShowSpActivity without a login check. All others
                // need the stored isLogin flag; among those, items with isMultiset 0 open
                // JDSpActivity when isVideo is 1 and ColimnActivity otherwise, and items with any
                // other isMultiset value open nothing here.
                if (vlist.get(position).getIsSingular()==1){
                    Intent in=new Intent(VideoRecomLvAvtivity.this, ShowSpActivity.class);
                    in.putExtra("id",vlist.get(position).getProductId());
                    startActivity(in);
                }else {
                    boolean isLogin= (boolean) SPUtils.get(MyApplication.getContext(),"isLogin",false);
                    if (isLogin==true){
                        if (vlist.get(position).getIsMultiset()==0){
                            if (vlist.get(position).getIsVideo()==1){
                                Intent in=new Intent(VideoRecomLvAvtivity.this,JDSpActivity.class);
                                in.putExtra("id",vlist.get(position).getProductId());
                                startActivity(in);
                            }else {
                                Intent in=new Intent(VideoRecomLvAvtivity.this,ColimnActivity.class);
                                in.putExtra("id",vlist.get(position).getProductId());
                                startActivity(in);
                            }

                        }
                    }else {
                        Intent in=new Intent(VideoRecomLvAvtivity.this,LoginActivity.class);
                        startActivity(in);
                    }
                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed load-more runnable and cancels every request sent with this activity
        // as its tag, so no callback runs against views of a destroyed screen.
        loadHandler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
        ImmersionBar.with(this).destroy();

    }
    private void getMoreData() {
        oldPage=PAGE;
        OkGo.post("http://api.example/product/getVideoProductBytag"+Utils.appendURL(VideoRecomLvAvtivity.this))
                .tag(this)
                .params("pageNo",PAGE)
                .params("pageSize",20)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Completion is signalled before parsing so the footer resets even when
                        // the body has a non-success status or cannot be parsed.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    private void jsonData(String s) {
                        if (StatusUtils.getStatus(s)==1){
                            try {
                                JSONObject js=new JSONObject(s);
                                JSONObject jr=js.getJSONObject("result");
                                JSONArray ja=jr.getJSONArray("products");
                                // An empty products array marks the end of the list: the footer
                                // switches to its no-more state and PAGE is set back to the value
                                // saved at the start of the call, so it is not advanced.
                                if (ja.length()==0){
                                    showToast("已经是全部了");
                                    refreshLayout.showNoMore(true);
                                    PAGE=oldPage;
                                    return;
                                }
                                // Example: after page 2 returns items, PAGE becomes 3, the next
                                // page to request.
                                PAGE+=1;
                                Type listType = new TypeToken<ArrayList<VideoRecomMode>>(){}.getType();
                                ArrayList<VideoRecomMode> romeList=new Gson().fromJson(ja.toString(),listType);
                                // vlist is still null when the first request failed or has not
                                // returned, so a fresh list is started here.
                                if (vlist==null){
                                    vlist=new ArrayList<VideoRecomMode>();
                                }
                                // New items are appended to the same list object the click
                                // listener indexes, so tapped positions match the rows of every
                                // page loaded.
                                vlist.addAll(romeList);
                                if (adapter==null){
                                    showUi(vlist);
                                }else {
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
