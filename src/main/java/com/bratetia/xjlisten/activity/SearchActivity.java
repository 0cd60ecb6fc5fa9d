/*
 * Drives a search screen. On start it loads three rows of chips: hot keywords (which also set a
 * default hint), the shop's categories, and up to ten recent keywords from the local ser_table.
 * Typed text or any chip starts a keyword or category search. That search records the keyword in
 * history, posts to the search endpoint and renders grouped results through showSearchData. The
 * public getMoreData opens a paged list for one result type. That list shares PAGE, slist and
 * adapter with getMoremoreData, so showMoreData must have run before any load-more. The fields
 * isRrt, cId and tag carry the shop choice, the last category and the search mode between
 * requests.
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
import com.bratetia.xjlisten.adapter.SearchAdapter;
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

/**
 * The view fields are filled by initView. The request state fields (cId, tag, isRrt, PAGE, slist,
 * adapter) are declared further down, beside the methods that use them.
 */
public class SearchActivity extends BaseActivity {
    private android.widget.ImageView back;
    private com.google.android.flexbox.FlexboxLayout flex;
    private android.widget.ImageView search;
    private android.widget.EditText searchContent;
    private android.widget.LinearLayout hotLl;
    private android.widget.LinearLayout serLl;
    private android.support.v7.widget.RecyclerView rv;
    private android.widget.LinearLayout nosearchLl;
    private android.widget.TextView tellUs;
    private android.widget.LinearLayout moreLl;
    private com.dengzq.simplerefreshlayout.SimpleRefreshLayout refreshLayout;
    private android.widget.ListView listView;
    private android.widget.ImageView tmImg;
    private android.widget.TextView tmTag;
    private com.google.android.flexbox.FlexboxLayout flexC;
    private com.google.android.flexbox.FlexboxLayout flexH;
    private android.widget.LinearLayout hasHistory;
    private android.widget.ImageView delHistory;
    private android.widget.LinearLayout hasType;
    private android.widget.LinearLayout hotSer;
    private com.wang.avi.AVLoadingIndicatorView avi;
    /**
     * Kept as a field so the two button listeners built in clearHistory can dismiss it. It is
     * assigned from bulider.create() before the dialog is shown, so it is set by the time either
     * button can be clicked.
     */
    private AlertDialog dialog;

    @Override
    public int bindLayout() {
        // Layout resource whose ids initView looks up.
        return R.layout.activity_search;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Binds every view by id through BaseActivity's $ helper. setListener, doBusiness and every
     * request callback dereference these fields, so the binding has to happen before them.
     */
    @Override
    public void initView(View view) {
        back = $(R.id.back);
        flex = $(R.id.flex);
        search = $(R.id.intSearch);
        searchContent = $(R.id.searchContent);
        hotLl = $(R.id.hotLL);
        serLl = $(R.id.serLL);
        rv = $(R.id.searchRv);
        nosearchLl = $(R.id.nosearchLl);
        tellUs = $(R.id.tellUs);
        moreLl = $(R.id.moreLl);
        refreshLayout = $(R.id.srl);
        listView = $(R.id.lv);
        tmImg = $(R.id.tmImg);
        tmTag =$(R.id.tmTag);
        flexC = $(R.id.flexC);
        flexH = $(R.id.flexHistory);
        hasHistory = $(R.id.hasHistory);
        delHistory =$(R.id.delHistory);
        hasType = $(R.id.hasType);
        hotSer = $(R.id.hotSer);
        avi = $(R.id.avi);

    }

    @Override
    public void setListener() {
        // The activity itself is the click listener for these four views; widgetClick then
        // dispatches on the clicked view's id.
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        tellUs.setOnClickListener(this);
        delHistory.setOnClickListener(this);

        // Pressing Enter in the search box hides the keyboard and searches. Only ACTION_DOWN is
        // acted on, so the matching ACTION_UP of the same key press does not start a second
        // search.
        searchContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //隐藏输入法
                        InputMethodManager manager = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        // Hides the keyboard through the focused view's window token before the
                        // request is issued.
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                                .HIDE_NOT_ALWAYS);
                        toSearch();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still receives
                // Enter as well.
                return false;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch(v.getId()) {
            // Hides the keyboard only when a focused view with a window token exists, then closes
            // the screen.
            case R.id.back:
                //隐藏输入法
                InputMethodManager manager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
                break;
            case R.id.tellUs:
                startActivity(RecommendBookActivity.class);
                break;
            // Deletion is not immediate: clearHistory asks for confirmation first.
            case R.id.delHistory:
                clearHistory();
                break;
            case R.id.intSearch:
                toSearch();
                break;

        }
    }

