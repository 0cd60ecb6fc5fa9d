/*
 * Shows a paged list of membership cards fetched from the getCard endpoint with status 1, 20 cards
 * per page. onCreateView sets up a refresh layout that allows only pull-up and calls initData for
 * page 1. That result goes to showUi, which either builds the adapter or shows the no-card view.
 * Each pull-up waits two seconds and calls getMoreData, which requests the page held in PAGE. If
 * an adapter exists, the new cards are appended to the shown list; if not, that page becomes the
 * list.
 */
package com.bratetia.xjlisten.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.VipCardDetailActivity;
import com.bratetia.xjlisten.adapter.CardListAdapter;
import com.bratetia.xjlisten.mode.MyCard;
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

public class VipCardFragment2 extends Fragment {
    /**
     * Cards on screen. Set by whichever page first creates the adapter, then grown in place.
     */
    private ArrayList<MyCard> clist;
    ListView listView;
    private CardListAdapter adapter;
    SimpleRefreshLayout refreshLayout;
    private LinearLayout nocard;
    /**
     * Next page to request on pull-up. It starts at 2 because initData fetches page 1.
     */
    public int PAGE = 2;
    /**
     * PAGE as of the last successful load-more reply. PAGE is set back to it when that reply is
     * empty.
     */
    int oldPage=0;
    private AVLoadingIndicatorView avi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vipcard_list_layout, null);
        listView= (ListView) view.findViewById(R.id.lv);
        refreshLayout= (SimpleRefreshLayout) view.findViewById(R.id.srl);
        nocard= (LinearLayout) view.findViewById(R.id.nocard);
        avi= (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        // Pull-up loading is on and pull-down refresh is off.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);

        refreshLayout.setHeaderView(new SimpleRefreshView(getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(getContext()));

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
                // Delays the next-page request by two seconds. The footer keeps loading until
                // getMoreData's callback calls onLoadMoreComplete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        initData();
        return view;
    }

    private void initData() {
        // Shop id from preferences, or -1 when none was saved.
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", -1);
        // Asks for page 1 with 20 items and status 1, always from the network rather than a cache.
        OkGo.post("http://api.example/user/getCard" + Utils.appendURL(MyApplication.getContext()))
                .tag(MyApplication.getContext())
                .params("shopId",shopId)
                .params("status",1)
                .params("pageNo",1)
                .params("pageSize",20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed request is shown as an empty list, so the user sees the no-card
                        // view instead of an error message.
                        showUi(new ArrayList<MyCard>());
                    }

                    private void jsonData(String s) {
                        // Replies whose status is not 1 are not parsed and leave the views as they
                        // are.
                        if (StatusUtils.getStatus(s)==1){
                            //获取data数据
                            try {
                                JSONObject json=new JSONObject(s);
                                JSONObject result = json.getJSONObject("result");
                                JSONArray userVipCard = result.getJSONArray("userVipCard");
                                Type type = new TypeToken<ArrayList<MyCard>>(){}.getType();
                                Gson gson = new Gson();
                                // The parsed list replaces the field and is passed to showUi.
                                clist = gson.fromJson(userVipCard.toString(), type);
                                showUi(clist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * With cards, it builds a new adapter in mode 1 and sets item clicks. With none, it hides the
     * refresh layout and shows the no-card view.
     */
    private void showUi(final ArrayList<MyCard> clist) {
        avi.hide();
        if (clist.size()>0){
            nocard.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new CardListAdapter(getContext(),clist,1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), VipCardDetailActivity.class);
                    // Sends the card id and tag 1, matching this list's status, with request code
                    // 101.
                    intent.putExtra("id", clist.get(position).getVipCardId());
                    intent.putExtra("tag",1);
                    startActivityForResult(intent,101);
                }
            });
        }else {
            nocard.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the page in PAGE whether or not the first page produced an adapter. The reply then
     * decides how the cards are shown.
     */
    private void getMoreData() {
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", -1);
        OkGo.post("http://api.example/user/getCard" + Utils.appendURL(MyApplication.getContext()))
                .tag(MyApplication.getContext())
                .params("shopId",shopId)
                .params("status",1)
                .params("pageNo",PAGE)
                .params("pageSize",20)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Saves the requested page and closes the footer before parsing the body.
                        oldPage=PAGE;
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed request only closes the footer. PAGE is unchanged, so the next
                        // pull-up asks for the same page.
                        refreshLayout.onLoadMoreComplete();
                    }

                    private void jsonData(String s) {
                        if (StatusUtils.getStatus(s)==1){
                            //获取data数据
                            try {
                                JSONObject json=new JSONObject(s);
                                JSONObject result = json.getJSONObject("result");
                                JSONArray userVipCard = result.getJSONArray("userVipCard");
                                // An empty page sets PAGE to oldPage, which is the value just
                                // requested, and the footer shows no-more. For example, if page 4
                                // returns nothing, PAGE stays 4.
                                if (userVipCard.length()==0){
                                    Toast.makeText(MyApplication.getContext(),"已经是全部了",Toast.LENGTH_SHORT).show();
                                    PAGE=oldPage;
                                    refreshLayout.showNoMore(true);
                                }else {
                                    // PAGE advances only when cards arrived; for example, 2
                                    // becomes 3.
                                    PAGE=PAGE+1;
                                    Type type = new TypeToken<ArrayList<MyCard>>(){}.getType();
                                    ArrayList<MyCard> clist1;
                                    Gson gson = new Gson();
                                    clist1 = gson.fromJson(userVipCard.toString(), type);
                                    // If there is no adapter yet, this page becomes the whole list
                                    // and showUi builds the adapter. Otherwise the cards are
                                    // appended to the list the adapter holds, and the adapter is
                                    // notified.
                                    if (adapter == null) {
                                        clist = clist1;
                                        showUi(clist);
                                    } else {
                                        clist.addAll(clist1);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } catch (JSONException e) {
                                // A body without result or userVipCard is only logged. PAGE has
                                // not been changed at that point.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
