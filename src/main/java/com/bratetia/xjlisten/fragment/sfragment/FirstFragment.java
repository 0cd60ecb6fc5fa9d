/*
 * Builds the home screen: a pull-to-refresh scroll area whose content column is filled from a home
 * JSON response that is cached under key 1 and refreshed from the network. onCreateView inflates
 * the layout once, initUi wires the views, and init draws any cached response before asking the
 * server for a fresh one. jsonData clears the column and appends one section view per entry of
 * result.index, choosing the view type by the entry's code. A successful response redraws the
 * screen only on first load without cache or on a pull-down refresh, but it overwrites the cache
 * whenever its status is 1.
 */
package com.bratetia.xjlisten.fragment.sfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.alibaba.fastjson.JSON;
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.bratetia.xjlisten.BaseLazyFragment;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.adapter.SnowAdapter;
import com.bratetia.xjlisten.mode.ListenBookListBean;
import com.bratetia.xjlisten.mode.MusicRecomMode;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.mode.ScrollEvent;
import com.bratetia.xjlisten.mode.TopRemoMode;
import com.bratetia.xjlisten.mode.VideoRecomMode;
import com.bratetia.xjlisten.utils.CacheUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.ScreenUtil;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.bratetia.xjlisten.view.homeview.IconView;
import com.bratetia.xjlisten.view.homeview.ImagenetView;
import com.bratetia.xjlisten.view.homeview.ListenBookView;
import com.bratetia.xjlisten.view.homeview.MusicView;
import com.bratetia.xjlisten.view.homeview.PopView;
import com.bratetia.xjlisten.view.homeview.VideoView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView is overridden to inflate fragment_first itself and keep it in cacheView. The
 * fragment also listens for clicks on the search bar.
 */
public class FirstFragment extends BaseLazyFragment implements View.OnClickListener{

    private SimpleRefreshLayout refreshLayout;

    private LinearLayout group;
    private NestedScrollView homeScroll;
    private LinearLayout toSearch;

    /**
     * Inflated root kept across view recreations, so the sections are not rebuilt and the request
     * is not repeated when the fragment's view comes back.
     */
    private View cacheView;
    /**
     * Pager of the most recently added SLIDESHOW section; it is reassigned each time jsonData
     * builds a carousel.
     */
    ViewPager snowingPage;
    /**
     * Reloaded from stored settings in onResume; scroll events are posted only while it is true.
     */
    boolean floatSwitch = false;
    /**
     * Kept as a field so onDestroy can drop a pending delayed refresh.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Only the first call inflates and loads data; later calls return the same root, which
        // onDestroyView detached from its old container.
        if (cacheView == null) {
            cacheView = inflater.inflate(R.layout.fragment_first,null);

            initUi(cacheView);
            init();

        }

        return cacheView;
    }

    /**
     * Cached data is drawn first so the screen is not empty while the request runs;
     * initNetData(false) then redraws only if no cache existed.
     */
    private void init() {

        //从缓存中取数据
        if (CacheUtils.hasCache(1)) {
            jsonData(CacheUtils.initCache(1));
        }

        //从网络获取数据
        initNetData(false);
    }

