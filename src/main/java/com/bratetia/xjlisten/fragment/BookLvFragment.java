/*
 * Shows one category's book list in a paged, pull-to-load ListView, with up to four sub-category
 * tabs above it and a popup grid that lists every sub-category. The fragment arguments give the
 * category ids, an index into them, and the tab titles with their ids; initDatas turns these into
 * tabs and starts the first page. getBookData always asks for page 1, resets paging and builds a
 * new adapter through showUi, while getMoreData appends later pages to the same list that adapter
 * holds. Choosing from the popup rebuilds the visible tabs around the choice, and selecting a tab
 * starts the load. Scrolling the list posts a direction event on the default EventBus.
 */
package com.bratetia.xjlisten.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.PopTwoAdapter;
import com.bratetia.xjlisten.adapter.adapter_3.BookIntroAdapter;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.ScrollEvent;
import com.bratetia.xjlisten.utils.LogUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.BasePopupWindow;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create it with newInstance, because onCreate reads the lists from the argument keys that
 * newInstance writes.
 */
public class BookLvFragment extends Fragment {


    /**
     * Indexed by flag; the entry at flag is the category used when there are no tabs, and it is
     * passed to every adapter.
     */
    private ArrayList<Integer> clist = new ArrayList<>();//分类的id
    private ArrayList<String> tabTitle = new ArrayList<>();//tab的数据
    /**
     * Runs parallel to tabTitle, so index i of both describes the same tab; its first id is
     * requested with isPCode 1, every other id with 0.
     */
    private ArrayList<Integer> childIdList = new ArrayList<>();//每个tab的id
    /**
     * The category that is currently shown, which getMoreData uses for later pages.
     */
    private int productId = 0;//分类的id便于翻页加载数据
    /**
     * Holds a category id, not an index; showMoreTwo compares it with each id to decide which grid
     * cell to highlight.
     */
    private int selectPositon = 0;//pop tab选择的位置
    BookIntroAdapter adapter;//扩大数据适配器
    /**
     * The list inside the current adapter, so getMoreData can append to it and then notify the
     * adapter.
     */
    ArrayList<BookListBean> blist;//扩大数据集合

    /**
     * Every sub-category, in tabTitle order; the popup grid reads positions from this list.
     */
    ArrayList<CategoryMode> datas = new ArrayList<>();//tab listview的数据
    /**
     * Only the categories now shown as tabs (at most four), so a tab position is an index into
     * this list, not into datas.
     */
    ArrayList<CategoryMode> caList;//加载tab子布局
    PopTwoAdapter gadapter;// tab gridview数据
    GridView gv;//tab的gridview
    private ImageView arrImg;//向下的箭头
    private LinearLayout showTwo;// 点击弹窗列表
    private BasePopupWindow popupWindow;
    private TextView tabTx;//当前选择的tab
    private TabLayout tab;// tablayout;
    private AVLoadingIndicatorView avi;//加载框
    private View placeholderView;//占位view
    private RelativeLayout hasNet;// 有网络
    private LinearLayout noNet, noBook;//无网络，无图书
    private LinearLayout noTag;//无分类
    private ListView bookLv;//ListView
    private SimpleRefreshLayout refreshLayout;//下拉刷新
    private LinearLayout tabLl;//tab的布局 当一级tab没有数据时隐藏
    /**
     * The first visible row at the last direction event, used by onScroll to tell up from down.
     */
    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * Not read or written anywhere in this class.
     */
    private int scorllType = -1;
    /**
     * The next page getMoreData will ask for; getBookData resets it to 2 because it has just
     * loaded page 1.
     */
    public int PAGE = 2;
    /**
     * Lets a delayed load-more notice that a first-page load started after it was scheduled, so it
     * does not fetch a later page of an older category.
     */
    private int loadGen = 0;//每次加载第一页时递增

