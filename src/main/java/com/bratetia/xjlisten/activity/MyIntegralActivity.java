/*
 * Shows the user's points balance, an auto-advancing banner pager and a paged grid of market
 * items. doBusiness starts three independent requests (balance, banners, first item page), and
 * each one fills its own views when its callback runs, so they can finish in any order. Later item
 * pages come from pull-up load-more, which calls getMoreData after a 2-second delay. That method
 * appends to the same mlist the grid adapter holds, advances PAGE and re-measures the grid. A
 * background thread posts message 0 to MyHandler every 3 seconds to move the pager forward, and
 * onDestroy stops that loop through isSwitchPager.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.GridViewAdapter;
import com.bratetia.xjlisten.adapter.VPAdapter;
import com.bratetia.xjlisten.mode.MarketBean;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.bratetia.xjlisten.view.ViewPagerIndicator;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分界面
 */

public class MyIntegralActivity extends BaseActivity {

    //轮播图
    private ViewPager vp;
    private LinearLayout ll;
    //做任务
    private TextView toMyTask;
    //返回按钮
    private ImageView back;
    //积分详情跳转
    private TextView toIntegrl;
    //兑换记录跳转
    private LinearLayout toExChange;
    //书籍
    private GridView gv;
    //积分个数
    private TextView points;

    private AVLoadingIndicatorView avi;
    private LinearLayout netData;
    private ScrollView scrollView;

    private VPAdapter adapter;
    private GridViewAdapter gadapter;
    private ArrayList<MarketBean> mlist = new ArrayList<>();
    /**
     * Read by the banner thread and written on the main thread in onDestroy, so it is volatile so
     * that the loop sees the change. The loop only checks it after each 3-second sleep, so it may
     * post one more message after the flag is set.
     */
    private volatile boolean isSwitchPager = false;
    /**
     * Created during field initialisation, so the no-argument Handler constructor binds it to the
     * main thread's looper, and handleMessage may touch views.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private RelativeLayout pagerLl;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.toMyTask:
                startActivity(MyTaskActivity.class);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.toIntegral:
                startActivity(IntegrlDetailActivity.class);
                break;
            case R.id.toExChange:
                startActivity(ExChangeActivity.class);
                break;
        }
    }

    @Override
    public void initView(View view) {
        vp = $(R.id.vp);
        ll = $(R.id.ll);
        toMyTask = $(R.id.toMyTask);
        back = $(R.id.back);
        toIntegrl = $(R.id.toIntegral);
        toExChange = $(R.id.toExChange);
        gv = $(R.id.gv);
        points = $(R.id.points);
        avi = $(R.id.avi);
        netData = $(R.id.netData);
        scrollView = $(R.id.scroll);
        pagerLl = $(R.id.pagerLl);
    }

    /**
     * Assigned in setListener rather than initView. doBusiness dereferences it, so setListener
     * must have run before doBusiness.
     */
    SimpleRefreshLayout refreshLayout;

    @Override
    public void setListener() {
        toMyTask.setOnClickListener(this);
        back.setOnClickListener(this);
        toIntegrl.setOnClickListener(this);
        toExChange.setOnClickListener(this);
        refreshLayout = $(R.id.srl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the banner loop, then drops any advance messages still queued so they do not run
        // against a finishing activity.
        isSwitchPager = true;
        mHandler.removeCallbacksAndMessages(null);
        ImmersionBar.with(this).destroy();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_myintegral;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Being offline only produces a toast. The requests below are still sent and reach their
        // error callbacks.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }

        // Only pull-up loading is enabled, so onLoadMore is the only listener path that does any
        // work.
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
                // Waits 2 seconds, then requests the next page. The spinner stays up until
                // getMoreData calls onLoadMoreComplete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }
        });

        getMyPoint();
        getShopNew();
        getShopListData();
        // 每3秒切换一次轮播图
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sleeps before each send, so the first page change happens 3 seconds after start
                // and then every 3 seconds until the flag is set.
                while (!isSwitchPager) {
                    SystemClock.sleep(3000);
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }


