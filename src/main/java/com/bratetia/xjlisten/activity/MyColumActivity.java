/*
 * Shows a shop's two-level category tree as icon tabs over a ViewPager of ColumBookFragment pages,
 * and lets the user subscribe to the shop. doBusiness reads the shop id and other extras, stores
 * the id under "cloumShopId" in SPUtils, and calls getShopCatgroy. That method parses the response
 * into clist, attaches each category's children and hands the result to showCategry. showCategry
 * rebuilds tabs and pages so that tab i, page i and contentList index i all stand for
 * clist.get(i). Refresh repeats the same request and rebuild.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.ColumVpAdapter;
import com.bratetia.xjlisten.fragment.ColumBookFragment;
import com.bratetia.xjlisten.mode.BookTopBean;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.CategroChidren;
import com.bratetia.xjlisten.mode.ShopMode;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.BasePopupWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目二级界面
 */
public class MyColumActivity extends BaseActivity {

    private TabLayout tab;
    private ViewPager pager;
    private ImageView back;
    private ImageView toSearch;
    private ImageView toSearchTeacher;
    private AVLoadingIndicatorView avi;
    private TextView refresh;
    private LinearLayout selTeacher;

    private ColumVpAdapter vpAdapter;
    private ArrayList<BookTopBean> blist = new ArrayList<>();
    private boolean isLogin;
    /**
     * Set from the intent in doBusiness. A value of 1, which is also the default when the extra is
     * absent, keeps the subscribe button hidden.
     */
    int isDy = 1;
    /**
     * Shop id from the intent, defaulting to 1. Both requests send it as shopId, and every page
     * fragment receives it.
     */
    int id = 0;
    String shopName = "";
    String picture = "";
    boolean isAddTag = false;
    /**
     * Position of the most recently selected tab, written by the tab listener.
     */
    int selPostion = 0;
    private TextView dyBtn;
    private View topView;
    private TextView topName;
    /**
     * Top-level categories from the last parsed response, each with its children attached. The tab
     * listener looks up icons here by tab position, so the order must match the tabs.
     */
    private ArrayList<CategoryMode> clist;

