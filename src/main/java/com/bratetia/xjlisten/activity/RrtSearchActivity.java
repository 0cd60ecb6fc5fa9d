/*
 * Runs a shop product search screen. On start it loads hot keywords, the shop's categories and up
 * to ten local history entries into three flex chip groups. A typed keyword, a hot or history
 * chip, or a category chip starts a search. Results arrive as type groups that are flattened into
 * one list for RrtSearchAdapter, while getMoreData switches to a paged list of a single type,
 * where the shared slist, adapter and PAGE fields drive pull-up loading. The shop id comes from
 * the stored shopId preference unless the isRRt intent extra is 1, in which case the rrtId extra
 * replaces it. Every search also records its word in the ser_table SQLite table.
 */
package com.bratetia.xjlisten.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.RrtSearchAdapter;
import com.bratetia.xjlisten.adapter.SearchMoreadapter;
import com.bratetia.xjlisten.bean.SearchResult;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.SearchDataBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SearchDBHelper;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RrtSearchActivity extends BaseActivity {

    private ImageView back, search, tmImg,delHistory;
    private FlexboxLayout flex,flexC,flexH;
    private EditText searchContent;
    /**
     * hotLl, serLl and moreLl are the start panel, the grouped result panel and the single-type
     * more panel; showSearchData and showMoreData switch their visibility so a new result view
     * replaces the previous one.
     */
    private LinearLayout hotLl,serLl,moreLl,nosearchLl,hasHistory,hasType,hotSer;
    private RecyclerView rv;
    private TextView tellUs;
    private ListView listView;
    private SimpleRefreshLayout refreshLayout;
    private TextView tmTag;
    private AVLoadingIndicatorView avi;
    private AlertDialog dialog;

    /**
     * Holds 0 after a keyword search starts and 1 after a category search starts; searchData
     * passes it to showSearchData as the isCategorySearch flag.
     */
    int tag=0;
    /**
     * Category id of the last tapped category chip, set in showCategory's click handler. Both
     * more-data requests send it as categoryId, and it keeps its value through later keyword
     * searches until another chip is tapped.
     */
    int cId=0;
    /**
     * Copied from the isRRt intent extra in doBusiness; when it is 1, each shop-specific request
     * reads its shop id from the rrtId extra instead of the stored preference.
     */
    int isRrt = 0;
    int op = 0;

    @Override
    public int bindLayout() {
        return R.layout.activity_search;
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
        flex = $(R.id.flex);
        search=$(R.id.intSearch);
        searchContent=$(R.id.searchContent);
        hotLl=$(R.id.hotLL);
        serLl=$(R.id.serLL);
        rv=$(R.id.searchRv);
        nosearchLl=$(R.id.nosearchLl);
        tellUs=$(R.id.tellUs);
        moreLl=$(R.id.moreLl);
        refreshLayout = $(R.id.srl);
        listView = $(R.id.lv);
        tmImg=$(R.id.tmImg);
        tmTag=$(R.id.tmTag);
        flexC=$(R.id.flexC);
        flexH=$(R.id.flexHistory);
        hasHistory=$(R.id.hasHistory);
        delHistory=$(R.id.delHistory);
        hasType=$(R.id.hasType);
        hotSer=$(R.id.hotSer);
        avi=$(R.id.avi);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        tellUs.setOnClickListener(this);
        delHistory.setOnClickListener(this);
        searchContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down half of Enter triggers a search, so one press does not search
                // twice; returning false still lets the EditText handle the key.
                if (i==KeyEvent.KEYCODE_ENTER&&keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                    //点击搜索
                    //收键盘
                    InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(RrtSearchActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    toSearch();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        // A missing connection only shows a toast; the requests below are still sent.
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        // Must be read before getCategro runs, because that request and every later search check
        // isRrt to choose the shop id.
        isRrt = getIntent().getIntExtra("isRRt",0);
        //获取热点搜索词汇
        getHotKey();
        //获取商家下面的分类
        getCategro();

        Utils.setEditTextInhibitInputSpeChat(searchContent);
        //获取历史记录
        getHistoryKey();

    }



    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                //关闭搜索拦键盘
                InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // The two checks make sure there is a focused view and that it has a window token
                // before the keyboard is hidden.
                if (inputMethodManager.isActive()&&getCurrentFocus()!=null){
                    if (getCurrentFocus().getWindowToken()!=null){
                        inputMethodManager.hideSoftInputFromWindow(RrtSearchActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
                break;
            case R.id.intSearch:
                toSearch();

                break;
            case R.id.tellUs:
                startActivity(RecommendBookActivity.class);
                break;
            case R.id.delHistory:
                clearHistory();
                break;
        }
    }

    private void toSearch() {
        // Spaces are removed everywhere in the input, not just at the ends, so "red apple" is
        // searched as "redapple". When nothing remains, the hint set by getHotKey becomes the
        // keyword, and an empty hint stops with a toast.
        if (!TextUtils.isEmpty(searchContent.getText().toString().replaceAll(" ",""))){
            //根据搜索关键字请求搜索接口
            searchData(searchContent.getText().toString().replaceAll(" ",""));
        }else {
            //根据搜索关键字请求搜索接口
            if (((String)searchContent.getHint()).equals("")){
                showToast("请输入搜索内容");
                return;
            }
            searchData((String)searchContent.getHint());
        }
    }

    //清除记录
    private void clearHistory() {
        // Builds a confirm dialog from dialog_del_layout. Both button listeners dismiss through
        // the dialog field, which is assigned just before show, so it is set by the time either
        // button can be pressed.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View v= LayoutInflater.from(this).inflate(R.layout.dialog_del_layout,null);
        builder.setView(v);
        Button quxiao=v.findViewById(R.id.quxiao);
        Button queding=v.findViewById(R.id.queding);
        TextView popTitle=v.findViewById(R.id.popTitle);
        popTitle.setText("是否清除搜索记录");
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除所有数据
                SearchDBHelper searchHelper=new SearchDBHelper(RrtSearchActivity.this,"ser_table",null,1);
                SQLiteDatabase db=searchHelper.getWritableDatabase();
                db.delete("ser_table",null,null);
                db.close();
                hasHistory.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        dialog=builder.create();
        dialog.show();

    }

    //搜索请求及展示
    private void searchData(final String keyWord) {
        // showSearchData hides this indicator once results are shown, and the JSON error branch
        // below also hides it on a parse failure.
        avi.show();
        //收键盘
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()&&getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null){
                inputMethodManager.hideSoftInputFromWindow(RrtSearchActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        int shopId = (int) SPUtils.get(this,"shopId",1);
        // When isRrt is 1 the rrtId extra replaces the stored value, with 1 as its fallback in
        // this method.
        if (isRrt==1){
            shopId=getIntent().getIntExtra("rrtId",1);
        }

        // Set before the request so that the callback's showSearchData call receives 0 for a
        // keyword search.
        tag=0;
        //数据库搜索记录
        sqlKeyword(keyWord);
        // Asks for the first page of 20 mixed results with isCategorySearch 0.
        PostRequest request = OkGo.<String>post("http://api.shop.example/search/productSearch" + Utils.appendURL(this))
                .tag(this)
                .params("keyword",keyWord)
                .params("pageNo",1)
                .params("pageSize",20)
                .params("isCategorySearch",0)
                .params("shopId",shopId);
                // NO_CACHE makes OkGo go to the network on each search instead of reusing a stored
                // response.
                request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                    // Only a status of 1 is parsed, and other responses are ignored. result holds
                    // the combines, wxShareUrl and shareUrl strings, which are passed on to the
                    // adapter, and a searchData array of groups; each group has an int type and a
                    // list that Gson maps to SearchDataBean objects.
                    int status = StatusUtils.getStatus(s);
                    if (status==1){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String combines = jsonObject.getJSONObject("result").getString("combines");
                            String wxShareUrl = jsonObject.getJSONObject("result").getString("wxShareUrl");
                            String shareUrl = jsonObject.getJSONObject("result").getString("shareUrl");
                            JSONArray searchData = jsonObject.getJSONObject("result").getJSONArray("searchData");
                            ArrayList<SearchResult> slist=new ArrayList<>();
                            for (int i = 0;i<searchData.length();i++){
                                JSONObject data=searchData.getJSONObject(i);
                                Type listType = new TypeToken<ArrayList<SearchDataBean>>(){}.getType();
                                Gson gson=new Gson();
                                ArrayList<SearchDataBean> searlist=gson.fromJson(data.getJSONArray("list").toString(), listType);
                                SearchResult searchResult=new SearchResult();
                                searchResult.setType(data.getInt("type"));
                                searchResult.setList(searlist);
                                slist.add(searchResult);
                            }

                            showSearchData(slist,keyWord,tag,combines,wxShareUrl,shareUrl);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            avi.hide();
                        }
                    }
            }
        });
    }

    //根据关键字查询数据库内容或者插入
    private void sqlKeyword(String s) {
        // The keyword is looked up by an exact sername match with a bound argument. An existing
        // row only gets its upTime refreshed, and otherwise a row with just sername is inserted,
        // so repeating a keyword adds no second row.
        SearchDBHelper helper=new SearchDBHelper(this,"ser_table",null,1);
        SQLiteDatabase database=helper.getWritableDatabase();
        Cursor cursor=database.rawQuery("select * from ser_table where sername=?",new String[]{s});
        if (cursor.moveToNext()){
            //说明有数据,修改upTime
            ContentValues values=new ContentValues();
            // The yyyy-MM-dd HH:mm:ss pattern makes upTime strings sort in time order as plain
            // text, which getHistoryKey relies on when it orders by upTime desc.
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            String    newtime  =    sdf.format(new Date( System.currentTimeMillis()));
            values.put("upTime",newtime);
            // The row to update is matched by the _id read from the cursor row that was found.
            database.update("ser_table",values,"_id=?",new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("_id")))});
        }else {
            //插入数据
            ContentValues values=new ContentValues();
            values.put("sername",s);
            database.insert("ser_table",null,values);
        }
        cursor.close();
        database.close();
        
    }
    //获取历史记录
    private void getHistoryKey() {
        ArrayList<String> strings=new ArrayList<>();
        SearchDBHelper helper=new SearchDBHelper(this,"ser_table",null,1);
        SQLiteDatabase db=helper.getReadableDatabase();
        // Orders by upTime newest first with the limit "0,10", meaning offset 0 and at most 10
        // rows, so the history shows up to ten keywords.
        Cursor cursor=db.query("ser_table",null,null,null,null,null,"upTime desc","0,10");
        while (cursor.moveToNext()){
            String sername =cursor.getString(cursor.getColumnIndex("sername"));
            String uptime=cursor.getString(cursor.getColumnIndex("upTime"));
            strings.add(sername);
        }
        cursor.close();
        db.close();
        showHistoryKey(strings);
    }
    //展示历史记录
    private void showHistoryKey(final ArrayList<String> slist) {
        // An empty list hides the history block and adds no chips.
        if (slist.size()>0){
            hasHistory.setVisibility(View.VISIBLE);
        }else {
            hasHistory.setVisibility(View.GONE);
            return;
        }
        //设置自己的LayoutParams
        FlexboxLayout.LayoutParams params2=new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = 15;
        int top = 15;
        int right = 15;
        int bottom = 15;
        params2.setMargins(left,top,right,bottom);
        for (int i = 0;i<slist.size();i++){
            TextView textView= (TextView) LayoutInflater.from(this).inflate(R.layout.text_search,null);
            textView.setText(slist.get(i));
            textView.setPadding(45,30,45,30);
            // Each chip is inserted at index i, so the chips keep the query order, newest first.
            flexH.addView(textView,i,params2);
            // finalI copies the loop index so the listener can capture it. Tapping a history chip
            // runs a normal keyword search, which also refreshes that keyword's upTime.
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击搜索
                    searchData(slist.get(finalI));
                }
            });
        }
    }

    //根据分类搜索
    private void searchCatogroData(final String s, int categoriesId) {
        // Unlike searchData, this method does not hide the keyboard. It records the category name
        // in history as if it had been typed.
        avi.show();
        //数据库搜索记录
        sqlKeyword(s);
        int shopId = (int) SPUtils.get(this,"shopId",1);
        if (isRrt==1){
            // With isRrt at 1, the rrtId extra replaces the stored shop id, with 192 as its
            // fallback here.
            shopId=getIntent().getIntExtra("rrtId",192);
        }
        // tag becomes 1 here, and the callback also passes 1 straight to showSearchData, so both
        // mark the results as a category search.
        tag=1;
                // Sends the category name as keyword together with categoryId and isCategorySearch
                // 1, asking for the first page of 20.
                OkGo.<String>post("http://api.shop.example/search/search" + Utils.appendURL(this))
                .tag(this)
                .params("keyword",s)
                .params("pageNo",1)
                .params("pageSize",20)
                .params("shopId",shopId)
                .params("isCategorySearch",1)
                .params("categoryId",categoriesId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        jsonData(json);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String json) {
                        int status = StatusUtils.getStatus(json);
                        // Parses the same grouped result layout as the keyword search. A parse
                        // failure is only printed, and the indicator is not hidden in that branch.
                        if (status==1){
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String combines = jsonObject.getJSONObject("result").getString("combines");
                                String wxShareUrl = jsonObject.getJSONObject("result").getString("wxShareUrl");
                                String shareUrl = jsonObject.getJSONObject("result").getString("shareUrl");
                                JSONArray searchData = jsonObject.getJSONObject("result").getJSONArray("searchData");
                                ArrayList<SearchResult> slist=new ArrayList<>();
                                for (int i = 0;i<searchData.length();i++){
                                    JSONObject data=searchData.getJSONObject(i);
                                    Type listType = new TypeToken<ArrayList<SearchDataBean>>(){}.getType();
                                    Gson gson=new Gson();
                                    ArrayList<SearchDataBean> searlist=gson.fromJson(data.getJSONArray("list").toString(), listType);
                                    SearchResult searchResult=new SearchResult();
                                    searchResult.setType(data.getInt("type"));
                                    searchResult.setList(searlist);
                                    slist.add(searchResult);
                                }

                                showSearchData(slist,s,1,combines,wxShareUrl,shareUrl);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     *
     * @param slist
     * @param s
     * @param isCategorySearch 0是普通搜索1是根据分类搜索的
     */
    private void showSearchData(ArrayList<SearchResult> slist, String s,int isCategorySearch,String combines,String wxShareUrl,String shareUrl) {
        // Switches to the grouped result panel and hides the loading indicator before the list is
        // built.
        hotLl.setVisibility(View.GONE);
        serLl.setVisibility(View.VISIBLE);
        moreLl.setVisibility(View.GONE);
        avi.hide();
        int size=slist.size();

        // Concatenates every group's list in server order, so all items of one type sit together
        // and come out in the same order as their groups.
        ArrayList<SearchDataBean> allData=new ArrayList<>();
        for (int i = 0;i<size;i++){
            ArrayList<SearchDataBean> arrayList=slist.get(i).getList();
            allData.addAll(arrayList);

        }

        // An empty combined list shows nosearchLl in place of the RecyclerView.
        if (allData.size()==0){
            nosearchLl.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        }else {
            nosearchLl.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
        }

        //标记每类搜索结果的最后一条，用于点击展示更多
        for (int i=0;i<allData.size();i++){
            if (i<allData.size()-1) {
                if (allData.get(i).getType() != allData.get(i + 1).getType()) {
                    allData.get(i).setTag(1);
                }
            }

        }

        // A new layout manager and a new RrtSearchAdapter are created for every search, so the
        // previous results are replaced rather than extended.
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        RrtSearchAdapter sadapter=new RrtSearchAdapter(this,allData,s,isCategorySearch,combines,wxShareUrl,shareUrl);
        rv.setAdapter(sadapter);
    }

    /**
     * adapter and slist are set through getMoreData and showMoreData and later extended by
     * getMoremoreData, so load-more pages go into the list that the current more panel was built
     * from.
     */
    SearchMoreadapter adapter;
    ArrayList<SearchDataBean> slist;

    //获取某一类的更多数据
    public void getMoreData(final String str, final String keyword, final int tag) {
        // Loads the full list for one result type. str is turned into a numeric type by
        // Utils.getType and also becomes the panel title, keyword is the searched text, and tag is
        // sent as isCategorySearch. No page number is sent.
        int type = Utils.getType(str);
        int shopId = (int) SPUtils.get(this,"shopId",1);
        if (isRrt==1){
            // With isRrt at 1, the rrtId extra replaces the stored shop id, with 192 as its
            // fallback here.
            shopId=getIntent().getIntExtra("rrtId",192);
        }
        OkGo.<String>post("http://api.shop.example/search/searchMore" + Utils.appendURL(this))
                .tag(this)
                .params("keyword",keyword)
                .params("type",type)
                .params("shopId",shopId)
                .params("isCategorySearch",tag)
                .params("categoryId",cId)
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

                    private void jsonData(String json) {
                        int status = StatusUtils.getStatus(json);
                        if (status==1){
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String combines = jsonObject.getJSONObject("result").getString("combines");
                                String wxShareUrl = jsonObject.getJSONObject("result").getString("wxShareUrl");
                                String shareUrl = jsonObject.getJSONObject("result").getString("shareUrl");
                                JSONArray searchData = jsonObject.getJSONObject("result").getJSONArray("searchData");
                                Type listType = new TypeToken<ArrayList<SearchDataBean>>(){}.getType();
                                // In this response searchData is a flat item array rather than
                                // type groups, so it maps straight to SearchDataBean and replaces
                                // the slist field.
                                slist = new Gson().fromJson(searchData.toString(), listType);
                                showMoreData(slist,str,keyword,tag,combines,wxShareUrl,shareUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //展示更多数据
    private void showMoreData(final ArrayList<SearchDataBean> slist, final String s, final String searchContent, final int isCategorySearch, String combines, String wxShareUrl, String shareUrl) {
        hotLl.setVisibility(View.GONE);
        serLl.setVisibility(View.GONE);
        moreLl.setVisibility(View.VISIBLE);
        // PAGE restarts at 2 because the first page is already on screen, and showNoMore(false)
        // clears any end-of-list footer left by an earlier type. Each non-empty pull-up then asks
        // for PAGE and increments it, for example pages 2, 3 and 4 in turn.
        PAGE = 2;
        refreshLayout.showNoMore(false);
        tmTag.setText(s);
        // The numeric type picks the header icon. Codes 1 to 5 each have their own drawable, and
        // any other code falls back to the type 1 icon.
        int type = Utils.getType(s);
        if (type==1){
            tmImg.setImageResource(R.drawable.jxwzser);
        }else if (type==2){
            tmImg.setImageResource(R.drawable.wz_b);
        }else if (type==3){
            tmImg.setImageResource(R.drawable.yp_b);
        }else if (type==4){
            tmImg.setImageResource(R.drawable.sp_b);
        }else if (type==5){
            tmImg.setImageResource(R.drawable.mrjyz);
        }else {
            tmImg.setImageResource(R.drawable.jxwzser);
        }

        adapter=new SearchMoreadapter(this,slist,combines,wxShareUrl,shareUrl);
        listView.setAdapter(adapter);

        // Only pull-up loading is turned on. onRefresh just posts an empty delayed task.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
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
                //加载下一页数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadmore(s,searchContent,isCategorySearch);
                    }
                }, 2000);
            }
        });
    }
    public int PAGE = 2;

    private void loadmore(final String s, final String searchContent, final int isCategorySearch) {
        // The sleep runs on a new thread so the wait does not block the UI. runOnUiThread then
        // brings the call back to the main thread before the request is started.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMoremoreData(s,searchContent,isCategorySearch);
                    }
                });
            }
        }.start();

    }
     /**
      * PAGE falls back to this value when a load-more page comes back empty.
      */
     int oldPage=0;

    //获取加载的更多页数据
    private void getMoremoreData(final String s, final String searchContent, final int isCategorySearch) {
        // Requests page PAGE of 20 for the same type, keyword, category flag and cId that the more
        // panel was opened with.
        int type = Utils.getType(s);
        int shopId = (int) SPUtils.get(this,"shopId",1);
        if (isRrt==1){
            // With isRrt at 1, the rrtId extra replaces the stored shop id, with 192 as its
            // fallback here.
            shopId=getIntent().getIntExtra("rrtId",192);
        }
        OkGo.<String>post("http://api.shop.example/search/searchMore" + Utils.appendURL(this))
                .tag(this)
                .params("keyword",searchContent)
                .params("type",type)
                .params("shopId",shopId)
                .params("isCategorySearch",isCategorySearch)
                .params("categoryId",cId)
                .params("pageNo",PAGE)
                .params("pageSize",20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // onLoadMoreComplete runs before the body is checked, so the footer stops
                        // loading on any successful response, even one whose status is not 1 or
                        // that fails to parse.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String json) {
                        int status = StatusUtils.getStatus(json);
                        if (status==1){
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray searchData = jsonObject.getJSONObject("result").getJSONArray("searchData");
                                // An empty page ends loading: it shows a toast and the no-more
                                // footer and sets PAGE to oldPage, and the list stays as it is.
                                if (searchData.length()==0){
                                    showToast("已经是全部了");
                                    refreshLayout.showNoMore(true);
                                    PAGE = oldPage;
                                    return;
                                }
                                // PAGE only advances after a non-empty page. A failed request or a
                                // status other than 1 leaves it unchanged, so the next pull-up
                                // asks for the same page again.
                                PAGE++;
                                Type listType1 = new TypeToken<ArrayList<SearchDataBean>>(){}.getType();
                                ArrayList<SearchDataBean> searlist = new Gson().fromJson(searchData.toString(), listType1);
                                // New items are appended to the slist field that showMoreData
                                // handed to SearchMoreadapter, and notifyDataSetChanged then
                                // redraws the list.
                                slist.addAll(searlist);
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void getCategro() {
            // Loads the shop's categories once at start, and the categories array maps straight to
            // CategoryMode objects for showCategory. Unlike the search requests, no cache mode is
            // set here.
            int shopId = (int) SPUtils.get(this,"shopId",1);
            if (isRrt==1){
                shopId=getIntent().getIntExtra("rrtId",192);
            }
        OkGo.<String>post("http://api.shop.example/product/getCategoriesByShop" + Utils.appendURL(this))
                .tag(this)
                .params("shopId",shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s) {
                        int status = StatusUtils.getStatus(s);
                        if (status == 1){
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONArray categories = jsonObject.getJSONObject("result").getJSONArray("categories");
                                ArrayList<CategoryMode> strings=new ArrayList<>();
                                Type listType = new TypeToken<ArrayList<CategoryMode>>(){}.getType();
                                Gson gson=new Gson();
                                strings=gson.fromJson(categories.toString(), listType);
                                showCategory(strings);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    //展示分类
    private void showCategory(final ArrayList<CategoryMode> clist) {
        // An empty list hides the category block and adds no chips.
        if (clist.size()>0){
            hasType.setVisibility(View.VISIBLE);
        }else {
            hasType.setVisibility(View.GONE);
            return;
        }
        //设置自己的LayoutParams
        FlexboxLayout.LayoutParams params2=new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = 15;
        int top = 15;
        int right = 15;
        int bottom = 15;
        params2.setMargins(left,top,right,bottom);
        for (int i = 0;i<clist.size();i++){
            TextView textView= (TextView) LayoutInflater.from(this).inflate(R.layout.text_search,null);
            textView.setText(clist.get(i).getCategoryName());
            textView.setPadding(45,30,45,30);
            // A category whose id is 0 still gets a chip at its index, but the chip is hidden and
            // so cannot be tapped.
            if (clist.get(i).getCategoriesId()==0){
                textView.setVisibility(View.GONE);
            }
            flexC.addView(textView,i,params2);
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击搜索
                    searchCatogroData(clist.get(finalI).getCategoryName(),clist.get(finalI).getCategoriesId());
                    // The search already receives the id as an argument; cId is stored afterwards
                    // only for the later more-data requests.
                    cId=clist.get(finalI).getCategoriesId();
                }
            });
        }

    }

    private void getHotKey() {

        // Fetches the hot keywords and a default keyword, with no shop id; each hots entry
        // contributes its searchKey string.
        PostRequest request = OkGo.<String>post("http://api.shop.example/api/getHotKeywords" + Utils.appendURL(this))
                .tag(this);
                request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                if (status == 1){
                    try {
                        ArrayList<String> strings=new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray hots = jsonObject.getJSONObject("result").getJSONArray("hots");
                        for (int i = 0;i<hots.length();i++){
                            JSONObject jsonObject1=hots.getJSONObject(i);
                            String searchKey = jsonObject1.getString("searchKey");
                            strings.add(searchKey);
                        }
                        // The hint is set before the chips are built, so the fallback keyword used
                        // by toSearch is in place even when hots is empty.
                        searchContent.setHint(jsonObject.getJSONObject("result").getJSONObject("defaultKeyword").getString("keyword"));
                        shouUi(strings);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void shouUi(final ArrayList<String> sl) {
        // The loading indicator is hidden even when there are no hot keywords. hotSer only becomes
        // visible when at least one keyword exists, and each chip runs a plain keyword search.
        avi.hide();
        if (sl.size()==0){
            return;
        }
        hotSer.setVisibility(View.VISIBLE);
        //设置自己的LayoutParams
        FlexboxLayout.LayoutParams params2=new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = 15;
        int top = 15;
        int right = 15;
        int bottom = 15;
        params2.setMargins(left,top,right,bottom);
        for (int i = 0;i<sl.size();i++){
            TextView textView= (TextView) LayoutInflater.from(this).inflate(R.layout.text_search,null);
            textView.setText(sl.get(i));
            textView.setPadding(45,30,45,30);
            flex.addView(textView,i,params2);
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击搜索
                    searchData(sl.get(finalI));
                }
            });
        }

    }
}