    /**
     * Index into clist that picks this fragment's category.
     */
    private int flag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every list keeps its empty default and productId stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            clist = bundle.getIntegerArrayList("content");
            flag = bundle.getInt("flag");
            tabTitle = bundle.getStringArrayList("tabTitle");
            childIdList = bundle.getIntegerArrayList("childIdList");
            // Fails if flag is not a valid index into clist.
            productId = clist.get(flag);
        }
    }

    /**
     * Kept so a repeated onCreateView returns the same view, and initView with its first network
     * load runs once per fragment instance.
     */
    private View cacheView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (cacheView == null) {
            cacheView = inflater.inflate(R.layout.book_item_flayout, container, false);
            initView(cacheView);
        }
        return cacheView;
    }

    public void initView(View view) {
        avi = view.findViewById(R.id.avi);
        hasNet = view.findViewById(R.id.hasNet);
        noNet = view.findViewById(R.id.noNet);
        tab = view.findViewById(R.id.tab);
        noTag = view.findViewWithTag(R.id.mytab);
        tabLl = view.findViewById(R.id.tabLl);
        bookLv = view.findViewById(R.id.bookLv);
        bookLv.setDivider(null);
        placeholderView = view.findViewById(R.id.zzc);
        showTwo = view.findViewById(R.id.showTwo);
        showTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreTwo();
            }
        });
        tabTx = view.findViewById(R.id.tabTx);
        arrImg = view.findViewById(R.id.arrImg);
        noBook = view.findViewById(R.id.noBook);
        refreshLayout = view.findViewById(R.id.srl);

        // Pull-down and pull-up are both enabled; only pull-up fetches data.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(true);

        refreshLayout.setHeaderView(new SimpleRefreshView(MyApplication.getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(MyApplication.getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(MyApplication.getContext()));

        // A pull-down fetches nothing; it only ends the refresh animation two seconds later.
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                //下啦刷新方法
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.onRefreshComplete();//2秒之后刷新结束
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Snapshot of the load generation; if getBookData runs during the two-second
                // delay, loadGen no longer matches and the load-more only ends its spinner.
                final int gen = loadGen;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != loadGen) {
                            refreshLayout.onLoadMoreComplete();
                            return;
                        }
                        //加载更多方法
                        getMoreData();
                    }
                }, 2000);
            }
        });
        /**
         * 初始化
         */
        initDatas();
    }

    /**
     * Builds the same CategoryMode objects into both datas and caList, so they start out equal,
     * and then starts the first load.
     */
    private void initDatas() {

        datas = new ArrayList<>();
        caList = new ArrayList<>();
        for (int i = 0; i < tabTitle.size(); i++) {
            CategoryMode mode = new CategoryMode();
            mode.setCategoryName(tabTitle.get(i));
            mode.setCategoriesId(childIdList.get(i));
            datas.add(mode);
            caList.add(mode);
        }
        // With no sub-categories the tab strip is hidden and the parent category from clist is
        // loaded with isPCode 0.
        if (tabTitle.size() == 0) {
            tabLl.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            getBookData(clist.get(flag), 0);
        } else {
            tabLl.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tab.removeAllTabs();
            //默认加载前四个
            addTabChild(caList);
            //默认全部显示
            productId = childIdList.get(0);
            selectPositon = childIdList.get(0);
            getBookData(childIdList.get(0), 1);
            // The only place tabs trigger loads; selections made in code, such as select() in
            // addTabChild, also reach it.
            tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tabx) {
                    refreshLayout.showNoMore(false);
                    avi.show();
                    if (childIdList.size() > 0) {
                        // Mirrors the childFlag rule in getMoreData: isPCode is 1 only for the
                        // first child id.
                        if (childIdList.get(0) == caList.get(tabx.getPosition()).getCategoriesId()) {
                            getBookData(caList.get(tabx.getPosition()).getCategoriesId(), 1);
                        } else {
                            getBookData(caList.get(tabx.getPosition()).getCategoriesId(), 0);
                        }
                    }
                    // productId and selectPositon both come from caList, the shown tabs.
                    productId = caList.get(tabx.getPosition()).getCategoriesId();
                    selectPositon = caList.get(tabx.getPosition()).getCategoriesId();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        // Only reports direction; the idle case records positions but takes no action on them.
        bookLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滚动状态改变时调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        int lastVisiblePosition = bookLv.getLastVisiblePosition();

                        int count = bookLv.getCount();
                        int firstVisiblePosition = bookLv.getFirstVisiblePosition();
                        break;
                    //手势滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    //惯性滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                }
            }

            //滚动时调用
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Events are sent only during touch or fling scrolls, not for layout-driven
                // changes in the first visible row.
                if (scrollFlag) {
                    // 当listview滑动的时候发送滑动方向事件
                    if (firstVisibleItem < lastVisibleItemPosition) {
                        ScrollEvent scrollEvent = new ScrollEvent(1);
                        EventBus.getDefault().post(scrollEvent);
                    } else if (firstVisibleItem > lastVisibleItemPosition) {
                        ScrollEvent scrollEvent = new ScrollEvent(2);
                        EventBus.getDefault().post(scrollEvent);
                    } else {
                        // No row change means no event, and the saved position stays as it was.
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });

    }

    /**
     * clickTab(false) clickTab(true) 禁止和允许 tablayout 点击事件
     */
    private void clickTab(boolean b) {

        // The first child of the TabLayout is taken to be the strip that holds one view per tab;
        // each of those views has its click handling switched.
        LinearLayout linearLayout = (LinearLayout) tab.getChildAt(0);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = linearLayout.getChildAt(i);
            if (childAt != null) {
                childAt.setClickable(b);
            }
        }
    }

    /**
     * 加载tablayout 子布局;
     */
    private void addTabChild(List<CategoryMode> list) {

        // Shows the first four entries at most; for a list of seven, only indices 0 to 3 become
        // tabs, and the first one added is selected by default.
        tab.removeAllTabs();
        int len = 0;
        if (list.size() > 4) {
            len = 4;
        } else {
            len = list.size();
        }

        for (int i = 0; i < len; i++) {
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.tab_child_layout, null);
            TextView txView = view.findViewById(R.id.tb2_tx);
            txView.setText(list.get(i).getCategoryName());
            tab.addTab(tab.newTab().setCustomView(view));
        }
    }

    /**
     * Same as the one-argument version, but no tab is selected while adding; the tab whose id
     * matches datas at position is then selected, which reaches the tab listener and loads that
     * category.
     */
    private void addTabChild(List<CategoryMode> list, int position) {

        tab.removeAllTabs();
        int len = 0;
        if (list.size() > 4) {
            len = 4;
        } else {
            len = list.size();
        }
        for (int i = 0; i < len; i++) {
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.tab_child_layout, null);
            TextView txView = view.findViewById(R.id.tb2_tx);
            txView.setText(list.get(i).getCategoryName());
            // Adding with false keeps TabLayout from auto-selecting the first tab, so only the
            // matched tab fires a selection.
            tab.addTab(tab.newTab().setCustomView(view), false);
            if (list.get(i).getCategoriesId() == datas.get(position).getCategoriesId()) {
                TabLayout.Tab tabAt = tab.getTabAt(i);
                tabAt.select();
                selectPositon = datas.get(position).getCategoriesId();// pop 选择的id
                productId = datas.get(position).getCategoriesId();//tabLayout 选择的id;
            }
        }
    }

    /**
     * 显示二级分类
     */
    private void showMoreTwo() {
        // While the popup is open the strip is hidden and the text label is shown in its place;
        // onDismiss below reverses this.
        tabTx.setVisibility(View.VISIBLE);
        tab.setVisibility(View.INVISIBLE);
        arrImg.setImageResource(R.drawable.arr_up);
        View vPop = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.pop_two, null);
        gv = vPop.findViewById(R.id.gv);
        ArrayList<CategoryMode> tempList = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            /**
             * 未选择时：正常显示；
             * 选择时：高亮显示
             */
            CategoryMode cTempMode = new CategoryMode();
            cTempMode.setCategoryName(datas.get(i).getCategoryName());
            cTempMode.setCategoriesId(datas.get(i).getCategoriesId());
            // Tag 1 marks the cell whose id equals selectPositon, for PopTwoAdapter to highlight;
            // all others get 0.
            if (selectPositon == datas.get(i).getCategoriesId()) {
                cTempMode.setTag(1);
            } else {
                cTempMode.setTag(0);
            }
            tempList.add(cTempMode);
        }
        gadapter = new PopTwoAdapter(MyApplication.getContext(), tempList);
        gv.setAdapter(gadapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                refreshLayout.showNoMore(false);
                avi.show();
                // position indexes datas, since the grid was built from a copy of datas in the
                // same order.
                productId = datas.get(position).getCategoriesId();
                selectPositon = datas.get(position).getCategoriesId();
                productId = datas.get(position).getCategoriesId();// 选择的id
                // The load is not started here; countCm rebuilds the tabs and the select inside
                // addTabChild starts it.
                countCm(datas, position);
                popupWindow.dismiss();
            }
        });

        // A new popup and grid are built on every open, so the highlight always reflects the
        // current selectPositon.
        popupWindow = new BasePopupWindow(getContext());
        popupWindow.setContentView(vPop);
        popupWindow.showAsDropDown(tab);
        //popWindow的消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tab.setVisibility(View.VISIBLE);
                tabTx.setVisibility(View.GONE);
                arrImg.setImageResource(R.drawable.arr_dowm);
            }
        });
    }

    /**
     * 计算最后加载进tablayout的数据
     */
    private void countCm(ArrayList<CategoryMode> list, int position) {
        // caList is refilled before addTabChild runs, because the select inside addTabChild reads
        // caList by tab position. Each break ends the method, so exactly one window is used.
        caList = new ArrayList<>();
        when1:
        {
            when2:
            {
                when3:
                {
                    // Four or fewer categories: every one fits, so no window is needed.
                    if (list.size() <= 4) {//不超过四条
                        caList.addAll(list);
                        addTabChild(list, position);
                        break when1;
                    }

                    // Choices 0 or 1 show indices 0 to 3.
                    if (position <= 1) {//选中前两条
                        caList.addAll(list.subList(0, 4));
                        addTabChild(list.subList(0, 4), position);
                        break when2;
                    }
                    // For a list of ten, choosing 8 or 9 shows indices 6 to 9.
                    if (position == list.size() - 1 || position == list.size() - 2) {//选中后左右两条
                        caList.addAll(list.subList(list.size() - 4, list.size()));
                        addTabChild(list.subList(list.size() - 4, list.size()), position);
                        break when3;
                    }


                    // Otherwise two before, the choice, and one after: choosing 5 of ten gives
                    // indices 3 to 6, with the choice in the third tab.
                    ArrayList<CategoryMode> newList = new ArrayList<>();
                    newList.addAll(list.subList(position - 2, position + 1));
                    newList.add(list.get(position + 1));
                    caList.addAll(newList);
                    addTabChild(newList, position);
                }
            }
        }
    }

    /**
     * 获取网络状况
     */
    private void getIsNet() {
        /**
         * 有网：有网，无网隐藏
         * 无网：无网，有网隐藏
         */
        if (NetUtils.isNetworkConnected(MyApplication.getContext())) {
            // The two panels are always set opposite: one visible, the other gone.
            noNet.setVisibility(View.GONE);
            hasNet.setVisibility(View.VISIBLE);
        } else {
            noNet.setVisibility(View.VISIBLE);
            hasNet.setVisibility(View.GONE);
            Toast.makeText(MyApplication.getContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * productId here is the parameter and is not stored; callers set the field themselves. isPCode
     * is 1 for the first child category, else 0.
     */
    private void getBookData(int productId, int isPCode) {
        avi.show();
        // Tab clicks are disabled while a first page is in flight; showUi or onError re-enables
        // them once the request ends.
        clickTab(false);
        // Paging restarts, so the next load-more asks for page 2.
        PAGE = 2;
        // Marks a new first-page load so load-mores queued before it are dropped.
        loadGen++;
        String url = "http://api.books.example//search/getAllByCategory";
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 0);
        // Page 1 may come from OkGo's cache, while later pages in getMoreData always go to the
        // network.
        OkGo.post(url + Utils.appendURL(MyApplication.getContext())).tag(this)
                .params("shopId", shopId)
                .params("pageSize", 20)
                .params("pageNo", 1)
                .params("isPCode", isPCode)
                .params("categoryId", productId)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)//缓存模式，有缓存时使用缓存，当没有缓存的时候在请求网络
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.logTo("sss:" + s);
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        clickTab(true);
                        avi.hide();
                        Toast.makeText(MyApplication.getContext(), "无网络连接", Toast.LENGTH_SHORT).show();
                    }

                    // On success tab clicks come back through showUi, which every branch calls,
                    // including a parse failure.
                    public void jsonData(String data) {
                        // A status of 0 shows the "no books" view.
                        if (StatusUtils.getStatus(data) == 0) {
                            /**
                             * 无数据
                             */
                            showUi(new ArrayList<BookListBean>());
                        } else {
                            try {
                                // Replaced by the parsed list, which showUi hands to the new
                                // adapter; getMoreData later appends to this same object.
                                blist = new ArrayList<>();
                                JSONObject jb = new JSONObject(data);
                                JSONObject jbr = jb.getJSONObject("result");
                                JSONArray jbra = jbr.getJSONArray("products");
                                Type type = new TypeToken<ArrayList<BookListBean>>() {
                                }.getType();
                                blist = new Gson().fromJson(jbra.toString(), type);
                                showUi(blist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed body is shown as an empty category rather than an
                                // error.
                                showUi(new ArrayList<BookListBean>());
                            }
                        }
                    }
                });
    }

    /**
     * @describe 显示图书数据
     */
    private void showUi(ArrayList<BookListBean> blist) {
        // Re-enables the tabs that getBookData disabled.
        clickTab(true);
        if (blist.size() > 0) {
            noBook.setVisibility(View.INVISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            // A new adapter on every first page, which drops any appended pages of the previous
            // category.
            adapter = new BookIntroAdapter(MyApplication.getContext(), blist, clist.get(flag));
            bookLv.setAdapter(adapter);
        } else {
            noBook.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        }
        avi.hide();
        hasNet.setVisibility(View.VISIBLE);
    }


    /**
     * Asks for page PAGE of productId and appends it; the first page must already have come from
     * getBookData.
     */
    private void getMoreData() {
        String url = "http://api.books.example//search/getAllByCategory";
        int childFlag = 0;
        // Same rule as the tab listener: isPCode 1 only when productId is the first child id; with
        // no child ids it stays 0.
        if (childIdList.size() > 0) {
            if (productId == childIdList.get(0)) {
                childFlag = 1;
            } else {
                childFlag = 0;
            }
        }
        // No first page was shown yet (it failed), so page 1 is asked for instead.
        if (adapter == null) {
            // The spinner is ended before the reload, since getBookData shows its own loading
            // indicator.
            refreshLayout.onLoadMoreComplete();
            getBookData(productId, childFlag);
            return;
        }
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 0);
        // No cache, so each page number is fetched fresh.
        OkGo.post(url + Utils.appendURL(MyApplication.getContext())).tag(this)
                .params("shopId", shopId)
                .params("pageSize", 20)
                .params("pageNo", PAGE)
                .params("categoryId", productId)
                .params("isPCode", childFlag)
                .cacheMode(CacheMode.NO_CACHE)//不使用缓存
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

                    public void jsonData(String data) {
                        if (StatusUtils.getStatus(data) == 0) {
                            /**
                             * 无数据
                             */
                        } else {
                            try {
                                JSONObject jb = new JSONObject(data);
                                JSONObject jbr = jb.getJSONObject("result");
                                JSONArray jbra = jbr.getJSONArray("products");
                                // An empty page marks the list as finished until a tab or popup
                                // choice calls showNoMore(false).
                                if (jbra.length() == 0) {
                                    Toast.makeText(MyApplication.getContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
                                    refreshLayout.showNoMore(true);
                                } else {
                                    // Advances only after a non-empty page, so after page 3
                                    // arrives the next request is page 4, while an empty or failed
                                    // result retries the same page.
                                    PAGE++;
                                    Type type = new TypeToken<ArrayList<BookListBean>>() {
                                    }.getType();
                                    ArrayList<BookListBean> tempBlist = new Gson().fromJson(jbra.toString(), type);
                                    if (tempBlist != null) {
                                        // blist is the list inside the adapter, so adding here and
                                        // then notifying shows the new rows without a new adapter.
                                        blist.addAll(tempBlist);
                                        adapter.notifyDataSetChanged();
                                        bookLv.smoothScrollByOffset(1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * flag is an index into clist, and tabTitle and childIdList must have equal sizes because
     * initDatas reads both by the same index.
     */
    public static BookLvFragment newInstance(ArrayList<Integer> clist,//分类的id
                                             int flag, //第几个内页
                                             ArrayList<String> tabTitle,//获取tab标题
                                             ArrayList<Integer> childIdList//获取tab的id
    ) {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("content", clist);
        bundle.putInt("flag", flag);
        bundle.putStringArrayList("tabTitle", tabTitle);
        bundle.putIntegerArrayList("childIdList", childIdList);
        BookLvFragment fragment = new BookLvFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
