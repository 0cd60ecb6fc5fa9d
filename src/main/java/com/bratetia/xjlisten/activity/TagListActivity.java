/*
 * Shows the products for one tag, identified by the id and title passed in the Intent. getData
 * loads the first batch without paging parameters and builds the list through showUi. A pull-up
 * waits two seconds; getMoreData then requests pageNo PAGE with 20 items and appends them to
 * plist. Tapping a row opens an audio, article, video or login screen, chosen by the item's type
 * and flags.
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
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.adapter.TagListAdapter;
import com.bratetia.xjlisten.mode.BookListBean;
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

public class TagListActivity extends BaseActivity {
    private ImageView back;
    private TextView topTitle;

    ListView listView;

    SimpleRefreshLayout refreshLayout;
    /**
     * Tag id from the Intent; it is -1 when the extra is absent, and in that case getData sends
     * nothing.
     */
    private int id;
    private AVLoadingIndicatorView avi;
    private LinearLayout isData,noData;
    private String shareUrl,wxShareUrl,url;

    /**
     * Next page to request. It starts at 2 because getData already loaded the first batch, and
     * rises only when a page comes back with rows: after two such loads it is 4.
     */
    public int PAGE = 2;
    /**
     * Stays null until showUi finds a non-empty list; getMoreData uses that to choose between
     * building the list and refreshing it.
     */
    private TagListAdapter adapter;
    /**
     * Every row loaded so far. getData sets it, getMoreData appends to it, and the item click
     * handler reads from it by position.
     */
    private ArrayList<BookListBean> plist;
    @Override
    public int bindLayout() {
        return R.layout.activity_taglayout;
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
        topTitle = (TextView) $(R.id.topTitle);
        isData = (LinearLayout) $(R.id.isData);
        noData = (LinearLayout) $(R.id.noData);
        avi =(AVLoadingIndicatorView) $(R.id.avi);
        refreshLayout = (SimpleRefreshLayout)$(R.id.srl);
        listView =(ListView)$(R.id.lv);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        String title = getIntent().getStringExtra("title");
        topTitle.setText(title);
        id = getIntent().getIntExtra("id",-1);
        // Only pull-up is enabled, so the list grows only through load-more.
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
                // After a two-second delay on the main thread the next page is requested; the
                // footer keeps loading until getMoreData's response calls onLoadMoreComplete.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //加载更多
                        getMoreData();
                    }
                }, 2000);
            }
        });
        getData();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }




    /**
     * 获取标签列表内容
     */
    private void getData() {
        if(id == -1){
            return;
        }

        OkGo.post("http://app.example/product/getProductBytag" + Utils.appendURL(this)).tag(this).params("id",id).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);

            }
            private void jsonData(String s) {
                // Status 0 shows the empty view; any other status is parsed. A JSON error is only
                // logged and leaves the screen as it was.
                if(StatusUtils.getStatus(s) == 0){
                    isData.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }else {
                    try {
                        JSONObject a = new JSONObject(s);
                        JSONArray products = a.getJSONObject("result").getJSONArray("products");
                        Gson gson = new Gson();
                        // The TypeToken keeps the ArrayList<BookListBean> element type, which Gson
                        // could not see otherwise because generics are erased.
                        Type type = new TypeToken<ArrayList<BookListBean>>(){}.getType();
                        plist = gson.fromJson(products.toString(), type);
                        // The share and page links are kept in fields so getMoreData can pass them
                        // to showUi again.
                        shareUrl = a.getJSONObject("result").getString("shareUrl");
                        wxShareUrl = a.getJSONObject("result").getString("wxShareUrl");
                        url = a.getJSONObject("result").getString("url");
                        showUi(plist,shareUrl,wxShareUrl,url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 显示UI
     */
    private void showUi(final ArrayList<BookListBean> plist, String shareUrl, String wxShareUrl, String url) {
        // The loading indicator is hidden whether or not there are rows.
        avi.hide();
        if(plist.size() == 0){
            isData.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }else{
            isData.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            // A new adapter is set on each call. Once adapter exists, later pages go through
            // notifyDataSetChanged instead of coming back here.
            adapter = new TagListAdapter(this,plist);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // type picks the target: 1 opens audio detail, 2 ShowWzActivity, 3
                    // ShowSpActivity and 4 login-gated content; any other type does nothing. Each
                    // target receives the product id as the id extra.
                    switch (plist.get(position).getType()){
                        case 1:
                            //点击音频类型
                            Intent intent = new Intent(TagListActivity.this, AudioDetailActivity.class);
                            intent.putExtra("id",plist.get(position).getProductId());
                            startActivity(intent);
                            break;
                        case 2:
                            //点击文章
                            Intent intent2 = new Intent(TagListActivity.this, ShowWzActivity.class);
                            intent2.putExtra("id",plist.get(position).getProductId());
                            startActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(TagListActivity.this, ShowSpActivity.class);
                            intent3.putExtra("id",plist.get(position).getProductId());
                            startActivity(intent3);
                            break;
                        case 4:
                            // 需要登录；仅处理非多集内容
                            if (checkLogin()){
                                if (plist.get(position).getIsMultiset() == 0){
                                    if (plist.get(position).getIsVideo() == 1){
                                        Intent intentArticle = new Intent(TagListActivity.this,JDSpActivity.class);
                                        intentArticle.putExtra("id",plist.get(position).getProductId());
                                        TagListActivity.this.startActivity(intentArticle);
                                    }else {
                                        Intent it = new Intent(TagListActivity.this, AudioDetailActivity.class);
                                        it.putExtra("id",plist.get(position).getProductId());
                                        startActivity(it);
                                    }
                                }
                            }else {
                                Intent itt =  new Intent(TagListActivity.this,LoginActivity.class);
                                startActivity(itt);
                            }

                            break;
                    }

                }
            });
        }

    }

    /**
     * 检查登陆
     */
    private boolean checkLogin(){

        // Reads the isLogin flag from preferences through the application context; it is false
        // when the flag was never stored.
        return (boolean) SPUtils.get(MyApplication.getContext(), "isLogin",false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //不要遗漏这句代码
        ImmersionBar.with(this).destroy();
    }

    /**
     * 获取更多数据
     */
    private void getMoreData() {

        OkGo.post("http://app.example/product/getProductBytag" + Utils.appendURL(this)).tag(this)
                .params("id",id)
                .params("pageNo",PAGE)
                .params("pageSize", 20)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The footer animation is ended first, whatever the response holds.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);

                    }

                    private void jsonData(String s) {
                        // A failed page shows the empty view only when nothing was loaded before;
                        // existing rows stay.
                        if(StatusUtils.getStatus(s) == 0){
                            if(plist == null || plist.isEmpty()){
                                isData.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }
                        }else {
                            try {
                                JSONObject a = new JSONObject(s);

                                JSONArray products = a.getJSONObject("result").getJSONArray("products");
                                // An empty page marks the end of the list; PAGE is left as it is.
                                if(products.length() == 0){
                                    showToast("已经是全部了");
                                    refreshLayout.showNoMore(true);
                                }else {
                                    PAGE++;
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ArrayList<BookListBean>>(){}.getType();
                                    ArrayList<BookListBean> list = gson.fromJson(products.toString(), type);
                                    // plist is null if getData never parsed a response; in that
                                    // case the new page becomes the list itself.
                                    if(plist == null){
                                        plist = list;
                                    }else {
                                        plist.addAll(list);
                                    }
                                    // adapter is null when earlier loads produced no rows; showUi
                                    // then builds the list and hides the loader.
                                    if(adapter == null){
                                        showUi(plist,shareUrl,wxShareUrl,url);
                                    }else {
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

}
