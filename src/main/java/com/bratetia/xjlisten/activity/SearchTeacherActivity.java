/*
 * Runs a shop search screen. On start, doBusiness configures the QR scanner and the status bar,
 * then loads recommended shops and hot keywords. A keyword typed and confirmed with Enter or the
 * search icon goes through toSearch to searchData, which fetches page 1 and shows it with shouUi.
 * Pulling up calls getMoreData, which appends later pages to the same list. A scanned code is
 * reduced to a shop id, and that single shop is shown the same way. slist, adapter, keyWord, PAGE
 * and oldPage are shared by these callbacks, so a search must have filled slist and adapter before
 * any load-more appends to them.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.SearchRvAdapter;
import com.bratetia.xjlisten.mode.SearchShopBean;
import com.bratetia.xjlisten.utils.GsonUtils;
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
import com.netease.scan.IScanModuleCallBack;
import com.netease.scan.QrScan;
import com.netease.scan.QrScanConfiguration;
import com.netease.scan.ui.CaptureActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTeacherActivity extends BaseActivity {
    private ImageView back,serClick;
    private EditText edit;
    private TextView serJg;
    private RecyclerView serchRv,reComendRv;
    private LinearLayout searchCode;
    private CaptureActivity mCaptureContext;
    private LinearLayout nosearchLl,hasData,reComendData,hotSerLl;
    /**
     * Read once from preferences in doBusiness. It decides whether the scan button opens the
     * scanner or the login screen.
     */
    private boolean isLogin = false;
    /**
     * Last keyword sent by searchData. getMoreData reuses it so that later pages belong to the
     * same query.
     */
    String keyWord = "";
    /**
     * Next page to request on load-more. searchData fetches page 1 itself and resets this to 2.
     * For example, after a search the first load-more asks for page 2 and, if that page has items,
     * the next one asks for page 3.
     */
    public int PAGE = 2;
    SearchRvAdapter adapter;
    /**
     * Current result list. searchData and the QR lookup replace it, getMoreData appends to it, and
     * onRestart checks it to decide whether to reload the start panels.
     */
    ArrayList<SearchShopBean> slist;
    /**
     * Holds the page number of the last load-more response, so PAGE can be set back to it when a
     * page comes back empty.
     */
    int oldPage = 0;
    int foucsCount = 0;
    private FlexboxLayout flex;
    private AVLoadingIndicatorView avi;
    SimpleRefreshLayout refreshLayout;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                //收起软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when the input method is active and the focused view
                // still has a window token, so neither value is used while it is null.
                if (inputMethodManager.isActive()) {
                    if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken()!=null)
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returns RESULT_OK with an empty intent so the calling screen sees the same
                // result as the hardware back key gives in onKeyDown.
                setResult(RESULT_OK,new Intent());
                finish();
                break;
            case R.id.searchCode:
                if(isLogin){
                    searchQr();
                }else{
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.serClick:
                toSearch();
                break;
        }
    }

    /**
     * Removes every space, not just leading and trailing ones, before both the emptiness check and
     * the request. For example, " a b " is searched as "ab", and "   " only shows the prompt
     * toast.
     */
    private void toSearch(){
        if(TextUtils.isEmpty(edit.getText().toString().replaceAll(" ",""))){
            showToast("请输入搜索内容");
        }else{
            searchData(edit.getText().toString().replaceAll(" ",""));
        }
    }

    private void searchQr(){
        // The callback receives the capture screen as its context. It keeps that screen, starts
        // the asynchronous lookup and closes the scanner at once, so the scanner is gone before
        // the lookup answers.
        QrScan.getInstance().launchScan(SearchTeacherActivity.this, new IScanModuleCallBack() {
            @Override
            public void OnReceiveDecodeResult(Context context, String s) {
                mCaptureContext=(CaptureActivity) context;
                getMycode(s);
                QrScan.getInstance().finishScan(mCaptureContext);
            }
        });
    }

    /**
     * Takes everything after the last '/' as the shop id; for example, a code ending in "/shop/42"
     * gives "42", and text with no '/' is used whole because lastIndexOf returns -1. Only status 1
     * is acted on: the "result.shop" object becomes a one-item list shown through shouUi, and
     * other statuses leave the screen unchanged.
     */
    private void getMycode(String qrString){
        String id = qrString.substring(qrString.lastIndexOf("/") + 1);
        PostRequest tag = OkGo.post("http://app.service.example/user/isFocusShop" + Utils.appendURL(this)).tag(this)
                .params("shopId",id);
        tag.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String response){
                int status = StatusUtils.getStatus(response);
                if(status==1){
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject shop = object.getJSONObject("result").getJSONObject("shop");
                        SearchShopBean bean = GsonUtils.parseJsonWithGson(shop.toString(), SearchShopBean.class);
                        ArrayList<SearchShopBean> list = new ArrayList<>();
                        list.add(bean);
                        // Replaces the search results, so onRestart and the result list now see
                        // this single shop.
                        slist = list;
                        shouUi(slist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests page PAGE for the stored keyWord, 20 items per page with caching off, and adds the
     * results under those already shown.
     */
    private void getMoreData(){
        PostRequest tag = OkGo.post("http://app.service.example/search/searchShopByKey" + Utils.appendURL(this)).tag(this)
                .params("keyword", keyWord)
                .params("pageNo", PAGE)
                .params("pageSize", 20).cacheMode(CacheMode.NO_CACHE);
        tag.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The footer is stopped before the body is parsed, so the loading indicator ends
                // whatever the response holds.
                refreshLayout.onLoadMoreComplete();
                // Records the page just requested before the body is checked.
                oldPage = PAGE;
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                refreshLayout.onLoadMoreComplete();
            }

            private void jsonData(String response){
                int status = StatusUtils.getStatus(response);
                if(status==1){
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray shop = object.getJSONObject("result").getJSONArray("shop");
                        // An empty array means there are no more pages. The no-more footer is
                        // shown and PAGE goes back to oldPage, the page just asked for, so it is
                        // not advanced.
                        if(shop.length()==0){
                            showToast("已经是全部了");
                            refreshLayout.showNoMore(true);
                            PAGE = oldPage;
                        }else{
                            // Advances only when the page had items; for example, page 2 with 20
                            // items makes the next request page 3.
                            PAGE++;
                            Type listType = new TypeToken<ArrayList<SearchShopBean>>() {
                            }.getType();
                            ArrayList<SearchShopBean> list2 = new Gson().fromJson(shop.toString(), listType);
                            // Appends to slist and refreshes the adapter built by shouUi, so both
                            // must already exist from an earlier search or scan.
                            slist.addAll(list2);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts a new query. It stores the keyword for load-more, sets PAGE to 2 because this call
     * fetches page 1, clears the no-more footer left by an earlier query and shows the spinner
     * until the response arrives.
     */
    private void searchData(String key){
        keyWord = key;
        PAGE = 2;
        refreshLayout.showNoMore(false);
        avi.show();
        PostRequest tag = OkGo.post("http://app.service.example/search/searchShopByKey" + Utils.appendURL(this)).tag(this)
                .params("keyword", key)
                .params("pageNo", 1)
                .params("pageSize", 20).cacheMode(CacheMode.NO_CACHE);
        tag.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Hides the spinner on a failed request too, so it does not keep spinning.
                avi.hide();
            }

            private void jsonData(String response){
                // Hides the spinner before the status check, so a response with a non-success
                // status also clears it.
                avi.hide();
                int status = StatusUtils.getStatus(response);
                if(status==1){
                    try {
                        JSONObject object = new JSONObject(response);
                        Type listType = new TypeToken<ArrayList<SearchShopBean>>() {}.getType();
                        slist = new Gson().fromJson(object.getJSONObject("result").getJSONArray("shop").toString(), listType);
                        shouUi(slist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the spinner and the keyboard, then switches panels. An empty list shows the no-result
     * panel, and any items show the result panel. Either way the recommendation and hot-keyword
     * panels are hidden. A new layout manager and adapter are bound on every call, and the adapter
     * field is kept for getMoreData.
     */
    private void shouUi(ArrayList<SearchShopBean> list){
        avi.hide();
        //收起软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken()!=null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(list.size()==0){
            nosearchLl.setVisibility(View.VISIBLE);
            hasData.setVisibility(View.GONE);
            reComendData.setVisibility(View.GONE);
            hotSerLl.setVisibility(View.GONE);
        }else{
            nosearchLl.setVisibility(View.GONE);
            hasData.setVisibility(View.VISIBLE);
            reComendData.setVisibility(View.GONE);
            hotSerLl.setVisibility(View.GONE);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        serchRv.setLayoutManager(manager);
        adapter = new SearchRvAdapter(this, list);
        serchRv.setAdapter(adapter);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_ser_teacher;
    }

    @Override
    public void initView(View view) {
        back = $(R.id.back);
        serClick = $(R.id.serClick);
        edit = $(R.id.serEdit);
        serJg = $(R.id.serchJg);
        serchRv = $(R.id.serchRv);
        searchCode = $(R.id.searchCode);
        nosearchLl = $(R.id.nosearchLl);
        hasData = $(R.id.hasData);
        reComendData = $(R.id.reComendData);
        reComendRv = $(R.id.reComendRv);
        flex = $(R.id.flex);
        hotSerLl = $(R.id.hotSerLl);
        avi = $(R.id.avi);
        refreshLayout = $(R.id.srl);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        serClick.setOnClickListener(this);
        searchCode.setOnClickListener(this);
        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to ACTION_DOWN, so one Enter press runs one search instead of one
                // for the down event and one for the up event. Returning false leaves the key
                // event to the default handling as well.
                if(keyCode == KeyEvent.KEYCODE_ENTER&&event.getAction() == KeyEvent.ACTION_DOWN){
                    InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    toSearch();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status-bar styling set up in doBusiness for this activity.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The scanner is a single shared instance, so any earlier setup is destroyed before this
        // screen's configuration is applied.
        if (QrScan.getInstance().isInited()) {
            QrScan.getInstance().destroy();
        }
        QrScanConfiguration build = new QrScanConfiguration.Builder(this)
                .setTitleHeight(53)
                .setTitleText("扫描仁师二维码")
                .setTitleTextSize(18)
                .setTitleTextColor(R.color.white)
                .setTipText("将二维码放入框内扫描~")
                .setTipTextSize(14)
                .setTipMarginTop(40)
                .setTipTextColor(R.color.white)
                .setSlideIcon(R.drawable.capture_add_scanning)
                .setAngleColor(R.color.white)
                .setMaskColor(R.color.black_80)
                .setScanFrameRectRate((float) 0.8)
                .build();
        QrScan.getInstance().init(build);

        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        // The toast is only a warning; the recommendation and hot-keyword requests below are still
        // sent.
        if(!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        isLogin = (boolean) SPUtils.get(this, "isLogin", false);
        Utils.setEditTextInhibitInputSpeChat(edit);
        getTjSHop();
        getHotSearch();
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        // Only pull-up is enabled, so the list loads more pages but is never pulled down to
        // refresh.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // The posted task has no body, so a refresh does nothing after its delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Waits 2000 ms after the pull-up before requesting the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Collects the "keyword" string of each entry in "result.shopHotKeyword" and passes the list
     * to showHotKey when the status is 1.
     */
    private void getHotSearch(){
        PostRequest tag = OkGo.post("http://app.service.example/shop/getshopHotKeyword" + Utils.appendURL(this)).tag(this);
        tag.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            private void jsonData(String response){
                int status = StatusUtils.getStatus(response);
                if(status==1){
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray shopHotKeyword = object.getJSONObject("result").getJSONArray("shopHotKeyword");
                        ArrayList<String> list = new ArrayList<>();
                        for(int i=0;i<shopHotKeyword.length();i++){
                            JSONObject object1 = shopHotKeyword.getJSONObject(i);
                            list.add(object1.getString("keyword"));
                        }
                        showHotKey(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The parameter named slist is the list of hot keywords and hides the result field of the same
     * name. An empty list hides the panel. Otherwise the old chips are removed and one TextView
     * per keyword is added with 45/30 px padding and 15 px margins, and tapping a chip runs a
     * search for its keyword.
     */
    private void showHotKey(ArrayList<String> slist){
        avi.hide();
        if(slist.size()==0){
            hotSerLl.setVisibility(View.GONE);
        }else{
            hotSerLl.setVisibility(View.VISIBLE);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(15,15,15,15);
            flex.removeAllViews();
            for(int i =0;i<slist.size();i++){
                TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.text_search, null);
                tv.setText(slist.get(i));
                //设置内边距，默认padding是0
                tv.setPadding(45, 30, 45, 30);
                flex.addView(tv,i,lp);
                // A copy of the loop index is made because the click listener can only capture a
                // variable that does not change.
                int finalI = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchData(slist.get(finalI));
                    }
                });
            }
        }
    }

    /**
     * Fetches the recommended shops from "result.shop" and hands them to showRecomendList when the
     * status is 1.
     */
    private void getTjSHop(){
        PostRequest tag = OkGo.post("http://app.service.example/shop/shopRecommend" + Utils.appendURL(this)).tag(this);
        tag.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            private void jsonData(String response){
                int status = StatusUtils.getStatus(response);
                if(status==1){
                    try {
                        JSONObject object = new JSONObject(response);
                        Type listType = new TypeToken<ArrayList<SearchShopBean>>() {}.getType();
                        ArrayList<SearchShopBean> recomlist = new Gson().fromJson(object.getJSONObject("result").getJSONArray("shop").toString(), listType);
                        showRecomendList(recomlist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps only shops whose isFocus is 0, which drops the shops already followed. The panel is
     * shown only if at least one shop remains. The adapter here is local, so the adapter field
     * used for search results is not touched.
     */
    private void showRecomendList(ArrayList<SearchShopBean> list){
        ArrayList<SearchShopBean> recomList = new ArrayList<>();
        for(int i = 0;i<list.size();i++){
            if(list.get(i).getIsFocus()==0){//去掉已经关注的
                recomList.add(list.get(i));
            }
        }
        if(recomList.size()==0){
            reComendData.setVisibility(View.GONE);
        }else{
            reComendData.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        reComendRv.setLayoutManager(manager);
        SearchRvAdapter adapter = new SearchRvAdapter(this, recomList);
        reComendRv.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and finishes with the same RESULT_OK as the on-screen back button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_OK,new Intent());
            finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the start panels only when there are no search results, either before any search
        // (null) or after an empty one. A screen showing results keeps them.
        if(slist==null||slist.size()==0){
            getTjSHop();
            getHotSearch();
        }
    }
}