    /**
     * Handles clicks from the views registered in initView and setListener. Request codes 102 and
     * 101 tag the results of the teacher search screen and the teacher subscription screen.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.toSearchTeacher:
                startActivityForResult(new Intent(MyColumActivity.this,SearchTeacherActivity.class),102);
                break;
            case R.id.toSearch:
                startActivity(new Intent(MyColumActivity.this,SearchActivity.class));
                break;
            case R.id.toDyls:
                if (isLogin){
                    startActivityForResult(new Intent(MyColumActivity.this,DYTeacherActivity.class),101);
                }else {
                    startActivity(new Intent(MyColumActivity.this,LoginActivity.class));
                }
                popupWindow.dismiss();
                break;
            case R.id.dybtn:
                setFocusShop(id);
                break;
            // Shows the indicator and reruns the category request; showCategry or a parse failure
            // hides it again.
            case R.id.refresh:
                avi.show();
                getShopCatgroy();
                break;
        }
    }

    /**
     * Subscribes to the given shop with actionType 1. Only a response status of 1 counts as
     * success: it hides the subscribe button and posts a new ShopMode on the default EventBus for
     * other subscribers. Any other status, and any error, leaves the screen unchanged.
     */
    private void setFocusShop(int id) {
        PostRequest application = OkGo.post("http://api.example/user/setFocusShop" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", id)
                .params("actionType", 1)
                .cacheMode(CacheMode.NO_CACHE);
        application.execute(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StatusUtils.getStatus(s) == 1) {
                    Toast.makeText(MyApplication.getContext(), "订阅成功", Toast.LENGTH_SHORT).show();
                    dyBtn.setVisibility(View.GONE);
                    EventBus.getDefault().post(new ShopMode());
                }


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    BasePopupWindow popupWindow;


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_mycolum;
    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        refresh = (TextView) $(R.id.refresh);
        pager = (ViewPager) $(R.id.fPager);
        tab = (TabLayout) $(R.id.tab);
        topView = $(R.id.topView);
        toSearch = (ImageView) $(R.id.toSearch);
        toSearchTeacher = (ImageView) $(R.id.toSearchTeacher);
        selTeacher = (LinearLayout) $(R.id.showPop);
        selTeacher.setOnClickListener(this);
        avi = (AVLoadingIndicatorView) $(R.id.avi);
        dyBtn = (TextView) $(R.id.dybtn);

    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        toSearchTeacher.setOnClickListener(this);
        toSearch.setOnClickListener(this);
        refresh.setOnClickListener(this);
        dyBtn.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();

        // The extras are read once. shopId and isDy fall back to 1 when absent, and shopName and
        // picture may be null.
        Intent intent = getIntent();
        id = intent.getIntExtra("shopId", 1);
        SPUtils.put(MyApplication.getContext(), "cloumShopId", id);
        shopName = intent.getStringExtra("shopName");
        picture = intent.getStringExtra("picture");
        isDy = intent.getIntExtra("isDy", 1);
        if (isDy == 1) {
            dyBtn.setVisibility(View.GONE);
        }
        getShopCatgroy();

    }

    /**
     * Loads the shop's multilevel categories. A response whose status is not 1 is ignored, which
     * leaves the screen as it was, including the loading indicator.
     */
    private void getShopCatgroy() {

        PostRequest post = OkGo.post("http://api.example/product/getMultilevelCategoriesByShop" + Utils.appendURL(this))
                .tag(this).params("shopId", id);

        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1) {
                    JSONArray categories = null;
                    try {
                        // The response must hold result.categories as an array. Gson maps it to
                        // CategoryMode objects in the same order, and the child loop below relies
                        // on that order.
                        categories = new JSONObject(s).getJSONObject("result").getJSONArray("categories");
                        TypeToken<ArrayList<CategoryMode>> typeToken = new TypeToken<ArrayList<CategoryMode>>() {
                        };
                        Type type = typeToken.getType();

                        clist = new Gson().fromJson(categories.toString(), type);
                        // Child lists are parsed by index into the already-parsed categories, so
                        // every category must carry a "childrens" array. A missing one throws
                        // JSONException, so no tabs are shown and the loading indicator is
                        // hidden.
                        for (int i = 0; i < categories.length(); i++) {
                            JSONArray childrens = categories.getJSONObject(i).getJSONArray("childrens");
                            TypeToken<ArrayList<CategroChidren>> childrenToken = new TypeToken<ArrayList<CategroChidren>>() {
                            };
                            Type type1 = childrenToken.getType();
                            ArrayList<CategroChidren> temp = new Gson().fromJson(childrens.toString(), type1);
                            clist.get(i).setChidrenList(temp);
                        }

                        int addCount = clist.size() % 4;
                        isAddTag = true;
                        showCategry(clist,addCount);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        avi.hide();
                    }

                }
            }
        });
    }


    ArrayList<ColumBookFragment> flist = new ArrayList<>();
    ArrayList<Integer> contentList  = new ArrayList<>();

    /**
     * Rebuilds every tab and page from clist, so calling it again after a refresh replaces the
     * earlier set.
     */
    private void showCategry(final ArrayList<CategoryMode> clist,int addCount) {

        avi.hide();
        //tab赋值
        if (tab.getTabCount() != 0) {
            tab.removeAllTabs();
        }
        // Ids of the top-level categories in tab order. Each fragment receives the whole list
        // together with its own index.
        contentList = new ArrayList<>();
        for (int i = 0; i < clist.size(); i++) {
            contentList.add(clist.get(i).getCategoriesId());
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.tab_item, null);
            TextView tex = (TextView) view.findViewById(R.id.tab_tex);
            tex.setText(clist.get(i).getCategoryName());
            ImageView tagImg = (ImageView) view.findViewById(R.id.tagLine);
            ImageView imageView = (ImageView) view.findViewById(R.id.caImg);
            RelativeLayout caBg = (RelativeLayout) view.findViewById(R.id.caBg);

            // Sets the icon's width to the value SimpleUtils.getViewHeight reports for caBg.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = SimpleUtils.getViewHeight(caBg,false);
            imageView.setLayoutParams(layoutParams);

            Glide.with(MyApplication.getContext())
                    .load(clist.get(i).getIcon())
                    .into(imageView);

            // TabLayout selects the first added tab by itself, but the listener is attached only
            // after this loop. The first tab's selected look (text state, light icon, tag line)
            // therefore has to be applied here by hand.
            if (i == 0) {
                tex.setSelected(true);
                Glide.with(MyApplication.getContext())
                        .load(clist.get(i).getLightIcon())
                        .into(imageView);
                tagImg.setVisibility(View.VISIBLE);

            }

            tab.addTab(tab.newTab().setCustomView(view));
        }


        // Selecting a tab swaps in the light icon and moves the pager; unselecting restores the
        // normal icon. Both read the icons from clist by tab position.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_tex).setSelected(true);
                tab.getCustomView().findViewById(R.id.tagLine).setVisibility(View.VISIBLE);
                Glide.with(MyApplication.getContext())
                        .load(clist.get(tab.getPosition()).getLightIcon())
                        .into((ImageView) tab.getCustomView().findViewById(R.id.caImg));
                selPostion = tab.getPosition();
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_tex).setSelected(false);
                tab.getCustomView().findViewById(R.id.tagLine).setVisibility(View.INVISIBLE);
                Glide.with(MyApplication.getContext())
                        .load(clist.get(tab.getPosition()).getIcon())
                        .into((ImageView) tab.getCustomView().findViewById(R.id.caImg));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Inside the loop, the local flist holds child names and shadows this field. this.flist
        // collects one fragment per category.
        flist = new ArrayList<>();
        for (int i = 0; i < clist.size(); i++) {
            ArrayList<String> flist = new ArrayList<>();
            ArrayList<Integer> fIds = new ArrayList<>();
            // Each child adds its name and its id at the same index, so names and fIds stay
            // paired.
            for (int j = 0; j < clist.get(i).getChidrenList().size(); j++) {
                flist.add(((CategroChidren) clist.get(i).getChidrenList().get(j)).getCategoryName());
                fIds.add(((CategroChidren) clist.get(i).getChidrenList().get(j)).getCategoriesId());
            }

            ColumBookFragment fragment = new ColumBookFragment();
            fragment = fragment.newInstance(contentList, i, flist, fIds, id);

            this.flist.add(fragment);
        }

        vpAdapter = new ColumVpAdapter(getSupportFragmentManager(), flist);

        // Old page views are removed before the new adapter is set, so a refresh starts from an
        // empty pager.
        pager.removeAllViews();
        pager.removeAllViewsInLayout();

        pager.setAdapter(vpAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Swiping selects the matching tab, which calls onTabSelected. Setting the pager to
            // the page it already shows fires no new page change, so the two listeners don't loop.
            @Override
            public void onPageSelected(int i) {

                tab.getTabAt(i).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // When isTz is 1, the cId extra must be a numeric string. The tab whose category id
        // matches it is selected and scrolled into view. If nothing matches, the first tab stays
        // selected.
        int isFromTz = getIntent().getIntExtra("isTz", 0);
        if (isFromTz == 1) {
            int catId = Integer.parseInt(getIntent().getStringExtra("cId"));
            for (int i = 0; i < clist.size(); i++) {
                if (clist.get(i).getCategoriesId() == catId) {
                    recomputeTlOffset1(i);
                    break;
                }
            }

        }


    }

    /**
     * Selecting the tab also moves the pager through the tab listener. The scroll is posted so it
     * runs after the tab strip has been laid out.
     */
    private void recomputeTlOffset1(final int i) {
        if (tab.getTabAt(i) != null) {
            tab.getTabAt(i).select();
        }

        tab.post(new Runnable() {
            @Override
            public void run() {
                tab.smoothScrollTo(getTablayoutOffsetWidth(i), 0);
            }
        });

    }

    /**
     * Measures tab i's custom view with no size limit and treats every tab as having that width.
     * The offset leaves two tabs visible to the left of the target: with a width of 120, tab 5
     * gives 5*120 - 240 = 360. Tabs 0 and 1 give a negative offset, which is clamped to 0.
     */
    private int getTablayoutOffsetWidth(int i) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tab.getTabAt(i).getCustomView().measure(w, h);
        int width = tab.getTabAt(i).getCustomView().getMeasuredWidth();
        int offset = i * width - 2 * width;
        offset = offset < 0 ? 0 : offset;
        return offset;
    }

    @Override
    protected void onDestroy() {
        // Releases the ImmersionBar state that doBusiness set up.
        super.onDestroy();

        ImmersionBar.with(this).destroy();
    }
}
