/*
 * Shows a paged list of books for one shop category, fetched as JSON from a search endpoint and
 * parsed with Gson into BookListBean items. newInstance packs the arguments and onCreate reads
 * them back. onCreateView then builds the views, turns the tab titles and child ids into
 * CategoryMode entries, and requests page 1 for the category at index flag of clist. Pulling up
 * loads later pages after a delay, appending them to the shared blist, with PAGE holding the next
 * page number. A scroll listener estimates the list's scroll offset and, when a stored switch is
 * on, posts ScrollEvent values on the default EventBus as the first visible row moves.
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
import com.bratetia.xjlisten.adapter.adapter_3.CloumProAdapter;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.mode.CategoryMode;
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

public class ColumBookFragment extends Fragment {

    private LinearLayout tabLl;
    private View maskView;
    private TextView tabTx;
    private ImageView arrImg;

    /**
     * Index into clist that picks the starting category id; distinct from the isPCode parameter
     * that getBookData also calls flag.
     */
    private int flag;
    private BasePopupWindow popupWindow;
    private SimpleRefreshLayout refreshLayout;
    /**
     * Category ids from the "content" argument; initView reads clist.get(flag), so arguments must
     * be set before the view is created.
     */
    private ArrayList<Integer> clist = new ArrayList<>();
    private ArrayList<String> tabTitle = new ArrayList<>();
    /**
     * Parallel to tabTitle: entry i is the id for title i, so it must be at least as long as
     * tabTitle; getMoreData treats entry 0 specially.
     */
    private ArrayList<Integer> childIdList = new ArrayList<>();
    /**
     * Category currently requested; sent as categoryId when loading more pages and handed to each
     * new list adapter.
     */
    private int productId = 0;
    /**
     * Holds a category id, not a list index; showMoreTwo compares it with ids to mark the selected
     * grid cell.
     */
    private int selectPositon = 0;
    /**
     * Defaults to 1 until the "shopId" argument overrides it.
     */
    private int shopId = 1;
    /**
     * datas holds every category built from the arguments; caList holds the window of at most four
     * that countCm selects.
     */
    ArrayList<CategoryMode> datas = new ArrayList<>();
    ArrayList<CategoryMode> caList;
    PopTwoAdapter gadapter;
    /**
     * Books loaded so far: a first-page load replaces the list, and later pages are appended to
     * it.
     */
    ArrayList<BookListBean> blist;
    CloumProAdapter bookLvAdapter;
    private ListView bookLv;

    private RelativeLayout hasNet;
    private AVLoadingIndicatorView avi;
    private LinearLayout noNet;
    private LinearLayout noBook;
    /**
     * Gates ScrollEvent posting; refreshed from stored settings in every onResume.
     */
    boolean floatSwitch = false;

    GridView gv;

    private LinearLayout noTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            clist = args.getIntegerArrayList("content");
            flag = args.getInt("flag");
            tabTitle = args.getStringArrayList("tabTitle");
            childIdList = args.getIntegerArrayList("childIdList");
            // For example, content [7, 9, 12] with flag 1 gives productId 9; a flag outside the
            // list throws IndexOutOfBoundsException.
            productId = clist.get(flag);
            shopId = args.getInt("shopId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_colbook, container, false);
        initView(contentView);
        return contentView;
    }

    /******init*****/
    public void initView(View contentView) {
        avi = (AVLoadingIndicatorView) contentView.findViewById(R.id.avi);
        hasNet = (RelativeLayout) contentView.findViewById(R.id.hasNet);
        noNet = (LinearLayout) contentView.findViewById(R.id.noNet);
        // Searches by tag, not id, so this finds a view only if its tag equals this id's Integer
        // value, and yields null otherwise.
        noTag = (LinearLayout) contentView.findViewWithTag(R.id.mytab);
        tabLl = (LinearLayout) contentView.findViewById(R.id.tabLl);
        bookLv = (ListView) contentView.findViewById(R.id.bookLv);
        bookLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Height and top of a row, captured the last time it was the first visible row.
            class ItemRecod {
                int height = 0;
                int top = 0;
            }

            // Maps adapter position to its ItemRecod; entries are added as rows reach the top and
            // are never removed.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;
            private int lastVisibleItemPosition = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    // Reuses the stored record for this position when one exists, so its values
                    // are refreshed in place.
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }
                    itemRecod.height = firstView.getHeight();
                    itemRecod.top = firstView.getTop();
                    // SparseArray.append also handles an existing key, replacing its value, so
                    // revisiting a position does not duplicate it.
                    recordSp.append(firstVisibleItem, itemRecod);
                    // Only past 300 px of estimated scroll and with the switch on: a larger first
                    // visible position than last time posts 2, a smaller one posts 1, and an equal
                    // one posts nothing.
                    if (getScrollY() > 300 && floatSwitch) {
                        if (firstVisibleItem > lastVisibleItemPosition) {
                            ScrollEvent scrollEvent = new ScrollEvent(2);
                            EventBus.getDefault().post(scrollEvent);
                        } else if (firstVisibleItem < lastVisibleItemPosition) {
                            ScrollEvent scrollEvent = new ScrollEvent(1);
                            EventBus.getDefault().post(scrollEvent);
                        }
                    }
                    // Updated on every callback that has a child, so each comparison is against
                    // the previous callback.
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }

            // Sums the recorded heights of rows above the first visible one and subtracts its top,
            // which is zero or negative. Rows 0 and 1 at 200 px each, with row 2 at top -50, give
            // 200 + 200 + 50 = 450. Rows never recorded count as 0.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; ++i) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }
        });
        // A null divider removes the separators between rows.
        bookLv.setDivider(null);
        maskView = contentView.findViewById(R.id.zzc);
        tabTx = (TextView) contentView.findViewById(R.id.tabTx);
        arrImg = (ImageView) contentView.findViewById(R.id.arrImg);

        refreshLayout = (SimpleRefreshLayout) contentView.findViewById(R.id.srl);
        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        // Only pull-up loading is active; pull-down refresh is turned off.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setHeaderView(new SimpleRefreshView(getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(getContext()));
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // Only closes the header after two seconds; no data is reloaded here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.onRefreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Waits two seconds, then fetches the next page; getMoreData completes the footer
                // on both success and error.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });
        // datas and caList receive the same CategoryMode objects, so a change to an entry is seen
        // through both lists.
        datas = new ArrayList<>();
        caList = new ArrayList<>();
        CategoryMode categoryMode = null;
        for (int i = 0; i < tabTitle.size(); i++) {
            categoryMode = new CategoryMode();
            categoryMode.setCategoryName(tabTitle.get(i));
            // Throws if childIdList is shorter than tabTitle.
            categoryMode.setCategoriesId(childIdList.get(i));
            datas.add(categoryMode);
            caList.add(categoryMode);
        }


        noBook = (LinearLayout) contentView.findViewById(R.id.noBook);
        // The second argument is isPCode, which is 0 for the first load.
        getBookData(clist.get(flag), 0);
    }

    private void addTabChild(List<CategoryMode> tabTitle) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Caps the count at four: six categories give 4, three give 3.
        int max = 4;
        TextView tx;
        if (tabTitle.size() > 4) {
            max = 4;
        } else {
            max = tabTitle.size();
        }
        for (int i = 0; i < max; i++) {
            final View oneview = layoutInflater.inflate(R.layout.tab_child_layout, null);
            tx = (TextView) oneview.findViewById(R.id.tb2_tx);
            tx.setText(tabTitle.get(i).getCategoryName());
        }
    }

    /**
     * Like the plain overload, but when a shown category's id equals the id at datas[temp], it
     * stores that id in both selectPositon and productId. countCm always passes a window that
     * contains datas[temp], so the match occurs whenever ids are distinct.
     */
    private void addTabChild(List<CategoryMode> tabTitle, int temp) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int max = 4;
        TextView tx;
        if (tabTitle.size() > 4) {
            max = 4;
        } else {
            max = tabTitle.size();
        }
        for (int i = 0; i < max; i++) {
            final View oneview = layoutInflater.inflate(R.layout.tab_child_layout, null);
            tx = (TextView) oneview.findViewById(R.id.tb2_tx);
            tx.setText(tabTitle.get(i).getCategoryName());
            if (tabTitle.get(i).getCategoriesId() == datas.get(temp).getCategoriesId()) {
                selectPositon = datas.get(temp).getCategoriesId();
                productId = datas.get(temp).getCategoriesId();
            }
        }
    }

    private void showMoreTwo() {
        tabTx.setVisibility(View.VISIBLE);
        arrImg.setImageResource(R.drawable.arr_up);
        View vv = LayoutInflater.from(getContext()).inflate(R.layout.pop_two, null);
        gv = (GridView) vv.findViewById(R.id.gv);
        // Copies each entry so setting tags does not alter the objects in datas.
        ArrayList<CategoryMode> cmm = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            CategoryMode cc = new CategoryMode();
            cc.setCategoryName(datas.get(i).getCategoryName());
            cc.setCategoriesId(datas.get(i).getCategoriesId());
            if (selectPositon == datas.get(i).getCategoriesId()) {
                cc.setTag(1);
            } else {
                cc.setTag(0);
            }
            cmm.add(cc);
        }
        gadapter = new PopTwoAdapter(getContext(), cmm);
        gv.setAdapter(gadapter);
        // The grid mirrors datas one-to-one in order, so position indexes datas directly.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clears the no-more footer so loading more works again for the newly picked
                // category.
                refreshLayout.showNoMore(false);
                avi.show();
                productId = datas.get(position).getCategoriesId();
                selectPositon = datas.get(position).getCategoriesId();
                productId = datas.get(position).getCategoriesId();
                countCm(datas, position);
                popupWindow.dismiss();
            }
        });
        popupWindow = new BasePopupWindow(getContext());
        popupWindow.setContentView(vv);
        // Restores the collapsed header state whenever the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabTx.setVisibility(View.GONE);
                arrImg.setImageResource(R.drawable.arr_dowm);
            }
        });
    }

    /**
     * Chooses a window of four categories around temp. With eight categories, temp 4 gives
     * subList(2, 5) plus index 5, that is 2–5. temp 0 or 1 gives 0–3, and temp 6 or 7 gives the
     * last four, 4–7. Four or fewer categories are all kept.
     */
    private void countCm(ArrayList<CategoryMode> datas, int temp) {
        caList = new ArrayList<>();
        ArrayList<CategoryMode> ccaList = new ArrayList<>();
        if (datas.size() > 4) {//大于四个
            if (temp > 1 && temp != datas.size() - 1 && temp != datas.size() - 2) {
                // subList excludes its end index, so this takes temp-2 through temp, and the next
                // line adds temp+1.
                ccaList.addAll(datas.subList(temp - 2, temp + 1));
                ccaList.add(datas.get(temp + 1));
                caList.addAll(ccaList);
                addTabChild(ccaList, temp);
            } else {
                if (temp <= 1) {
                    caList.addAll(datas.subList(0, 4));
                    addTabChild(datas.subList(0, 4), temp);
                } else {
                    caList.addAll(datas.subList(datas.size() - 4, datas.size()));
                    addTabChild(datas.subList(datas.size() - 4, datas.size()), temp);
                }
            }
        } else {//少于或等于四个
            caList.addAll(datas);
            addTabChild(datas, temp);
        }
    }

    /**
     * Assumes three columns and sums the height of the first item in each row, so seven items
     * measure positions 0, 3 and 6. The layout params must exist and be MarginLayoutParams for the
     * cast below.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // 每行三项，只取每行第一项的高度
        for (int i = 0, len = listAdapter.getCount(); i < len; i += 3) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
            // natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 0, 10, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Shows either the content container or the no-network view and notifies the user with a toast
     * when offline.
     */
    private void getIsNet() {
        if (NetUtils.isNetworkConnected(getContext())) {
            noNet.setVisibility(View.GONE);
            hasNet.setVisibility(View.VISIBLE);
        } else {
            noNet.setVisibility(View.VISIBLE);
            hasNet.setVisibility(View.GONE);
            Toast.makeText(getContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private void getBookData(int id, int flag) {
        avi.show();
        // This request fetches page 1, so the next load-more page is reset to 2.
        PAGE = 2;
        final String myUrl = "http://api.example//search/getAllByCategory" + Utils.appendURL(getContext());
        // Tagging with the fragment lets OkGo cancel this fragment's requests by tag;
        // IF_NONE_CACHE_REQUEST returns a cached response when present and requests otherwise.
        OkGo.<String>post(myUrl).tag(this)
                .params("shopId", shopId)
                .params("pageSize", 20)
                .params("pageNo", 1)
                .params("isPCode", flag)
                .params("categoryId", id)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    public void jsonData(String s) {
                        // Responses whose status is 0 are ignored, leaving the spinner and current
                        // list as they are.
                        if (StatusUtils.getStatus(s) != 0) {
                            try {
                                blist = new ArrayList<BookListBean>();
                                JSONObject object = new JSONObject(s);
                                JSONObject object1 = object.getJSONObject("result");
                                JSONArray array = object1.getJSONArray("products");
                                // The anonymous TypeToken subclass keeps the generic element type
                                // so Gson builds BookListBean objects.
                                Type type = new TypeToken<ArrayList<BookListBean>>() {
                                }.getType();
                                blist = new Gson().fromJson(array.toString(), type);
                                showUi(blist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * A non-empty list gets a new adapter built from the current productId and shopId; an empty
     * one shows the no-books view. In both cases the spinner hides and the content container is
     * shown.
     */
    private void showUi(ArrayList<BookListBean> blist) {
        if (blist.size() > 0) {
            noBook.setVisibility(View.INVISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            bookLvAdapter = new CloumProAdapter(getContext(), blist, productId, shopId);
            bookLv.setAdapter(bookLvAdapter);
        } else {
            noBook.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        }
        avi.hide();
        hasNet.setVisibility(View.VISIBLE);
    }

    /**
     * Next page number for getMoreData; it increases only after a non-empty page arrives.
     */
    public int PAGE = 2;

    private void getMoreData() {
        int isPCode = 0;
        // isPCode is 1 only when the current category equals the first child id: with childIdList
        // [30, 31, 32] and productId 30 it is 1, and for 31 it is 0.
        if (childIdList.size() > 0) {
            if (productId == childIdList.get(0)) {
                isPCode = 1;
            }
        }
        OkGo.<String>post("http://api.example//search/getAllByCategory" + Utils.appendURL(MyApplication.getContext())).tag(this)
                .params("shopId", shopId)
                .params("pageSize", 20)
                .params("pageNo", PAGE)
                .params("categoryId", productId)
                .params("isPCode", isPCode)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Completes the footer before parsing, so it closes even when parsing
                        // throws.
                        refreshLayout.onLoadMoreComplete();
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        refreshLayout.onLoadMoreComplete();
                    }

                    public void jsonData(String s) {
                        if (StatusUtils.getStatus(s) != 0) {
                            try {
                                JSONObject object = new JSONObject(s);
                                JSONObject object1 = object.getJSONObject("result");
                                JSONArray array = object1.getJSONArray("products");
                                // An empty page ends paging: a toast is shown, the footer shows
                                // no-more, and PAGE stays unchanged.
                                if (array.length() == 0) {
                                    Toast.makeText(MyApplication.getContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
                                    refreshLayout.showNoMore(true);
                                    return;
                                }
                                PAGE++;
                                Type type = new TypeToken<ArrayList<BookListBean>>() {
                                }.getType();
                                ArrayList<BookListBean> bb = new Gson().fromJson(array.toString(), type);
                                // blist is still null if no first page has been parsed yet.
                                if (blist == null) {
                                    blist = new ArrayList<BookListBean>();
                                }
                                blist.addAll(bb);
                                // With no adapter yet, showUi creates one from the appended list;
                                // otherwise the existing adapter is told its data changed.
                                if (bookLvAdapter == null) {
                                    showUi(blist);
                                } else {
                                    bookLvAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /******create fragment*****/
    public static ColumBookFragment newInstance(ArrayList<Integer> content,
                                                 int flag, ArrayList<String> tabTitle,
                                                 ArrayList<Integer> childIdList, int shopId) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("content", content);
        args.putInt("flag", flag);
        args.putStringArrayList("tabTitle", tabTitle);
        args.putIntegerArrayList("childIdList", childIdList);
        args.putInt("shopId", shopId);
        ColumBookFragment fragment = new ColumBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored as a Boolean, defaulting to false when absent.
        floatSwitch = (Boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
    }
}