    /**
     * isRefresh is true only for a pull-down. Without a connection a toast is shown and no request
     * is made, so the content already on screen stays.
     */
    private void initNetData(final boolean isRefresh) {

        //访问网络之前，判断是否有网？？
        if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {

            Toast.makeText(MyApplication.getContext(), "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("首页","http://app.example/home"+ Utils.appendURL(getContext()));
        // tag(this) lets onDestroy cancel this request by the same tag.
        OkGo.<String>post("http://app.example/home"+ Utils.appendURL(getContext()))
                .tag(this)
                .execute(
                        new StringCallback() {

                            @Override
                            public void onSuccess(String s, Call call, Response response) {

                                // Responses whose status is not 1 are ignored: they are neither
                                // drawn nor cached.
                                if (StatusUtils.getStatus(s) == 1) {
                                    // With a cache and on initial load, the screen already shows
                                    // cached data and the new response is only saved for next
                                    // time. With a cache and on refresh it is redrawn. Without a
                                    // cache it is always drawn.
                                    if (CacheUtils.hasCache(1)) {

                                        if (isRefresh) {
                                            jsonData(s);
                                        }
                                    } else {
                                        jsonData(s);
                                    }

                                    CacheUtils.saveCache(1,s);
                                }


                            }
                        }
                );
    }


    /**
     * Expects {"result":{"index":[...]}}, where each entry needs name, code, params, label and
     * list. A missing key throws JSONException, and the catch ends the whole loop, so sections
     * before the bad entry stay on screen and later ones are not added.
     */
    private void jsonData(String restult) {
        //去除所有孩子视图
        if (group.getChildCount() != 0) {
            // Clearing first makes a redraw replace the sections instead of appending duplicates
            // below them.
            group.removeAllViews();
        }
        try {
            JSONObject jsonObject = new JSONObject(restult);
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray index = result.getJSONArray("index");
            int i1 = index.length();
            // Sections are appended in the order of the index array, which is therefore their
            // display order.
            for (int i = 0; i < i1; ++i) {


                String name = index.getJSONObject(i).getString("name");
                String code = index.getJSONObject(i).getString("code");
                String params = index.getJSONObject(i).getString("params");
                String label = index.getJSONObject(i).getString("label");
                JSONArray list = index.getJSONObject(i).getJSONArray("list");
                // Fresh empty lists for each entry, so data never leaks from one section to the
                // next.
                List<PopupMode> popupmodeList = new ArrayList<>();
                List<TopRemoMode> topmodeList = new ArrayList<>();
                ArrayList<ListenBookListBean> listenbookModeList = new ArrayList<>();
                ArrayList<VideoRecomMode> videoRecommodList = new ArrayList<>();
                ArrayList<MusicRecomMode> musicRecommodList = new ArrayList<>();
                switch (code) {
                    case "SLIDESHOW":

                        // Each element of list has its own nested list, and each pass overwrites
                        // the previous result, so only the last element's slides are used. For
                        // example, two elements with 3 and 5 slides give a 5-slide carousel. An
                        // empty list leaves the empty list, and the carousel is still added.
                        for (int j = 0; j < list.length(); ++j) {
                            //轮播图
                            popupmodeList = JSON.parseArray(list.getJSONObject(j).getJSONArray("list").toString(), PopupMode.class);
                        }

                        //添加首页轮播图
                        addSowingMap(popupmodeList);

                        break;
                    case "ICOBUTTON":

                        for (int j = 0; j < list.length(); ++j) {
                            //icon button
                            topmodeList = JSON.parseArray(list.getJSONObject(j).getJSONArray("list").toString(), TopRemoMode.class);
                        }
                        addTopRemoMode(topmodeList);
                        break;
                    case "AUDIOBOOKS":
                        for (int j = 0; j < list.length(); ++j) {
                            //有声读本
                            listenbookModeList = (ArrayList<ListenBookListBean>) JSON.parseArray(list.getJSONObject(j).getJSONArray("list").toString(), ListenBookListBean.class);
                        }
                        // The home page passes role 0 and isOperation true, and name becomes the
                        // section title.
                        addListenBook(listenbookModeList, 0, name, true);
                        break;
                    case "VIDEORECOMMEND":

                        for (int j = 0; j < list.length(); ++j) {
                            //动画推荐
                            videoRecommodList = (ArrayList<VideoRecomMode>) JSON.parseArray(list.getJSONObject(j).getJSONArray("list").toString(), VideoRecomMode.class);
                        }
                        // The pop-image argument is null for the home page's video section.
                        addVideoRe(videoRecommodList, name, null, params, label);
                        break;
                    case "MUSIC":
                        for (int j = 0; j < list.length(); ++j) {
                            //音乐推荐
                            musicRecommodList = (ArrayList<MusicRecomMode>) JSON.parseArray(list.getJSONObject(j).getJSONArray("list").toString(), MusicRecomMode.class);
                        }
                        addMusicRe(musicRecommodList, name, 0, true);
                        break;
                    case "OPERATIONIMG":
                        //插屏图
                        for (int j = 0; j < list.length(); ++j) {
                            popupmodeList = JSON.parseArray(list.getJSONObject(j).getJSONArray("list").toString(), PopupMode.class);
                        }
                        // Only the first image is shown; an empty list adds no view at all.
                        if (popupmodeList.size() != 0) {
                            addPopu(popupmodeList.get(0));
                        }
                        break;
                    case "IMGENTER":
                        //广告图
                        for (int j = 0; j < list.length(); ++j) {
                            popupmodeList = JSON.parseArray(list.getJSONObject(j).getJSONArray("list").toString(), PopupMode.class);
                        }
                        if (popupmodeList.size() != 0) {
                            addImgenter(popupmodeList.get(0));
                        }
                        break;
                    // Unknown codes add nothing, so a section type this code does not know is
                    // skipped without breaking the others.
                    default:
                        break;

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each add helper wraps its data in a home view object and appends its view() to group, so the
     * call order is the on-screen order.
     */
    private void addImgenter(PopupMode popupMode){
        ImagenetView imagenetView = new ImagenetView(popupMode);
        group.addView(imagenetView.view());
    }
    private void addPopu(PopupMode popupMode){
        PopView popView = new PopView(popupMode);
        group.addView(popView.view());
    }

    private void addVideoRe(ArrayList<VideoRecomMode> mode, String name, PopupMode popState, String params, String label) {//动画推荐

        VideoView videoRemo = new VideoView(mode, name, params, label, popState);
        group.addView(videoRemo.view());
    }

    private void addMusicRe(ArrayList<MusicRecomMode> mode, String name, int role, boolean isOperation) {

        MusicView musicView = new MusicView(mode, name, role, isOperation);

        group.addView(musicView.view());

    }

    private void addListenBook(ArrayList<ListenBookListBean> listenBookLis, int role, String name, boolean isOperation) {
        ListenBookView listenBookView = new ListenBookView(listenBookLis, role, name, isOperation);
        group.addView(listenBookView.view());
    }


    private void addTopRemoMode(List<TopRemoMode> list) {

        IconView iconView = new IconView(list);
        group.addView(iconView.view());
    }

    private void addSowingMap(List<PopupMode> data) {
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_snow, null);
        snowingPage = (ViewPager) view.findViewById(R.id.id_viewpager);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snowingPage.getLayoutParams();
        // Height is 37% of the screen width, e.g. 1080 px wide gives (int) 399.6 = 399 px. The
        // cast requires the pager's parent in item_snow to be a FrameLayout.
        layoutParams.height = (int) (ScreenUtil.getScreenWidth(MyApplication.getContext()) * 0.37);
        snowingPage.setLayoutParams(layoutParams);

        snowingPage.setPageMargin(25);
        // Keeps three pages on each side alive, so the neighbouring slides shown by the margin and
        // the scale transformer are already drawn.
        snowingPage.setOffscreenPageLimit(3);

        SnowAdapter adapter = new SnowAdapter(MyApplication.getContext(), data);
        snowingPage.setAdapter(adapter);
        //设置动画
        snowingPage.setPageTransformer(true, new ScaleInTransformer());

        //设置中间值为较大值才能向左右两边滑动
        snowingPage.setCurrentItem(data.size() * 10);
        // The start page set above is data.size() * 10, e.g. 4 slides give page 40; an empty list
        // gives page 0.
        group.addView(view);
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag stops the response callback from touching views after destruction, and
        // clearing the handler stops a queued refresh() from running.
        OkGo.getInstance().cancelTag(this);
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // The network and login checks come before the id switch, so every click routed here must
        // pass both.
        if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {

            SimpleUtils.showToast(MyApplication.getContext(), "无网络连接,请检查网络");
            return;
        }
        if (!SimpleUtils.checkLogin()) {
            SimpleUtils.toLogin();
            return;
        }

        switch (v.getId()) {
            case R.id.toSearch:
                //跳转搜索
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
        }

    }

    private void initUi(View view) {

        group = (LinearLayout) view.findViewById(R.id.group);
        homeScroll = (NestedScrollView) view.findViewById(R.id.homeScroll);

        toSearch = view.findViewById(R.id.toSearch);
        toSearch.setOnClickListener(this);


        //刷新视图
        refreshLayout = view.findViewById(R.id.srl);
        homeScroll = (NestedScrollView) view.findViewById(R.id.homeScroll);


        // White background with a shadow radius of 20 in the app's bgColor, drawn behind the
        // search bar.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(toSearch, builder);


        // Only pull-down refresh is enabled; pull-up is off, which is why onLoadMore does nothing.
        refreshLayout.setScrollEnable(true);
        //允许刷新
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setPullDownEnable(true);

        //设置刷新视图
        refreshLayout.setHeaderView(new SimpleRefreshView(MyApplication.getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(MyApplication.getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(MyApplication.getContext()));

        //设置刷新监听
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh runs 2000 ms after the pull and is posted to refreshHandler so
                // onDestroy can remove it.
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                    }
                }, 2000);
            }
        });

        homeScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Events fire only past 300 px of scroll and while the switch is on. Type 1 means
                // the offset is shrinking (e.g. old 500, new 450), and type 2 covers growing or
                // equal offsets.
                if (scrollY > 300 && floatSwitch) {

                    if (oldScrollY > scrollY) {
                        ScrollEvent scrollEvent = new ScrollEvent(1);
                        EventBus.getDefault().post(scrollEvent);
                    } else {
                        ScrollEvent scrollEvent = new ScrollEvent(2);
                        EventBus.getDefault().post(scrollEvent);
                    }
                }
            }
        });
    }

    /**
     * 刷新
     */
    private void refresh() {

        // The header is closed before the request starts, so the indicator does not wait for the
        // response; the redraw happens later in onSuccess.
        refreshLayout.onRefreshComplete();
        initNetData(true);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // A transparent status bar with dark icons is applied only from API 19 up; below that,
        // only the base setup runs.
        if (Build.VERSION.SDK_INT >= 19) {
            mImmersionBar.transparentStatusBar().statusBarDarkFont(true).init();
        }
    }

    @Override
    protected int setLayoutId() {
        // This fragment's layout is inflated in onCreateView rather than through this id.
        return 0;
    }

    @Override
    public void onDestroyView() {
        // The cached root must leave its old container before the next onCreateView returns it;
        // adding a view that still has a parent throws IllegalStateException.
        if (cacheView != null) {
            ((ViewGroup) cacheView.getParent()).removeView(cacheView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so a change to the setting made elsewhere applies when the user
        // returns; it defaults to false.
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
    }

}
