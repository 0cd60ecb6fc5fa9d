/*
 * Shows a paged list of music items for one category, fetched from a server with OkGo and parsed
 * with Gson. newInstance packs the arguments, onCreate unpacks them, and initView wires the list,
 * the pull-up loader and the category list before requesting page 1 through getBookData. showUi
 * installs an adapter for the first page, and getMoreData appends later pages to blist, tracking
 * the next page in PAGE. A scroll listener estimates how far the list has moved and, when
 * floatSwitch (re-read in onResume) is on, posts ScrollEvent direction events on EventBus.
 * Requests are tagged with the fragment and cancelled in onDestroyView.
 */
package com.bratetia.xjlisten.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.PopTwoAdapter;
import com.bratetia.xjlisten.adapter.adapter_3.CloumMusicAdapter;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.MusicRecomMode;
import com.bratetia.xjlisten.mode.ScrollEvent;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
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
 * Create through newInstance: initView calls clist.get(flag), so clist must hold at least flag + 1
 * entries.
 */
public class ColumMusicFragment extends Fragment {

    private ListView bookLv;
    private TextView tabTx;
    private ImageView arrImg;
    private BasePopupWindow popupWindow;
    /**
     * Category ids, one per page; flag picks this fragment's entry.
     */
    private ArrayList<Integer> clist = new ArrayList<>();
    /**
     * The categories countCm last picked around the selected position, at most four.
     */
    ArrayList<CategoryMode> caList;
    /**
     * Parallel to childIdList: initView pairs index i of both, so childIdList must be at least as
     * long as this list.
     */
    private ArrayList<String> tabTitle = new ArrayList<>();

    private AVLoadingIndicatorView avi;

    private RelativeLayout hasNet;
    private LinearLayout noNet;
    PopTwoAdapter gadapter;
    CloumMusicAdapter bookLvAdapter;
    /**
     * Items behind the list; the first page replaces it and getMoreData appends each later page to
     * it.
     */
    ArrayList<MusicRecomMode> blist;

    /**
     * Category id currently requested; starts as clist.get(flag) and changes when a grid cell is
     * tapped.
     */
    private int productId = 0;
    /**
     * Holds a category id, not an index: showMoreTwo compares it with each category id to mark the
     * selected cell.
     */
    private int selectPositon = 0;
    GridView gv;

    /**
     * Index into clist of the category this fragment shows.
     */
    private int flag;

    private int shopId = 1;

    private ArrayList<Integer> childIdList = new ArrayList<>();

    ArrayList<CategoryMode> datas = new ArrayList<>();
    private  SimpleRefreshLayout refreshLayout;
    /**
     * Gates the ScrollEvent posts; false until onResume reads the stored value.
     */
    boolean floatSwitch = false;
    //分页 下一页
    public int PAGE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            clist = bundle.getIntegerArrayList("content");
            flag = bundle.getInt("flag");
            tabTitle = bundle.getStringArrayList("tabTitle");
            childIdList = bundle.getIntegerArrayList("childIdList");
            // The same id that initView requests as the first page.
            productId = clist.get(flag);
            shopId = bundle.getInt("shopId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_colmusic, container, false);
        initView(root);
        return root;
    }