    /**
     * 获取我的积分
     */
    private void getMyPoint() {
        OkGo.<String>post("http://app.server.example/user/userPurse" + Utils.appendURL(this))
                .tag(this)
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
                                 // Status 1 means success and the balance is read from
                                 // result.userPoints. Code 300 clears the stored isLogin flag and
                                 // replaces this screen with the login screen. Any other reply
                                 // leaves the balance text unchanged.
                                 if (StatusUtils.getStatus(s) == 1) {
                                     try {
                                         JSONObject jsonObject = new JSONObject(s);
                                         JSONObject result = jsonObject.getJSONObject("result");
                                         int userPoints = result.getInt("userPoints");
                                         // Written as a bare integer, because the item click
                                         // handler parses this text back into an int.
                                         points.setText(userPoints + "");
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 } else if (StatusUtils.getCode(s) == 300) {
                                     SPUtils.put(MyApplication.getContext(), "isLogin", false);
                                     startAcAndEnd(LoginActivity.class);
                                 }
                             }
                         }
                );
    }

    /**
     * 获取商城轮播图
     */
    private void getShopNew() {
        OkGo.<String>post("http://app.server.example/getImage" + Utils.appendURL(this))
                .tag(this)
                .params("type", 1)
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
                                 if (StatusUtils.getStatus(s) == 1) {
                                     try {
                                         JSONObject jsonObject = new JSONObject(s);
                                         JSONObject result = jsonObject.getJSONObject("result");
                                         JSONArray images = result.getJSONArray("images");

                                         Type type = new TypeToken<ArrayList<PopupMode>>() {
                                         }.getType();
                                         // The TypeToken keeps the element type, so Gson builds
                                         // PopupMode objects instead of generic maps.
                                         ArrayList<PopupMode> commends = new Gson().fromJson(images.toString(), type);

                                         showSlide(commends);
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }
                         }
                );
    }

    /**
     * 展示轮播图
     *
     * @param mlist
     */
    private void showSlide(final ArrayList<PopupMode> mlist) {

        // With no images, the whole pager container is hidden and no adapter is set. MyHandler's
        // setCurrentItem calls then have nothing to move, since ViewPager ignores them without an
        // adapter.
        if (mlist.size() == 0) {
            pagerLl.setVisibility(View.GONE);
        } else {
            VPAdapter adapter = new VPAdapter(this, mlist);
            vp.setAdapter(adapter);
            // The indicator is given the dot container ll and the image count, so it can track
            // page changes.
            vp.setOnPageChangeListener(new ViewPagerIndicator(this, vp, ll, mlist.size()));
        }
    }

    /**
     * 获取商品
     */
    private void getShopListData() {
        // Loads page 1 with 20 items. getMoreData continues from PAGE, which starts at 2.
        OkGo.<String>post("http://app.server.example/getMarket" + Utils.appendURL(this))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("pageNo", 1)
                .params("pageSize", 20)
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(String s, Call call, Response response) {
                                 jsonData(s);
                                 // The loader is hidden and the content shown on both success and
                                 // error, so the screen never stays stuck on the spinner.
                                 avi.hide();
                                 netData.setVisibility(View.VISIBLE);
                             }

                             @Override
                             public void onError(Call call, Response response, Exception e) {
                                 super.onError(call, response, e);
                                 avi.hide();
                                 netData.setVisibility(View.VISIBLE);
                             }

                             private void jsonData(String s) {
                                 if (StatusUtils.getStatus(s) == 1) {
                                     try {
                                         JSONObject jsonObject = new JSONObject(s);
                                         JSONObject result = jsonObject.getJSONObject("result");
                                         JSONArray market = result.getJSONArray("market");

                                         Type type = new TypeToken<ArrayList<MarketBean>>() {
                                         }.getType();
                                         // Replaces the field with the parsed list and hands that
                                         // same object to showShopList. Later addAll calls in
                                         // getMoreData therefore extend the list the adapter
                                         // reads.
                                         mlist = new Gson().fromJson(market.toString(), type);

                                         showShopList(mlist);
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }
                         }
                );
    }

    /**
     * 展示书籍
     *
     * @param mlist
     */
    private void showShopList(final ArrayList<MarketBean> mlist) {
        // Builds a new adapter over the given list. The grid height is computed only after the
        // adapter is attached, because the measuring method reads the adapter from the grid.
        gadapter = new GridViewAdapter(this, mlist);
        gv.setAdapter(gadapter);
        setListViewHeightBasedOnChildren(gv);

        //点击事件
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item with quantity 0 only shows an out-of-stock toast. Otherwise the detail
                // screen is opened with the market id and the current balance.
                if (mlist.get(position).getQuantity() == 0) {
                    Toast.makeText(MyIntegralActivity.this, "该商品暂无库存", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MyIntegralActivity.this, BookDetailActivity.class);
                    intent.putExtra("id", mlist.get(position).getMarketId());
                    // The balance is taken from the points TextView as getMyPoint wrote it.
                    intent.putExtra("jf", Integer.parseInt(points.getText().toString()));
                    startActivity(intent);
                }
            }
        });

        avi.hide();
        netData.setVisibility(View.VISIBLE);
    }


    /**
     * The next page number to request. It is also used by the height formula, where PAGE - 1
     * equals the number of pages loaded so far.
     */
    public int PAGE = 2;
    /**
     * The PAGE value at the last successful load-more response, used to restore PAGE when a page
     * comes back empty.
     */
    int oldPage = 0;

    private void getMoreData() {
        OkGo.<String>post("http://app.server.example/getMarket" + Utils.appendURL(this))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("pageNo", PAGE)
                .params("pageSize", 20)
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(String s, Call call, Response response) {
                                 // Recorded before parsing. For example, with PAGE 3 an empty
                                 // reply sets PAGE back to 3, so the same page is asked for next
                                 // time. A non-empty reply moves PAGE to 4.
                                 oldPage = PAGE;
                                 // Ends the load-more spinner before parsing, so it stops even if
                                 // the JSON cannot be read.
                                 refreshLayout.onLoadMoreComplete();
                                 jsonData(s);
                             }

                             @Override
                             public void onError(Call call, Response response, Exception e) {
                                 super.onError(call, response, e);
                                 refreshLayout.onLoadMoreComplete();
                             }

                             private void jsonData(String s) {
                                 if (StatusUtils.getStatus(s) == 1) {
                                     try {
                                         JSONObject jsonObject = new JSONObject(s);
                                         JSONObject result = jsonObject.getJSONObject("result");
                                         JSONArray market = result.getJSONArray("market");

                                         if (market.length() == 0) {
                                             showToast("已经是全部了");
                                             // Marks the end of the list in the refresh layout.
                                             refreshLayout.showNoMore(true);
                                             PAGE = oldPage;
                                         } else {
                                             //创建数组依次添加进主数组
                                             PAGE++;
                                             Type type = new TypeToken<ArrayList<MarketBean>>() {
                                             }.getType();

                                             ArrayList<MarketBean> lists = new Gson().fromJson(market.toString(), type);
                                             // Appends to the list shared with gadapter, so
                                             // notifyDataSetChanged shows the new items without
                                             // building a new adapter.
                                             mlist.addAll(lists);
                                             if (gadapter != null) {
                                                 gadapter.notifyDataSetChanged();
                                             }
                                             // The grid's height is set explicitly, so it has to
                                             // be recomputed after rows are added or the new items
                                             // would be cut off.
                                             setListViewHeightBasedOnChildren(gv);
                                         }
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }
                         }
                );
    }


    /**
     * 动态设置gridview的高度，不然会出问题
     *
     * @param gridView
     */
    public void setListViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // Without an adapter the grid keeps its current height.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Steps by 2, measuring one item per row of a two-column grid, and assumes each row is as
        // tall as its first item. For example, 5 items measures indices 0, 2 and 4, which gives 3
        // rows.
        for (int i = 0; i < listAdapter.getCount(); i += 2) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, gridView);
            // Passing 0 for both specs means UNSPECIFIED with size 0, so each item reports its
            // natural size.
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // The height set below is the sum of the row heights plus 50 px for each page loaded.
        // After the first page PAGE is 2, which adds 50. After one load-more it is 3, which adds
        // 100.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        // params.height最后得到整个GridView完整显示需要的高度
        params.height = totalHeight + (PAGE - 1) * 50;

        // This cast requires the grid's parent to supply margin-capable layout params, otherwise a
        // ClassCastException is thrown. All four margins are set to 10 px.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
        marginLayoutParams.setMargins(10, 10, 10, 10);//4个参数按顺序分别是左上右下
        gridView.setLayoutParams(params);
    }


    /**
     * A static class holding only a weak reference, so queued messages do not keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyIntegralActivity> mWeakReference;

        public MyHandler(MyIntegralActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyIntegralActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }

            // Moves one page forward. ViewPager clamps a target beyond the last page, so the pager
            // stops at the end instead of wrapping around.
            activity.vp.setCurrentItem(activity.vp.getCurrentItem() + 1);
        }
    }
}
