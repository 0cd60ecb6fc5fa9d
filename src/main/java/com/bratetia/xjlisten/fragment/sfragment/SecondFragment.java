/*
 * Shows a shop's book categories as tabs over a swipeable pager, with a top bar for switching
 * between followed shops. onCreateView inflates and caches the layout once, then calls init(true)
 * to fetch the followed-shop list. On that first load the first shop is tagged and passed to
 * showFoucsShop, which saves its id and requests its multilevel categories. showShopCategry then
 * builds one custom tab and one BookLvFragment per top category, and two listeners keep tabs and
 * pager in step. The popup list, RESULT_OK returns for request codes 101 and 102, and ShopMode
 * events call init again, usually with false, which only re-marks the saved shop.
 */
package com.bratetia.xjlisten.fragment.sfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.BaseLazyFragment;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.DYTeacherActivity;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.activity.SearchTeacherActivity;
import com.bratetia.xjlisten.adapter.BookTecherFoucsAdapter;
import com.bratetia.xjlisten.adapter.FragmentVpAdapter;
import com.bratetia.xjlisten.fragment.BookLvFragment;
import com.bratetia.xjlisten.mode.BookTopBean;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.CategroChidren;
import com.bratetia.xjlisten.mode.ShopMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.BasePopupWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondFragment extends BaseLazyFragment implements View.OnClickListener {
    CircleImageView shopImg;
    TextView shopName;
    ImageView rowImg;
    /**
     * Created anew on each showShopListPop call; the toDyls click listener lives inside that
     * popup's view, so onClick can dismiss it there.
     */
    BasePopupWindow popupWindow;
    LinearLayout showPop;
    LinearLayout topBar;
    AVLoadingIndicatorView avi;
    TabLayout tab;
    ViewPager pager;
    boolean isAddTag =false;
    /**
     * Inflated once and returned on every later onCreateView, so fetched tabs and pages survive
     * view recreation; onDestroyView detaches it from its old parent.
     */
    private View cacheView;
    private FragmentVpAdapter vpAdapter;
    /**
     * Top-level categories of the current shop, each holding its children; indexes line up with
     * tab positions and pager pages.
     */
    private ArrayList<CategoryMode> clist;
    int selPostion=0;
    ArrayList<BookLvFragment> flist=new ArrayList<>();
    /**
     * Ids of the top-level categories in tab order, handed to every page fragment.
     */
    ArrayList<Integer> contentList=new ArrayList<>();
    private ImageView toSearch;
    /**
     * Followed shops; an entry whose tag is 1 is the one marked as current in the popup list.
     */
    private List<BookTopBean> shopList;
    private ImageView toSearchTeacher;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first creation inflates and starts loading; later calls reuse the view with the
        // tabs it already has.
        if (cacheView == null) {
            cacheView=inflater.inflate(R.layout.fragment_second, null);
            initUi(cacheView);
            init(true);
        }
        // Checked first because EventBus throws when a subscriber registers twice, which would
        // happen each time the cached view comes back.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return cacheView;
    }
    /**
     * Fetches the followed shops and replaces shopList. With isFirst true the first shop is tagged
     * and fully shown, which cascades into the category load; with false only the tag is set on
     * the shop whose id was saved, leaving header and tabs alone.
     */
    private void init(boolean isFirst) {
        // Emptied before the request, so a popup opened while it is in flight shows zero shops.
        shopList = new ArrayList<>();
        OkGo.post("http://app.example/user/getFocusShopList" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {


                // A body whose status is not 1 is dropped and the screen stays as it was.
                if (StatusUtils.getStatus(s)==1){
                    jsonData(s);
                }

            }

            private void jsonData(String s) {

                try {
                    JSONArray jsonArray =new JSONObject(s).
                            getJSONObject("result").getJSONArray("shops");
                    shopList = JSON.parseArray(jsonArray.toString(), BookTopBean.class);
                    if (!isFirst) {
                        // The id saved by showFoucsShop picks the shop to mark, with 1 as the
                        // fallback when nothing is stored yet.
                        int shopId =(int) SPUtils.get(MyApplication.getContext(),"shopId",1);
                        for (BookTopBean shopBean:shopList) {
                            if (shopBean.getShopId() == shopId){
                                shopBean.setTag(1);
                            }
                        }
                        // Returning here skips showFoucsShop, so a refresh reloads neither the
                        // header nor the categories.
                        return;
                    }
                    // With an empty list nothing is shown and the loading indicator keeps running,
                    // since only showShopCategry hides it.
                    if (shopList.size()!=0){
                        shopList.get(0).setTag(1);
                        showFoucsShop(shopList.get(0));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Makes bean the current shop: header picture and name, the default shop for network calls,
     * the saved id that init(false) later matches against, and then a category reload for that
     * shop.
     */
    private void showFoucsShop(BookTopBean bean) {
        // Falls back to the default head drawable when the picture cannot be loaded.
        Glide.with(MyApplication.getContext()).load(bean.getPicture()).error(R.drawable.head_defeaut).into(shopImg);
        shopName.setText(bean.getShopName());
        NetUtils.setDefaultShop(MyApplication.getContext(),bean.getShopId());
        //保存当前店铺id
        SPUtils.put(MyApplication.getContext(),"shopId",bean.getShopId());
        initShopCategroy(bean.getShopId());
         SimpleUtils.checkReadCard(bean.getShopId());

    }

    /**
     * 初始化分类
     */
    private void initShopCategroy(int shopId) {
        // Reset before the request, so after a failed request the field holds an empty list rather
        // than the previous shop's categories.
        clist=new ArrayList<>();
        OkGo.post("http://app.example/product/getMultilevelCategoriesByShop"+Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("shopId",shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // A failed status check leaves the previous shop's tabs and pages on
                        // screen.
                        if (StatusUtils.getIsStatus(s)){

                            jsonData(s);
                        }
                    }

                    private void jsonData(String s) {

                        try {
                            JSONArray jsonArray =new JSONObject(s).getJSONObject("result")
                                    .getJSONArray("categories");
                            JSONArray categoriesArray = new JSONObject(s).
                                    getJSONObject("result").getJSONArray("categories");
                            // The TypeToken keeps the generic element type, so Gson yields
                            // CategoryMode objects rather than plain maps.
                            Type fType=new TypeToken<ArrayList<CategoryMode>>(){}.getType();
                            clist=new Gson().fromJson(categoriesArray.toString(), fType);
                            // Children are parsed per JSON element and attached by index, so
                            // element a's childrens go to clist entry a; this holds because Gson
                            // keeps array order.
                            for (int a=0;a<categoriesArray.length();a++){
                                // A category without a childrens key throws JSONException, which
                                // abandons the whole rebuild and keeps the old tabs.
                                JSONArray chArray = categoriesArray.getJSONObject(a).getJSONArray("childrens");
                                Type cType=new TypeToken<ArrayList<CategroChidren>>(){}.getType();
                                ArrayList<CategroChidren> chList=new Gson().
                                        fromJson(chArray.toString(), cType);
                                clist.get(a).setChidrenList(chList);
                            }
                            // Remainder of the category count over four, e.g. 10 categories give
                            // 2.
                            int spanCount = clist.size()%4;
                            isAddTag = true;
                            showShopCategry(clist,spanCount);




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void showShopCategry(ArrayList<CategoryMode> clist,int spanCount) {
        // Hidden before the isAdded check, so the indicator stops even when the response arrives
        // after the fragment was detached.
        avi.hide();
        // Everything below builds views and child fragments for an attached fragment, so a
        // detached one stops here.
        if (!isAdded()) {
            return;
        }
        //显示店铺分类
        if (tab.getTabCount() != 0) {
            tab.removeAllTabs();

        }
        // Replaced rather than cleared, so any list handed to earlier page fragments stays as it
        // was.
        contentList=new ArrayList<>();

        for (int a = 0;a<clist.size();a++){
            contentList.add(clist.get(a).getCategoriesId());
            View tabView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.tab_item, null);
            TextView tabText= tabView.findViewById(R.id.tab_tex);
            tabText.setText(clist.get(a).getCategoryName());
            ImageView tagLine = tabView.findViewById(R.id.tagLine);
            ImageView caImg = tabView.findViewById(R.id.caImg);
            Glide.with(MyApplication.getContext()).load(clist.get(a).getIcon()).into(caImg);
            RelativeLayout caBg = tabView.findViewById(R.id.caBg);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) caImg.getLayoutParams();
            layoutParams.width = SimpleUtils.getViewHeight(caBg,false);
            caImg.setLayoutParams(layoutParams);
            // The first tab gets the selected look and becomes the recorded category; isPCode
            // starts at 0 here even when that category has children, until a tab is picked.
            if (a==0){
                tabText.setSelected(true);
                Glide.with(MyApplication.getContext()).load(clist.get(a).getLightIcon()).into(caImg);
                tagLine.setVisibility(View.VISIBLE);
                UmenUtil.put(MyApplication.getContext(),"cateId",clist.get(a).getCategoriesId());
                UmenUtil.put(MyApplication.getContext(),"isPCode",0);
            }
            tab.addTab(tab.newTab().setCustomView(tabView));
        }
        // Attached after the tabs are added, so the automatic selection of the first added tab
        // fires no callback; the a == 0 branch above supplies that state instead.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabItem) {
                tabItem.getCustomView().findViewById(R.id.tab_tex).setSelected(true);
                tabItem.getCustomView().findViewById(R.id.tagLine).setVisibility(View.VISIBLE);
                // The selected tab shows the light icon; onTabUnselected puts the normal icon
                // back.
                Glide.with(MyApplication.getContext()).load(clist.get(tabItem.getPosition()).getLightIcon()).into((ImageView) tabItem.getCustomView().findViewById(R.id.caImg));
                UmenUtil.put(MyApplication.getContext(),"cateId",clist.get(tabItem.getPosition()).getCategoriesId());
                // isPCode records whether the chosen category has subcategories, e.g. one with
                // three children stores 1 and one with none stores 0.
                if (clist.get(tabItem.getPosition()).getChidrenList().size() == 0){
                    UmenUtil.put(MyApplication.getContext(),"isPCode",0);
                }else {
                    UmenUtil.put(MyApplication.getContext(),"isPCode",1);
                }
                // Stored only here, when the user picks a tab.
                selPostion = tabItem.getPosition();
                pager.setCurrentItem(tabItem.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabItem) {
                tabItem.getCustomView().findViewById(R.id.tab_tex).setSelected(false);
                tabItem.getCustomView().findViewById(R.id.tagLine).setVisibility(View.INVISIBLE);
                Glide.with(MyApplication.getContext()).load(clist.get(tabItem.getPosition()).getIcon()).into((ImageView) tabItem.getCustomView().findViewById(R.id.caImg));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // One page per category in tab order; each gets all top-level ids, its own index, and its
        // children's names and ids as parallel lists, e.g. children A(7) and B(9) give [A, B] and
        // [7, 9].
        flist=new ArrayList<>();
        for (int a =0;a<clist.size();a++){
            ArrayList<String> nList=new ArrayList<>();
            ArrayList<Integer> idList=new ArrayList<>();
            for (int b=0;b<clist.get(a).getChidrenList().size();b++){
                nList.add(clist.get(a).getChidrenList().get(b).getCategoryName());
                idList.add(clist.get(a).getChidrenList().get(b).getCategoriesId());
            }
            BookLvFragment bookF=new BookLvFragment();
            BookLvFragment fragment = bookF.newInstance(
                    contentList,
                    a, nList, idList);
            flist.add(fragment);

        }

        vpAdapter = new FragmentVpAdapter(getChildFragmentManager(),flist);
        // Old page views are removed before the new adapter for this shop's pages is attached.
        pager.removeAllViews();
        pager.removeAllViewsInLayout();
        pager.setAdapter(vpAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab. When a tab tap moved the pager, that tab is
                // already selected, so this call lands in the empty onTabReselected and the two
                // listeners do not bounce.
                tab.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void showShopListPop() {
        // Logged-out users are sent to login instead of seeing the list.
        if (!SimpleUtils.checkLogin()) {
            SimpleUtils.toLogin();
            return;
        }
        // The arrow points up while the popup is open; the dismiss listener below points it down
        // again.
        rowImg.setImageResource(R.drawable.row_up);
        View popView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.pop_item, null);
        ListView listView = popView.findViewById(R.id.tLv);
        TextView teacherCount = popView.findViewById(R.id.teacherCount);
        teacherCount.setText(shopList.size()+"个");
        listView.setAdapter(new BookTecherFoucsAdapter(MyApplication.getContext(),shopList));
        // Clears every tag, marks the chosen shop and shows it, which saves its id; init(false)
        // then refetches the list and marks the shop with that newly saved id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //重置所有状态
                for (int a = 0; a<shopList.size(); a++) {
                    shopList.get(a).setTag(0);
                }
                //设置选中状态
                shopList.get(i).setTag(1);
                showFoucsShop(shopList.get(i));
                popupWindow.dismiss();
                init(false);
            }
        });
        LinearLayout toDyls = popView.findViewById(R.id.toDyls);
        toDyls.setOnClickListener(this);
        popupWindow=new BasePopupWindow(getContext());
        popupWindow.setContentView(popView);
        // From API 24 the popup height is set to the space below the top bar: screen height minus
        // the bar's bottom edge, e.g. 1920 pixels with the bar ending at 200 gives 1720.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrameRect = new Rect();
            topBar.getGlobalVisibleRect(visibleFrameRect);
            int height = topBar.getResources().getDisplayMetrics().heightPixels - visibleFrameRect.bottom;
            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(topBar, 0, 0);
        } else {
            popupWindow.showAsDropDown(topBar, 0, 0);
        }
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rowImg.setImageResource(R.drawable.row_down);
            }
        });
    }

    private void initUi(View view) {
        shopImg = view.findViewById(R.id.shopImg);
        shopName = view.findViewById(R.id.shopName);
        rowImg =view.findViewById(R.id.rowImg);
        showPop = view.findViewById(R.id.showPop);
        showPop.setOnClickListener(this);
        topBar = view.findViewById(R.id.topBar);
        avi = view.findViewById(R.id.avi);
        tab = view.findViewById(R.id.tab);
        pager = view.findViewById(R.id.fPager);
        toSearch = view.findViewById(R.id.toSearch);
        toSearchTeacher = view.findViewById(R.id.toSearchTeacher);
        toSearchTeacher.setOnClickListener(this);
        toSearch.setOnClickListener(this);
    }


    @Override
    protected int setLayoutId() {
        return 0;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            mImmersionBar.transparentStatusBar()
                    .statusBarDarkFont(true)
                    .init();
        }
    }
    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so events stop reaching a fragment without
        // a view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detaches the cached view so the next onCreateView can hand the same view to a new
        // container.
        if (cacheView != null) {
            ((ViewGroup) cacheView.getParent()).removeView(cacheView);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The shared intent is only used by the toDyls branch.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.showPop:
                showShopListPop();
                break;
            case R.id.toDyls:
                if (SimpleUtils.checkLogin()) {
                    intent.setClass(MyApplication.getContext(), DYTeacherActivity.class);
                    startActivityForResult(intent,101);
                }else {
                    SimpleUtils.toLogin();
                }
                // Dismissed whether or not the login check passed.
                popupWindow.dismiss();
                break;
            case R.id.toSearch:
                if (SimpleUtils.checkLogin()) {
                    startActivity(new Intent(MyApplication.getContext(), SearchActivity.class));
                }else {
                    SimpleUtils.toLogin();
                }
                break;
            case R.id.toSearchTeacher:
                if (SimpleUtils.checkLogin()) {
                    startActivityForResult(new Intent(MyApplication.getContext(), SearchTeacherActivity.class),102);
                }else {
                    SimpleUtils.toLogin();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        // Only RESULT_OK returns for request codes 101 and 102 refresh the followed-shop list; any
        // other result is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 101:
                        init(false);
                        break;
                    case 102:
                        init(false);
                        break;
                }
        }
    }

    /**
     * A posted ShopMode reloads the shop list; isFirst true repeats the full first-load path,
     * including the header and category reload.
     */
    @Subscribe
    public void refreShop(ShopMode mode){

        init(mode.isFirst());
    }
}