    public void initView(View view) {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        hasNet = (RelativeLayout) view.findViewById(R.id.hasNet);
        noNet = (LinearLayout) view.findViewById(R.id.noNet);
        bookLv = (ListView) view.findViewById(R.id.bookLv);
        // The listener records the height and top of whichever row is first visible, keyed by
        // position, and uses them to estimate the scroll offset in getScrollY.
        bookLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition = 0;// 标记上次滑动位置


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentfirstVisibleItem = firstVisibleItem;


                // The first visible row; null while the list has no children, in which case
                // nothing is recorded and no event is sent.
                Object itemobj = view.getChildAt(0);
                if(itemobj!=null)
                {
                    View item0 = (View)itemobj;
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) itemRecord = new ItemRecod();

                    // Top is zero or negative once the row is partly scrolled off, which
                    // getScrollY subtracts to add the hidden part.
                    itemRecord.height = item0.getHeight();
                    itemRecord.top = item0.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                    // 滑动超过300像素后才发送浮动按钮的显示/隐藏事件
                    if (getScrollY() > 300) {

                            // Direction comes from comparing first visible positions: a larger
                            // index posts ScrollEvent(2), a smaller one posts 1, and staying
                            // within the same row posts nothing.
                            if (floatSwitch) {
                                if (firstVisibleItem > lastVisibleItemPosition) {
                                    // 上滑
                                    ScrollEvent scrollEvent = new ScrollEvent(2);
                                    EventBus.getDefault().post(scrollEvent);
                                } else if (firstVisibleItem < lastVisibleItemPosition) {
                                    // 下滑
                                    ScrollEvent scrollEvent = new ScrollEvent(1);
                                    EventBus.getDefault().post(scrollEvent);
                                }
                            }
                    }
                    // Updated on every call with a child, even under the 300 pixel threshold, so
                    // the first comparison past it uses the latest position.
                    lastVisibleItemPosition = firstVisibleItem;
                }

            }
            private int mCurrentfirstVisibleItem = 0;
            SparseArray recordSp = new SparseArray(0);
            // 根据记录的各条目高度估算列表已滑动的距离
            private int getScrollY() {

                // Sums the recorded heights of all rows above the first visible one, then
                // subtracts that row's top. Example: rows 0 to 2 recorded at 100 each and row 3
                // first visible with top -40 gives 300 - (-40) = 340. Rows never recorded, as
                // after a fast fling, count as 0.
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (itemRecod != null) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }
            // Last seen height and top of the row at one position, stored in recordSp under that
            // position.
            class ItemRecod {
                int height = 0;
                int top = 0;
            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        bookLv.setDivider(null);
        tabTx = (TextView) view.findViewById(R.id.tabTx);
        arrImg = (ImageView) view.findViewById(R.id.arrImg);

        refreshLayout = (SimpleRefreshLayout)view.findViewById(R.id.srl);
        // Only pull-up loading is active; pull-down is turned off.
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(getContext()));
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // Only closes the header after 2000 ms; no data is requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.onRefreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Waits 2000 ms before requesting; getMoreData ends the footer animation on each
                // of its paths.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        // datas and caList receive the same CategoryMode instance for each index.
        datas = new ArrayList<>();
        caList = new ArrayList<>();
        for (int i = 0; i < tabTitle.size(); i++) {
            CategoryMode mode = new CategoryMode();
            mode.setCategoryName(tabTitle.get(i));
            mode.setCategoriesId(childIdList.get(i));
            datas.add(mode);
            caList.add(mode);
        }
        // First page for this fragment's category, with isPCode 0.
        getBookData(clist.get(flag), 0);
        noBook = (LinearLayout) view.findViewById(R.id.noBook);

    }


    //添加tab模块以及相应的内容
    private void addTabChild(List<CategoryMode> caList) {
        // Caps the count at four: six categories give length 4, three give 3.
        int size = caList.size();
        int length = 4;
        if (size <= 4) {
            length = caList.size();
        }
        for (int i = 0; i < length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_child_layout, null);

            ((TextView) view.findViewById(R.id.tb2_tx)).setText(caList.get(i).getCategoryName());

        }
    }

    /**
     * When a category in the slice has the same id as datas[position], sets selectPositon and
     * productId to that id.
     */
    private void addTabChild(List<CategoryMode> caList, int position) {
        int size = caList.size();
        int length = 4;
        if (size <= 4) {
            length = caList.size();
        }
        for (int i = 0; i < length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_child_layout, null);
            TextView tb2Tx = (TextView) view.findViewById(R.id.tb2_tx);
            tb2Tx.setText(caList.get(i).getCategoryName());
            if (caList.get(i).getCategoriesId() == datas.get(position).getCategoriesId()) {
                selectPositon = datas.get(position).getCategoriesId();
                productId = datas.get(position).getCategoriesId();
            }
        }
    }

    /**
     * Builds a grid popup listing a copy of every category, tagging the copy whose id equals
     * selectPositon with 1 and all others with 0.
     */
    private void showMoreTwo() {
        tabTx.setVisibility(View.VISIBLE);
        arrImg.setImageResource(R.drawable.arr_up);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_two, null);
        gv = (GridView) view.findViewById(R.id.gv);
        ArrayList<CategoryMode> mrlist = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            CategoryMode mode = new CategoryMode();
            mode.setCategoryName(datas.get(i).getCategoryName());
            mode.setCategoriesId(datas.get(i).getCategoriesId());
            if (selectPositon == datas.get(i).getCategoriesId()) {
                mode.setTag(1);
            } else {
                mode.setTag(0);
            }
            mrlist.add(mode);
        }
        gadapter = new PopTwoAdapter(getContext(), mrlist);
        gv.setAdapter(gadapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the no-more footer so the new category can load further pages again.
                refreshLayout.showNoMore(false);
                avi.show();
                // The grid is built from datas in the same order, so the tapped position indexes
                // datas directly.
                productId = datas.get(position).getCategoriesId();
                selectPositon = datas.get(position).getCategoriesId();
                productId = datas.get(position).getCategoriesId();
                countCm(datas, position);
                popupWindow.dismiss();
            }
        });
        popupWindow = new BasePopupWindow(getContext());
        popupWindow.setContentView(view);
    }

    // 选出最多4个以position为中心的分类作为tab
    private void countCm(ArrayList<CategoryMode> dates, int position) {
        // Picks at most four neighbours for position. With ten categories, position 0 or 1 gives 0
        // to 3, position 8 or 9 gives 6 to 9, and position 5 gives 3, 4, 5 and 6. With four or
        // fewer, all are taken.
        caList = new ArrayList<>();
        ArrayList<CategoryMode> tempList = new ArrayList<>();
        if (dates.size() <= 4) {
            caList.addAll(dates);
            addTabChild(dates, position);
        } else {
            if (position <= 1) {
                caList.addAll(dates.subList(0, 4));
                addTabChild(dates.subList(0, 4), position);
            } else if (position == dates.size() - 1 || position == dates.size() - 2) {
                caList.addAll(dates.subList(dates.size() - 4, dates.size()));
                addTabChild(dates.subList(dates.size() - 4, dates.size()), position);
            } else {
                // subList's end is exclusive, so this takes position-2 to position; the next line
                // adds position+1. The branch is only reached when 2 ≤ position ≤ size-3, so both
                // bounds stay in range.
                tempList.addAll(dates.subList(position - 2, position + 1));
                tempList.add(dates.get(position + 1));
                caList.addAll(tempList);
                addTabChild(tempList, position);
            }
        }
    }

    //GridView 自适应高度
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left as it is.
        if (listAdapter == null) {
            return;
        }
        // 固定列宽，有多少列
        int col = 3;
        // Steps by the column count and measures only the first cell of each row, so seven items
        // measure cells 0, 3 and 6 and the height is three rows.
        int totalHeight = 0; // 总高度
        for (int i = 0, len = listAdapter.getCount(); i < len; i += col) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The cast that follows requires the grid's parent to supply margin layout params.
        params.height = totalHeight;
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 0, 10, 0);
        listView.setLayoutParams(params);
    }

    //判断网络是否有连接
    private void getIsNet() {
        // Shows either the content layout or the no-network layout, and adds a toast when offline.
        if (NetUtils.isNetworkConnected(getContext())) {
            noNet.setVisibility(View.GONE);
            hasNet.setVisibility(View.VISIBLE);
        } else {
            noNet.setVisibility(View.VISIBLE);
            hasNet.setVisibility(View.GONE);
            Toast.makeText(getContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private LinearLayout noBook;
    /**
     * Always asks for page 1 with 20 items. IF_NONE_CACHE_REQUEST uses a cached response when one
     * exists and goes to the network only otherwise.
     */
    private void getBookData(int productId, int isPCode) {
        avi.show();
        // This loads page 1, so the next pull-up must ask for page 2.
        PAGE = 2;
        OkGo.post("http://api.musicapp.example/music/getMusicListByCategoryId" + Utils.appendURL(getContext()))
                .tag(this)
                .params("shopId", shopId)
                .params("pageSize", 20)
                .params("pageNo", 1)
                .params("isPCode", isPCode)
                .params("categoryId", productId)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the spinner stops and the no-network layout replaces the
                        // content.
                        avi.hide();
                        hasNet.setVisibility(View.GONE);
                        noNet.setVisibility(View.VISIBLE);
                    }

                    public void jsonData(String json) {
                        // A response whose status is 0 is ignored: no parsing and no change to the
                        // views.
                        if (StatusUtils.getStatus(json) != 0) {
                            try {
                                // Reset before parsing so that, if parsing throws, showUi receives
                                // an empty list and shows the empty state.
                                blist = new ArrayList<>();
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray readbookArr = jsonObject.getJSONObject("result").getJSONArray("list");
                                Type type = new TypeToken<ArrayList<MusicRecomMode>>() {
                                }.getType();
                                // The TypeToken carries the element type, so each JSON entry
                                // becomes a MusicRecomMode.
                                blist = new Gson().fromJson(readbookArr.toString(), type);
                                showUi(blist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showUi(blist);
                            }
                        }
                    }
                });
    }
    //若无内容显示无图书图片
    private void showUi(ArrayList<MusicRecomMode> list) {
        // A non-empty list gets a new adapter, replacing any rows shown before. An empty list
        // shows noBook and hides the list. Both paths hide the spinner.
        if (list.size() > 0) {
            noBook.setVisibility(View.INVISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            bookLvAdapter = new CloumMusicAdapter(getContext(),list,productId, shopId);
            bookLv.setAdapter(bookLvAdapter);
        } else {
            noBook.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        }
        avi.hide();
        hasNet.setVisibility(View.VISIBLE);
    }

    private void getMoreData(){
        // No first page is shown yet, so there is no list to append to.
        if (bookLvAdapter == null) {
            refreshLayout.onLoadMoreComplete();
            return;
        }
        // isPCode is 1 only when the current category is the first child id; with no child ids it
        // stays 0.
        int isPCode = 0;
        if(childIdList.size()> 0)
            isPCode= productId == childIdList.get(0) ? 1:0;
        // NO_CACHE, so every later page comes from the network.
        OkGo.post("http://api.musicapp.example/music/getMusicListByCategoryId" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("shopId", shopId)
                .params("pageSize", 20)
                .params("pageNo",PAGE)
                .params("categoryId",productId)
                .params("isPCode",isPCode)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Ends the footer animation before parsing, so it stops whatever the body
                        // holds.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    public void jsonData(String json) {
                        if (StatusUtils.getStatus(json) != 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray readbookArr = jsonObject.getJSONObject("result").getJSONArray("list");
                                // An empty page means the end: a toast, then the footer switches
                                // to its no-more state, which the grid tap resets.
                                if (readbookArr.length() == 0) {
                                    Toast.makeText(MyApplication.getContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
                                    refreshLayout.showNoMore(true);
                                    return;
                                }
                                // Advanced only after a non-empty page, so an empty or failed load
                                // asks for the same page on the next pull.
                                PAGE++;
                                Type type = new TypeToken<ArrayList<MusicRecomMode>>() {
                                }.getType();
                                ArrayList<MusicRecomMode> mlist = new Gson().fromJson(readbookArr.toString(), type);
                                // New rows are appended to blist, then the adapter is told its
                                // data changed.
                                blist.addAll(mlist);
                                bookLvAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }



    /**
     * Writes the same keys that onCreate reads; flag must be a valid index into clist.
     */
    public static ColumMusicFragment newInstance(ArrayList<Integer> clist, int flag, ArrayList<String> tabTitle, ArrayList<Integer> childIdList, int shopId) {
        Bundle b = new Bundle();
        b.putIntegerArrayList("content", clist);
        b.putInt("flag", flag);
        b.putStringArrayList("tabTitle", tabTitle);
        b.putIntegerArrayList("childIdList", childIdList);
        b.putInt("shopId", shopId);
        ColumMusicFragment fg = new ColumMusicFragment();
        fg.setArguments(b);
        return fg;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a changed setting takes effect on return; the stored value
        // must be a Boolean, with false as the default.
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch",false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the requests from both loaders, which carry this fragment as their tag, so late
        // responses do not reach the views of the destroyed layout.
        OkGo.getInstance().cancelTag(this);
    }

}
