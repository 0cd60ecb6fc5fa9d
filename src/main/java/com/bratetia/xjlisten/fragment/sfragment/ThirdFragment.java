/*
 * Shows the signed-in user's bookshelf as a grid filled from paged POST requests to a bookshelf
 * listing endpoint. The first page comes from init through refreshData, and jsonData and showUi
 * then build a fresh adapter over the shared list field. Pulling up calls getMoreData, which sends
 * the page counter and appends results to that same list. Pulling down reloads the first page for
 * the current isSelect value. Scroll direction is posted as a ScrollEvent, and a posted
 * BookShlfMode event forces a reload through changeBtn.
 */
package com.bratetia.xjlisten.fragment.sfragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.bratetia.xjlisten.BaseLazyFragment;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.activity.ac_3.DelBookShelfActivity;
import com.bratetia.xjlisten.adapter.adapter_3.BookShelfAdapter;
import com.bratetia.xjlisten.mode.BookShlfMode;
import com.bratetia.xjlisten.mode.ScrollEvent;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdFragment extends BaseLazyFragment implements View.OnClickListener {

    private LinearLayout noBook;
    private TextView toDel;
    private ImageView toSer;
    private NestedScrollView scroll;
    private GridView lv;
    private SimpleRefreshLayout refreshLayout;


    /**
     * Owned by the adapter created in showUi; getMoreData appends to this same object, so it must
     * not be null or replaced without building a new adapter.
     */
    List<BookShlfMode> list;
    /**
     * Next pageNo for load-more; refreshData sends no pageNo and resets this to 2, so the first
     * pull-up after any reload asks for page 2.
     */
    int page = 2;
    /**
     * Current productType filter, sent with every request; set to 5 only by the event handler, as
     * a value that changeBtn(0) will see as different from 0.
     */
    int isSelect = 0;
    BookShelfAdapter adapter;
    /**
     * Inflated once and kept across view destruction so the grid and its loaded data survive
     * returning to this fragment.
     */
    private View cacheView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initUi and init run only on the first call, so listeners are wired and the first load is
        // sent once per fragment instance.
        if (cacheView == null) {
            cacheView = inflater.inflate(R.layout.fragment_third, null);
            initUi(cacheView);
            init();
        }
        // onCreateView can run again after onDestroyView while unregistering happens only in
        // onDestroy, so this check avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return cacheView;
    }

    private void initUi(View contentView) {
        lv = (GridView) contentView.findViewById(R.id.bsGrid);
        refreshLayout = (SimpleRefreshLayout) contentView.findViewById(R.id.srl);
        // Enables both pull directions; each gesture defers its work by 2000 ms through a Handler
        // before touching the network.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(true);
        refreshLayout.setHeaderView(new SimpleRefreshView(MyApplication.getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(MyApplication.getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(MyApplication.getContext()));
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                //上拉加载更多
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });


        noBook = (LinearLayout) contentView.findViewById(R.id.noBook);
        toDel = (TextView) contentView.findViewById(R.id.toDel);
        toDel.setOnClickListener(this);

        toSer = (ImageView) contentView.findViewById(R.id.toSer);
        toSer.setOnClickListener(this);

        scroll = (NestedScrollView) contentView.findViewById(R.id.scroll);
        // Reports scroll direction to other screens: 1 when the content moved back toward the top
        // (oldScrollY > scrollY, e.g. 300 to 250) and 2 otherwise, including equal offsets.
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (oldScrollY > scrollY) {
                    ScrollEvent scrollEvent = new ScrollEvent(1);
                    EventBus.getDefault().post(scrollEvent);
                } else {
                    ScrollEvent scrollEvent = new ScrollEvent(2);
                    EventBus.getDefault().post(scrollEvent);
                }
            }
        });

    }

    /**
     * Fetches the next page of 12 items for the current isSelect, using page as pageNo; the footer
     * is closed on both success and error so the layout can accept another pull-up.
     */
    private void getMoreData() {
        String url = "http://app.service.example/bookShelf/listByPage" + Utils.appendURL(MyApplication.getContext());
        ((PostRequest) ((PostRequest) OkGo.post(url).tag(this))
                .params("productType", isSelect, new boolean[0])
                .params("pageSize", 12, new boolean[0])
                .params("pageNo", page, new boolean[0])
        ).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                refreshLayout.onLoadMoreComplete();
                // Only responses that StatusUtils.getIsStatus accepts are parsed; others just end
                // the load-more animation.
                if (StatusUtils.getIsStatus(s)) {
                    jsonMoreData(s);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                refreshLayout.onLoadMoreComplete();
            }
        });

    }

    /**
     * Parses result.userBookShelfs. An empty array marks the end of the data, and page is not
     * advanced, so a later pull-up asks for the same page again.
     */
    private void jsonMoreData(String s) {
        JSONObject result = null;
        try {
            result = new JSONObject(s).getJSONObject("result");
            JSONArray array = result.getJSONArray("userBookShelfs");
            if (array.length() == 0) {
                //没有更多数据了
                refreshLayout.showNoMore(true);
            } else {
                // Advanced only after a non-empty page, e.g. page 2 with 12 items leaves page at 3
                // for the next pull-up.
                page += 1;
                List<BookShlfMode> modes = JSON.parseArray(array.toString(), BookShlfMode.class);
                // Works only because list is the exact object passed to the adapter in showUi;
                // notifyDataSetChanged then shows the appended items without a new adapter.
                list.addAll(modes);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() > 0) {
                    SimpleUtils.setGridviewHeight(3,lv);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous reload of the current filter and ends the header animation right
     * away, without waiting for the response.
     */
    private void refresh() {
        refreshData(isSelect);
        refreshLayout.onRefreshComplete();
    }

    /**
     * Switches the filter to type 0 to 3 and reloads, but only when it differs from the current
     * one; other values are ignored, and with no network a toast is shown and nothing changes.
     */
    private void changeBtn(int type) {
        if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
            SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
            return;
        }
        if (type == 0) {
            if (isSelect != 0) {
                isSelect = 0;
                refreshData(isSelect);
            }
        } else if (type == 1) {
            if (isSelect != 1) {
                isSelect = 1;
                refreshData(isSelect);
            }
        } else if (type == 2) {
            if (isSelect != 2) {
                isSelect = 2;
                refreshData(isSelect);
            }
        } else if (type == 3) {
            if (isSelect != 3) {
                isSelect = 3;
                refreshData(isSelect);
            }
        }
    }

    /**
     * Returns a tab label to its unselected look (15 sp, normal weight) and hides its indicator
     * image; it is not called anywhere in this class.
     */
    private void setNorStyle(TextView t, ImageView i) {
        t.setSelected(false);
        t.setTextSize(15);
        t.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        i.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int setLayoutId() {
        return 0;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mImmersionBar.transparentStatusBar().statusBarDarkFont(true).init();
        }
    }

    /**
     * The cached view must be removed from its old parent here, because Android refuses to add a
     * view that still has a parent when onCreateView returns it again.
     */
    @Override
    public void onDestroyView() {
        /**
         * 和缓存的cacheView的parent做脱离
         */
        if (cacheView != null) {
            ((ViewGroup) cacheView.getParent()).removeView(cacheView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Logged-out users get the empty-shelf panel and no request; otherwise the first page is
     * loaded with productType 0, matching the initial isSelect.
     */
    private void init() {
        if (!SimpleUtils.checkLogin()) {
            noBook.setVisibility(View.VISIBLE);
            return;
        }
        refreshData(0);
    }

    /**
     * Reloads from the first page: page goes back to 2 and the footer's no-more state is cleared,
     * so pull-up works again after an earlier empty page.
     */
    private void refreshData(int type) {
        page = 2;
        refreshLayout.showNoMore(false);
        final String url = "http://app.service.example/bookShelf/listByPage" + Utils.appendURL(MyApplication.getContext());
        ((PostRequest) ((PostRequest) OkGo.post(url).tag(this)).
                params("productType", type, new boolean[0]).
                params("pageSize", 12, new boolean[0])
        ).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StatusUtils.getIsStatus(s)) {
                    jsonData(s);
                }
            }
        });

    }

    /**
     * Replaces list with the freshly parsed array, dropping items from earlier load-more pages; a
     * JSON parse failure leaves the previous list and grid untouched.
     */
    private void jsonData(String s) {
        JSONObject result = null;
        try {
            result = new JSONObject(s).getJSONObject("result");
            JSONArray array = result.getJSONArray("userBookShelfs");
            list = JSON.parseArray(array.toString(), BookShlfMode.class);
            showUi(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the empty-shelf panel for zero items and hides it otherwise, then always sets a new
     * adapter over the given list.
     */
    private void showUi(List<BookShlfMode> list) {
        if (list.size() == 0) {
            noBook.setVisibility(View.VISIBLE);
        } else {
            noBook.setVisibility(View.GONE);
        }
        adapter = new BookShelfAdapter(MyApplication.getContext(), list);
        lv.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            SimpleUtils.setGridviewHeight(3,lv);
        }
    }


    /**
     * Both buttons require a network connection first; then a logged-in user opens search or the
     * bookshelf deletion screen, and anyone else is sent to login.
     */
    @Override
    public void onClick(View view) {
        if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
            SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
            return;
        }
        switch (view.getId()) {
            case R.id.toSer:
                if (SimpleUtils.checkLogin()) {
                    startActivity(new Intent(getContext(), SearchActivity.class));
                } else {
                    SimpleUtils.toLogin();
                }
                break;
            case R.id.toDel:
                if (SimpleUtils.checkLogin()) {
                    startActivity(new Intent(getContext(), DelBookShelfActivity.class));
                } else {
                    SimpleUtils.toLogin();
                }
                break;
        }
    }

    /**
     * Triggered by any posted BookShlfMode. Setting isSelect to 5 forces the next step past
     * changeBtn's same-type check, so changeBtn(0) sets the filter back to 0 and reloads. Example:
     * isSelect 0 becomes 5, then changeBtn(0) sees 5 != 0 and calls refreshData(0). With no
     * network, isSelect stays 5 until a later switch.
     */
    @Subscribe
    public void refresh(BookShlfMode shlfMode) {
        if (SimpleUtils.checkLogin()) {
            isSelect = 5;
            changeBtn(0);
        } else {
            noBook.setVisibility(View.VISIBLE);
        }

    }

}