    /**
     * Strips every space, not only the ends, from the typed text. If nothing remains, the hint is
     * searched instead; getHotKey sets that hint from the server's default keyword. An empty hint
     * only shows the prompt toast. Example: typing " a b " searches "ab"; typing three spaces
     * while the hint is "X" searches "X".
     */
    private void toSearch() {
        if (TextUtils.isEmpty(searchContent.getText().toString().replaceAll(" ", ""))) {
            String ss=(String)searchContent.getHint();
            if (ss.equals("")){
                showToast("请输入搜索内容");
            }else {
                searchData((String) searchContent.getHint());
            }
        } else {
            searchData(searchContent.getText().toString().replaceAll(" ", ""));
        }
    }

    /**
     * Builds a confirm dialog from dialog_del_layout. Confirm deletes every row of ser_table and
     * hides the history block; cancel only dismisses. The chips already added to flexH are not
     * removed, only their container is hidden.
     */
    private void clearHistory() {
        AlertDialog.Builder bulider = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_del_layout, null);
        bulider.setView(view);
        Button quxiao = view.findViewById(R.id.quxiao);
        Button queding = view.findViewById(R.id.queding);
        TextView popTitle =view.findViewById(R.id.popTitle);
        popTitle.setText("是否清除搜索记录");
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens its own helper and closes the database right after the delete, the same
                // open-use-close pattern the other ser_table methods follow.
                SearchDBHelper dbHelper = new SearchDBHelper(SearchActivity.this, "ser_table", null, 1);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("ser_table", null, null);
                db.close();
                hasHistory.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        // Created after both listeners are attached; they read the dialog field only when clicked,
        // by which time it holds this dialog.
        dialog = bulider.create();
        dialog.show();
    }

    /**
     * Shows the loading spinner, hides the keyboard, picks the shop id, records the keyword and
     * posts the first page (pageNo 1, pageSize 20) with isCategorySearch 0. The response is parsed
     * into typed groups and handed to showSearchData.
     */
    private void searchData(String keyWord) {
        avi.show();
        //隐藏输入法
        InputMethodManager manager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // The shop id comes from SharedPreferences key shopId (default 1). When the intent's isRRt
        // extra was 1, the intent's rrtId extra replaces it. Every request in this class repeats
        // this same choice.
        int shopid= (int) SPUtils.get(SearchActivity.this,"shopId",1);
        if (isRrt==1){
            shopid=getIntent().getIntExtra("rrtId",192);
        }
        // Resetting tag to 0 marks this as a keyword search; the value travels through
        // showSearchData into the SearchAdapter. searchCatogroData sets it to 1 instead.
        tag=0;
        // History is written before the request is sent, so a keyword is recorded even when the
        // request fails. The history row on screen is only reloaded in doBusiness.
        sqlKeyword(keyWord);
        // tag(this) labels the OkGo request with this activity; CacheMode.NO_CACHE makes every
        // search go to the network.
        OkGo.post("http://app.searchdemo.example/search/search" + Utils.appendURL(this)).tag(this).params("keyword", keyWord)
                .params("pageNo", 1).params("pageSize", 20).params("isCategorySearch",0).params("shopId",shopid)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The spinner is hidden on network error; otherwise it would stay visible,
                        // since only showSearchData or a parse failure hides it.
                        avi.hide();
                    }

                    // Only status 1 from StatusUtils is parsed. Any other status falls out of the
                    // switch with no change to the screen.
                    private void jsonData(String s) {
                        int status = StatusUtils.getStatus(s);
                        switch (status) {
                            case 1:
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    // combines and the two share URLs are read from result and
                                    // passed unchanged to the adapter. Any of these keys missing
                                    // throws JSONException, which skips the whole result display.
                                    String combines = obj.getJSONObject("result").getString("combines");
                                    String wxShareUrl = obj.getJSONObject("result").getString("wxShareUrl");
                                    String shareUrl = obj.getJSONObject("result").getString("shareUrl");
                                    JSONArray ss = obj.getJSONObject("result").getJSONArray("searchData");
                                    ArrayList<SearchResult> l = new ArrayList<>();
                                    // Each searchData entry is one group: an integer type plus a
                                    // list that Gson turns into SearchDataBean objects. Groups are
                                    // kept in server order.
                                    for (int i = 0; i < ss.length(); i++) {
                                        JSONObject o = ss.getJSONObject(i);
                                        Type t = new TypeToken<ArrayList<SearchDataBean>>() {
                                        }.getType();
                                        ArrayList<SearchDataBean> o1 = new Gson().fromJson(o.getJSONArray("list").toString
                                                (), t);
                                        SearchResult r = new SearchResult();
                                        r.setType(o.getInt("type"));
                                        r.setList(o1);
                                        l.add(r);
                                    }
                                    // Passes the tag field, which searchData set to 0 before
                                    // sending; keyWord is the effectively final parameter captured
                                    // by this callback.
                                    showSearchData(l,keyWord,tag,combines,wxShareUrl,shareUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Parse failure also hides the spinner, leaving the previous
                                    // panel visible.
                                    avi.hide();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Keeps at most one row per exact keyword. An existing row only gets upTime refreshed to the
     * current local time as yyyy-MM-dd HH:mm:ss. Otherwise a row with just sername is inserted.
     * That zero-padded format sorts as text in time order, which the upTime desc ordering in
     * getHistoryKey depends on.
     */
    private void sqlKeyword(String s) {
        SearchDBHelper dbHelper = new SearchDBHelper(this, "ser_table", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //根据条件查询数据
        Cursor cursor = db.rawQuery("select * from ser_table where sername=?", new String[]{s});
        //判断从数据库拿取的数据是否存在
        if (cursor.moveToNext()) {//如果存在数据，则更新改条数据的时间戳
            ContentValues values = new ContentValues();
            SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = s1.format(new Date(System.currentTimeMillis()));
            values.put("upTime", time);
            // Only the first row matching the keyword is updated, addressed by its _id value read
            // back as a string.
            db.update("ser_table", values, "_id=?", new String[]{String.valueOf(cursor.getString(cursor
                    .getColumnIndex("_id")))});
        } else {//否则插入
            ContentValues values = new ContentValues();
            values.put("sername", s);
            db.insert("ser_table", null, values);
        }
        // Both the cursor and the database are closed before returning, since each call opens a
        // fresh helper.
        cursor.close();
        db.close();
    }

    /**
     * Reads at most ten rows, newest upTime first. The limit string "0,10" means offset 0 and
     * count 10. Only the sername values are passed on to showHistoryKey.
     */
    private void getHistoryKey() {
        SearchDBHelper dbHelper = new SearchDBHelper(this, "ser_table", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("ser_table", null, null, null, null, null, "upTime desc", "0,10");
        ArrayList<String> slist=new ArrayList<>();
        while(cursor.moveToNext()) {
            String sername = cursor.getString(cursor.getColumnIndex("sername"));
            String upTime=cursor.getString(cursor.getColumnIndex("upTime"));
            slist.add(sername);
        }
        cursor.close();
        db.close();
        showHistoryKey(slist);
    }

    /**
     * Adds one chip per keyword to flexH at index i. All chips share one LayoutParams with 15px
     * margins and are inflated from text_search. Tapping a chip reruns searchData with its
     * keyword. An empty list hides the whole history block.
     */
    private void showHistoryKey(ArrayList<String> slist) {
        if (slist.size() >0) {
            hasHistory.setVisibility(View.VISIBLE);
            FlexboxLayout.LayoutParams p1 = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams
                    .WRAP_CONTENT, FlexboxLayout
                    .LayoutParams.WRAP_CONTENT);
            p1.setMargins(15, 15, 15, 15);
            for (int i = 0; i < slist.size(); i++) {
                TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.text_search, null);
                title.setText(slist.get(i));
                title.setPadding(45, 30, 45, 30);
                flexH.addView(title, i, p1);
                // The anonymous listener needs a final copy of the loop index to know which
                // keyword it belongs to.
                final int fi = i;
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchData(slist.get(fi));
                    }
                });
            }
        } else {
            hasHistory.setVisibility(View.GONE);
        }

    }

    /**
     * Same flow as searchData, but sends isCategorySearch 1 with categoryId set to id, and sets
     * tag to 1. The keyword is the category name, so category taps also land in history. It does
     * not hide the keyboard.
     */
    private void searchCatogroData(String keyWord,int id) {
        avi.show();
        sqlKeyword(keyWord);
        int shopid= (int) SPUtils.get(SearchActivity.this,"shopId",1);
        if (isRrt==1){
            shopid=getIntent().getIntExtra("rrtId",192);
        }
        tag=1;
        OkGo.post("http://app.searchdemo.example/search/search" + Utils.appendURL(this)).tag(this).params("keyword", keyWord)
                .params("pageNo", 1).params("pageSize", 20).params("shopId", shopid)
                .params("isCategorySearch", 1).params("categoryId", id)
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

                    private void jsonData(String s) {
                        int status = StatusUtils.getStatus(s);
                        switch (status) {
                            case 1:
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    String combines = obj.getJSONObject("result").getString("combines");
                                    String wxShareUrl = obj.getJSONObject("result").getString("wxShareUrl");
                                    String shareUrl = obj.getJSONObject("result").getString("shareUrl");
                                    JSONArray ss = obj.getJSONObject("result").getJSONArray("searchData");
                                    ArrayList<SearchResult> l = new ArrayList<>();
                                    for (int i = 0; i < ss.length(); i++) {
                                        JSONObject o = ss.getJSONObject(i);
                                        Type t = new TypeToken<ArrayList<SearchDataBean>>() {
                                        }.getType();
                                        ArrayList<SearchDataBean> o1 = new Gson().fromJson(o.getJSONArray("list").toString
                                                (), t);
                                        SearchResult r = new SearchResult();
                                        r.setType(o.getInt("type"));
                                        r.setList(o1);
                                        l.add(r);
                                    }
                                    // Passes a literal 1 as tag, matching the field value set
                                    // before the request.
                                    showSearchData(l,keyWord,1,combines,wxShareUrl,shareUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
    }


    /**
     * Switches to the result panel and flattens every group's list into one list in group order.
     * It then shows either the empty-state view or the RecyclerView. A fresh layout manager and
     * adapter replace any earlier ones on each search.
     */
    private void showSearchData(ArrayList<SearchResult> l, String s, int tag, String combines, String wxShareUrl, String shareUrl) {
        hotLl.setVisibility(View.GONE);
        serLl.setVisibility(View.VISIBLE);
        moreLl.setVisibility(View.GONE);
        avi.hide();
        ArrayList<SearchDataBean> list = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            list.addAll(l.get(i).getList());
        }
        if (list.size() == 0) {
            nosearchLl.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            nosearchLl.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
        }
        // Marks group boundaries: an item whose type differs from the next item gets tag 1.
        // Example: types [1,1,2,3] mark indexes 1 and 2. The last item is never marked by this
        // loop, and unmarked items keep whatever tag Gson gave them.
        for (int i = 0; i < list.size(); i++) {
            // The bound check keeps i + 1 inside the list, so a single-item list marks nothing.
            if (i < list.size() - 1) {
                if (list.get(i).getType() != list.get(i + 1).getType()) {
                    list.get(i).setTag(1);
                }
            }
        }
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(ll);
        SearchAdapter adapter = new SearchAdapter(this, list,s,tag,combines,wxShareUrl,shareUrl);
        rv.setAdapter(adapter);


    }

    /**
     * Fetches the full list for one result type. str is mapped to a type number by Utils.getType,
     * tag is sent as the keyword, and listTag as isCategorySearch. cId, the last tapped category
     * or 0, goes as categoryId. No pageNo is sent. The reply replaces slist and rebuilds the more
     * panel through showMoreData.
     */
    public void getMoreData(String str, String tag, int listTag) {
        int tage = Utils.getType(str);
        int shopid= (int) SPUtils.get(SearchActivity.this,"shopId",1);
        if (isRrt==1){
            shopid=getIntent().getIntExtra("rrtId",192);
        }
        OkGo.post("http://app.searchdemo.example/search/searchMore" + Utils.appendURL(this)).tag(this).params("keyword", tag)
                .params("type", tage).params("shopId",shopid).params("isCategorySearch",listTag)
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

                    private void jsonData(String s) {
                        int status = StatusUtils.getStatus(s);
                        switch (status) {
                            case 1:
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    String combines = obj.getJSONObject("result").getString("combines");
                                    String wxShareUrl = obj.getJSONObject("result").getString("wxShareUrl");
                                    String shareUrl = obj.getJSONObject("result").getString("shareUrl");
                                    JSONArray ss = obj.getJSONObject("result").getJSONArray("searchData");
                                    Type t = new TypeToken<ArrayList<SearchDataBean>>() {
                                    }.getType();
                                    // Assigns the shared slist field. getMoremoreData later
                                    // appends to it, and showMoreData gives this same list object
                                    // to the adapter.
                                    slist = new Gson().fromJson(ss.toString(), t);
                                    showMoreData(slist, str, tag,listTag,combines,wxShareUrl,shareUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                });
    }

    /**
     * adapter and slist are shared with getMoremoreData, which appends to slist and then notifies
     * adapter. Both are null until showMoreData has run once.
     */
    SearchMoreadapter adapter;
    ArrayList<SearchDataBean> slist;

    /**
     * Shows the more panel and resets PAGE to 2, because the first page came from getMoreData. It
     * clears the no-more footer and sets the title to s. The icon is chosen by Utils.getType(s)
     * for the values 1 to 5; any other value falls back to the same icon as 1.
     */
    private void showMoreData(ArrayList<SearchDataBean> slist, String s, String tag,int mode,String combines,String wxShareUrl,String shareUrl) {
        hotLl.setVisibility(View.GONE);
        serLl.setVisibility(View.GONE);
        moreLl.setVisibility(View.VISIBLE);
        PAGE = 2;
        refreshLayout.showNoMore(false);
        tmTag.setText(s);
        int cs=Utils.getType(s);
        if(cs==1){
            tmImg.setImageResource(R.drawable.jxwzser);
        }else if(cs==2){
            tmImg.setImageResource(R.drawable.wz_b);
        }else if(cs==3){
            tmImg.setImageResource(R.drawable.yp_b);
        }else if(cs==4){
            tmImg.setImageResource(R.drawable.sp_b);
        }else if(cs==5){
            tmImg.setImageResource(R.drawable.mrjyz);
        }else {
            tmImg.setImageResource(R.drawable.jxwzser);
        }
        // The adapter wraps the list passed in, which is the slist field, so later addAll calls
        // appear once notifyDataSetChanged runs.
        adapter = new SearchMoreadapter(this, slist,combines,wxShareUrl,shareUrl);
        listView.setAdapter(adapter);
        // Scrolling and pull-up loading are enabled while pull-down is disabled; header, footer
        // and bottom views are then installed.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));
        // The listener is replaced on every showMoreData call, so load-more always uses that
        // call's s, tag and mode.
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 2000);
            }

            @Override
            public void onLoadMore() {
                Handler handler = new Handler();
                // onLoadMore waits 2000 ms on the main thread, then loadmore sleeps another 2000
                // ms on a worker thread. The next page request therefore starts about four seconds
                // after the pull.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadmore(s, tag,mode);
                            }
                        }, 2000);
            }
        });
    }

    /**
     * Starts a new thread that sleeps 2000 ms, then hands getMoremoreData to the UI thread via
     * runOnUiThread. An interrupt only cuts the sleep short; the request still runs.
     */
    private void loadmore(String s, String tag,int m) {
        new Thread() {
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
                        getMoremoreData(s, tag,m);
                    }
                });
            }
        }.start();
    }

    /**
     * Next page number for the more panel. showMoreData sets it to 2, and it is advanced only when
     * a page returns items.
     */
    public int PAGE = 2;

    /**
     * Requests page PAGE with pageSize 20, using the same keyword, type, shop, mode and category
     * as getMoreData. onLoadMoreComplete runs on both success and error, so the footer stops its
     * loading state either way.
     */
    private void getMoremoreData(String s, String tag, int listTag) {
        int tage = Utils.getType(s);
        int shopid= (int) SPUtils.get(SearchActivity.this,"shopId",1);
        if (isRrt==1){
            shopid=getIntent().getIntExtra("rrtId",192);
        }
        OkGo.post("http://app.searchdemo.example/search/searchMore" + Utils.appendURL(this)).tag(this).params("keyword", tag)
                .params("type", tage).params("shopId",shopid).params("isCategorySearch",listTag)
                .params("categoryId",cId).params("pageNo", PAGE).params("pageSize", 20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    private void jsonData(String s) {
                        int status = StatusUtils.getStatus(s);
                        switch (status) {
                            case 1:
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    JSONArray ss = obj.getJSONObject("result").getJSONArray("searchData");
                                    // An empty page shows the all-loaded toast and the no-more
                                    // footer, and leaves PAGE unchanged. A non-empty page advances
                                    // PAGE, so after showMoreData's 2 the next pull asks for page
                                    // 3.
                                    if (ss.length() == 0) {
                                        showToast("已经是全部了");
                                        refreshLayout.showNoMore(true);
                                        return;
                                    } else {
                                        PAGE++;
                                    }
                                    Type t = new TypeToken<ArrayList<SearchDataBean>>() {
                                    }.getType();
                                    ArrayList<SearchDataBean> slis = new Gson().fromJson(ss.toString(), t);
                                    // Appends to the same list the adapter holds, then refreshes
                                    // it, so rows keep their order across pages.
                                    slist.addAll(slis);
                                    adapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }
                    }
                });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    /**
     * Sets a transparent status bar with dark icons and warns when offline, but still continues.
     * It reads isRRt from the intent before any request that picks a shop id. It then starts the
     * hot-keyword and category requests, restricts the search box input through Utils, and loads
     * local history.
     */
    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        isRrt=getIntent().getIntExtra("isRRt",0);
        getHotKey();
        getCategro();
        Utils.setEditTextInhibitInputSpeChat(searchContent);
        getHistoryKey();
    }
    /**
     * Category id of the last tapped category chip, sent as categoryId by getMoreData and
     * getMoremoreData; it stays 0 until a chip is tapped.
     */
    int cId= 0;
    /**
     * Loads the shop's categories through Gson into CategoryMode objects and passes them to
     * showCategory. Statuses other than 1, errors and parse failures leave the category block
     * untouched.
     */
    private void getCategro() {
        int shopid= (int) SPUtils.get(SearchActivity.this,"shopId",1);
        if (isRrt==1){
            shopid=getIntent().getIntExtra("rrtId",192);
        }
        OkGo.post("http://app.searchdemo.example/product/getCategoriesByShop" + Utils.appendURL(this)).tag(this).params("shopId",shopid)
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
                        switch (status) {
                            case 1:
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    JSONArray arr = obj.getJSONObject("result").getJSONArray("categories");
                                    Type t = new TypeToken<ArrayList<CategoryMode>>() {
                                    }.getType();
                                    ArrayList<CategoryMode> clist = new ArrayList<>();
                                    clist = new Gson().fromJson(arr.toString(), t);
                                    showCategory(clist);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
    }
    /**
     * tag holds the mode of the last search: 0 for keyword, 1 for category. isRrt holds the
     * intent's isRRt extra; only the value 1 switches the shop id to the rrtId extra.
     */
    int tag = 0;
    int isRrt = 0;
    /**
     * Adds one chip per category to flexC. A category whose id is 0 is still added but hidden, so
     * chip indexes keep matching clist. Tapping a chip searches by its name and id, then stores
     * the id in cId for later more-list requests. An empty list hides the category block.
     */
    private void showCategory(ArrayList<CategoryMode> clist) {
        if (clist.size() > 0) {
            hasType.setVisibility(View.VISIBLE);
            FlexboxLayout.LayoutParams p1 = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams
                    .WRAP_CONTENT, FlexboxLayout
                    .LayoutParams.WRAP_CONTENT);
            p1.setMargins(15, 15, 15, 15);
            for (int i = 0; i < clist.size(); i++) {
                TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.text_search, null);
                title.setText(clist.get(i).getCategoryName());
                title.setPadding(45, 30, 45, 30);
                if(clist.get(i).getCategoriesId()==0){
                    title.setVisibility(View.GONE);
                }
                flexC.addView(title, i, p1);
                final int fi = i;
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchCatogroData(clist.get(fi).getCategoryName(),clist.get(fi).getCategoriesId());
                        cId=clist.get(fi).getCategoriesId();
                    }
                });
            }
        } else {
            hasType.setVisibility(View.GONE);
        }
    }
    //获取热词
    private void getHotKey() {
        // Fetches hot keywords and the default keyword. The default becomes the search box hint
        // that toSearch falls back to. A missing defaultKeyword object throws before shouUi, so no
        // hot chips appear either.
        OkGo.post("http://app.searchdemo.example/api/getHotKeywords" + Utils.appendURL(this)).tag(this).cacheMode(CacheMode.NO_CACHE)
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
                        switch (status) {
                            case 1:
                                try {
                                    ArrayList<String> slsit = new ArrayList<>();
                                    JSONObject obj = new JSONObject(s);
                                    JSONArray o = obj.getJSONObject("result").getJSONArray("hots");
                                    for (int i = 0; i < o.length(); i++) {
                                        // Only the searchKey string of each hot entry is kept, in
                                        // server order.
                                        slsit.add(o.getJSONObject(i).getString("searchKey"));
                                    }
                                    String keyHint = obj.getJSONObject("result").getJSONObject("defaultKeyword")
                                            .getString("keyword");
                                    searchContent.setHint(keyHint);
                                    shouUi(slsit);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                });
    }

    /**
     * Hides the spinner. If there are any hot keywords, it shows the hot block and adds a chip per
     * keyword to flex at index i; each chip runs searchData with its own text. An empty list
     * returns early and leaves the hot block as it was.
     */
    private void shouUi(ArrayList<String> slsit) {
        avi.hide();
        if (slsit.size() == 0) {
            return;
        }
        hotSer.setVisibility(View.VISIBLE);
        FlexboxLayout.LayoutParams p1 = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams
                .WRAP_CONTENT, FlexboxLayout
                .LayoutParams.WRAP_CONTENT);
        p1.setMargins(15, 15, 15, 15);
        for (int i = 0; i < slsit.size(); i++) {
            TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.text_search, null);
            title.setText(slsit.get(i));
            title.setPadding(45, 30, 45, 30);
            flex.addView(title, i, p1);
            final int fi = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchData(slsit.get(fi));
                }
            });
        }

    }
}
