/*
 * Shows a shop's listening page: a tab strip of top-level categories fetched from the server, a
 * ViewPager with one child fragment per tab, and a floating "now playing" bar. onCreate reads the
 * shop id before onCreateView inflates and caches the layout, binds views and fires the category
 * request, so the request always carries the argument's shop id. The response builds the tabs and
 * pages together in the same index order, and tab and pager listeners keep the selection in step.
 * onStart refills the floating bar from stored playback values on every start, and tapping the bar
 * reopens the player chosen by the stored source type.
 */
package com.bratetia.xjlisten.fragment.sfragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseLazyFragment;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.MusicPlayActivity;
import com.bratetia.xjlisten.activity.NoNetMusicActivity;
import com.bratetia.xjlisten.activity.RrtSearchActivity;
import com.bratetia.xjlisten.adapter.DwmmAPter;
import com.bratetia.xjlisten.fragment.ColumBookFragment;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.CategroChidren;
import com.bratetia.xjlisten.mode.MusicMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.utils.AudioDBDao;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 听书
 * */
public class listenFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Search entry at the top of the page; its click opens the search screen for this shop.
     */
    private LinearLayout toSearch;

    /**
     * Binds every view used later, so it must run before init and before any network callback
     * touches the tab strip, pager or loading indicator.
     */
    public void initUi(View view) {
        avi = view.findViewById(R.id.avi);
        toSearch = (LinearLayout) view.findViewById(R.id.toSearch);
        audioFloat = (LinearLayout) view.findViewById(R.id.audioFloat);
        floatBtn = (ImageView) view.findViewById(R.id.floatBtn);
        floatQx = (LinearLayout) view.findViewById(R.id.floatQx);
        floatImg = (ImageView) view.findViewById(R.id.floatImg);
        floatShop = (TextView) view.findViewById(R.id.floatShop);
        floatTitle = (TextView) view.findViewById(R.id.floatTitle);
        tab = (TabLayout) view.findViewById(R.id.tab);
        vPager = (ViewPager) view.findViewById(R.id.vPager);
    }

    /**
     * Registers this fragment as click handler and starts the category request; onCreateView calls
     * it only once, when the view is first inflated.
     */
    public void init() {
        toSearch.setOnClickListener(this);
        audioFloat.setOnClickListener(this);
        floatQx.setOnClickListener(this);
        floatBtn.setOnClickListener(this);
        initHomeData();
    }

    /**
     * Falls back to 1 when the fragment has no arguments; if arguments exist but lack "shopId",
     * Bundle.getInt gives 0 instead.
     */
    int shopId = 1;
    /**
     * floatSwitch is overwritten in onStart from the stored "floatSwitch" value, read with false
     * as its default.
     */
    boolean floatSwitch = true, isPlay = false, isStop = true;
    /**
     * Stays -1 until playAudio finds a stored audio record, then holds that record's id.
     */
    int tabId = -1;
    /**
     * Set to true once a category response has been parsed.
     */
    boolean isAddTag = false;
    private TabLayout tab;
    private ViewPager vPager;
    /**
     * Top-level category ids in tab order, rebuilt on each showCategry call and handed to every
     * ColumBookFragment page.
     */
    ArrayList<Integer> contentList = new ArrayList<>();
    /**
     * Pages in tab order; index 0 is the RrtFragment page and the rest are ColumBookFragment
     * pages.
     */
    ArrayList<Fragment> elist = new ArrayList<>();
    DwmmAPter adapter;
    AVLoadingIndicatorView avi;
    /**
     * The inflated layout, kept across view destruction so the tabs, pages and listeners are built
     * only once per fragment instance.
     */
    private View cacheView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Read here, before onCreateView, because init sends shopId with the first request.
            shopId = bundle.getInt("shopId");
        }
    }


    /**
     * Views of the floating now-playing bar.
     */
    private ImageView floatBtn, floatImg;
    private LinearLayout floatQx, audioFloat;
    private TextView floatTitle, floatShop;

    @Override
    public void onStart() {
        super.onStart();
        // Playback values are read through UmenUtil with a default per key, so a missing
        // "playFrom" is treated here as source 2.
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
        int palyFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 2);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);

        String imgUrl = (String) UmenUtil.get(MyApplication.getContext(), "imgUrl", "");
        String audioTitle = (String) UmenUtil.get(MyApplication.getContext(), "audioTitle", "");
        String audioShop = (String) UmenUtil.get(MyApplication.getContext(), "audioShop", "动听新疆");

        // Source 1 always shows a fixed drawable; any other source loads the stored image URL with
        // Glide, bypassing the memory cache and showing audio_def when loading fails.
        if (palyFrom == 1) {
            floatImg.setImageResource(R.drawable.music_mo);
        } else {
            Glide.with(MyApplication.getContext()).load(imgUrl).error(R.drawable.audio_def).skipMemoryCache(true).into(floatImg);
        }

        floatTitle.setText(audioTitle);
        // Sources 1, 3 and 4 get fixed labels and source 2 shows the stored shop name; any other
        // value, such as 5 or 0, gets the last label.
        if (palyFrom == 1) {
            floatShop.setText("轻松读精读");
        } else if (palyFrom == 2) {
            floatShop.setText(audioShop);
        } else if (palyFrom == 3) {
            floatShop.setText("每周精读");
        } else if (palyFrom == 4) {
            floatShop.setText("好书推荐");
        } else {
            floatShop.setText("每天一首古诗词");
        }
    }

    /**
     * Reopens the player for the stored playback source, passing the source number as "type".
     */
    private void jumpToMusicPlay() {
        // Unlike onStart, 0 is the default here, so a missing source number falls through to the
        // offline branch.
        int palyFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 0);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", 0);
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", 0);

        if (palyFrom == 1) {
            Intent intent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            intent.putExtra("id", palyId);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (palyFrom == 2) {
            Intent intent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            intent.putExtra("id", palyId);
            intent.putExtra("type", 2);
            // Sources 2 to 4 also pass the resource id, but only when "isCombins" is 1; sources 1
            // and 5 never send it.
            if ((int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0) == 1) {
                intent.putExtra("resId", resouceId);
            }
            startActivity(intent);
        } else if (palyFrom == 3) {
            Intent intent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            intent.putExtra("id", palyId);
            intent.putExtra("type", 3);
            if ((int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0) == 1) {
                intent.putExtra("resId", resouceId);
            }
            startActivity(intent);
        } else if (palyFrom == 4) {
            Intent intent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            intent.putExtra("id", palyId);
            intent.putExtra("type", 4);
            if ((int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0) == 1) {
                intent.putExtra("resId", resouceId);
            }
            startActivity(intent);

        } else if (palyFrom == 5) {
            Intent intent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            intent.putExtra("id", palyId);
            intent.putExtra("type", 5);
            startActivity(intent);
        } else {
            // local (offline) playback
            Intent intent = new Intent(MyApplication.getContext(), NoNetMusicActivity.class);
            intent.putExtra("id", palyId);
            // The offline title and type come from SPUtils rather than UmenUtil; "type" is -1 when
            // no type is stored.
            String lxTitle = (String) SPUtils.get(MyApplication.getContext(), "lxTitle", "");
            intent.putExtra("type", (int) SPUtils.get(MyApplication.getContext(), "lxType", -1));
            intent.putExtra("name", lxTitle);
            startActivity(intent);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when nothing is cached keeps the tabs, pages and request from being
        // rebuilt each time the view is recreated.
        if (cacheView == null) {
            // Inflated without a parent; the container attaches the returned view itself.
            cacheView = inflater.inflate(R.layout.fragment_listen, null);
            initUi(cacheView);
            init();
        }
        return cacheView;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.transparentStatusBar().init();
    }

    @Override
    protected int setLayoutId() {
        return 0;
    }

    /* 首屏接口
     * */
    private void initHomeData() {
        // Posts the shop id to the category endpoint, with Utils.appendURL adding its suffix to
        // the URL; tagging with this fragment groups the request under this fragment in OkGo.
        OkGo.<String>post("http://api.example/product/getMultilevelCategoriesByShop" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    private void jsonData(String s) {
                        // Only status 1 is handled; any other status leaves the loading indicator
                        // showing and no tabs.
                        int code = StatusUtils.getStatus(s);
                        if (code == 1) {
                            try {
                                JSONObject jsb = new JSONObject(s);
                                JSONObject rusult = jsb.getJSONObject("result");
                                JSONArray jsArray = rusult.getJSONArray("categories");
                                // fastjson parses the top-level categories, and then Gson fills
                                // each one's "childrens" array by the same index, so both lists
                                // must keep the server's order.
                                List<CategoryMode> arrayList = JSON.parseArray(jsArray.toString(), CategoryMode.class);
                                for (int i = 0; i < jsArray.length(); i++) {
                                    JSONArray jsMenus = jsArray.getJSONObject(i).getJSONArray("childrens");
                                    Type type = new TypeToken<ArrayList<CategroChidren>>() {
                                    }.getType();
                                    ArrayList<CategroChidren> mResource = new Gson().fromJson(jsMenus.toString(), type);
                                    arrayList.get(i).setChidrenList(mResource);
                                }
                                // For example, 10 categories give a remainder of 2.
                                int remainder = arrayList.size() % 4;
                                isAddTag = true;
                                showCategry(arrayList, remainder);
                            } catch (JSONException e) {
                                // A malformed body is only logged, so the page stays on the
                                // loading indicator.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the tabs, then the pages, from one category list, so tab j and page j always describe
     * the same category.
     */
    private void showCategry(List<CategoryMode> arrayList, int remainder) {
        avi.hide();
        // Clears tabs left from an earlier response before adding new ones.
        if (tab != null && tab.getTabCount() != 0) {
            tab.removeAllTabs();
        }
        contentList = new ArrayList<>();
        for (int j = 0; j < arrayList.size(); j++) {
            contentList.add(arrayList.get(j).getCategoriesId());
            View tabView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.tab_classic, null);
            TextView tabTitle = tabView.findViewById(R.id.clasic_tabtx);
            tabTitle.setText(arrayList.get(j).getCategoryName());
            ImageView imgHint = tabView.findViewById(R.id.tagLine);
            // Tab 0 starts in the selected look, since the listener below is only called for later
            // selection changes.
            if (j == 0) {
                tabTitle.setTextSize(16);
                tabTitle.setSelected(true);
                imgHint.setVisibility(View.VISIBLE);
            }
            tab.addTab(tab.newTab().setCustomView(tabView));
        }

        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager there; selected tabs get 16sp text with the
                // underline visible, and unselected tabs drop to 13sp with the underline hidden.
                vPager.setCurrentItem(tab.getPosition());
                TextView tabTitle = tab.getCustomView().findViewById(R.id.clasic_tabtx);
                tabTitle.setTextSize(16);
                View imgView = tab.getCustomView().findViewById(R.id.tagLine);
                imgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTitle = tab.getCustomView().findViewById(R.id.clasic_tabtx);
                tabTitle.setTextSize(13);
                View imgView = tab.getCustomView().findViewById(R.id.tagLine);
                imgView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (int x = 0; x < arrayList.size(); x++) {
            ArrayList<String> tabTitle = new ArrayList<>();
            ArrayList<Integer> mResources = new ArrayList<>();
            // Gathers each category's child names and ids in matching order, so position c in both
            // lists refers to the same child.
            for (int c = 0; c < arrayList.get(x).getChidrenList().size(); c++) {
                tabTitle.add(arrayList.get(x).getChidrenList().get(c).getCategoryName());
                mResources.add(arrayList.get(x).getChidrenList().get(c).getCategoriesId());
            }
            // The first category always gets the RrtFragment page, built from the shop id alone;
            // later categories get a ColumBookFragment with all top-level ids, its own index and
            // its children.
            if (x == 0) {
                RrtFragment fg = new RrtFragment();
                RrtFragment fragment = RrtFragment.newInstance(shopId);
                elist.add(fragment);
            } else {
                ColumBookFragment fg = new ColumBookFragment();
                ColumBookFragment fragment = ColumBookFragment.newInstance(contentList, x, tabTitle, mResources, shopId);
                elist.add(fragment);
            }
        }

        // Uses the child fragment manager so the pages belong to this fragment, not to its
        // activity.
        adapter = new DwmmAPter(getChildFragmentManager(), elist);
        vPager.removeAllViews();
        vPager.removeAllViewsInLayout();
        vPager.setAdapter(adapter);
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab; the tab then finds the pager already at that
                // item, and selecting an already selected tab only reaches the empty
                // onTabReselected, so the two listeners don't loop.
                tab.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks on floatQx and floatBtn reach here too but match no case.
        switch (v.getId()) {
            case R.id.audioFloat:
                jumpToMusicPlay();
                break;
            case R.id.toSearch:
                Intent intent = new Intent(getActivity(), RrtSearchActivity.class);
                // Marks the search as scoped to this shop, with the shop id passed as "rrtId".
                intent.putExtra("isRRt", 1);
                intent.putExtra("rrtId", shopId);
                startActivity(intent);
                break;

        }
    }

    PlayEvent playEvent;

    /**
     * Starts PlayerService only when no running service has its class name, then loads the stored
     * audio record and keeps its id in tabId.
     */
    private void playAudio() {
        if (!isServiceRunning("com.bratetia.xjlisten.PlayerService")) {
            Intent intent = new Intent(getActivity(), PlayerService.class);
            getActivity().startService(intent);
        }
        int palyFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 2);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        MusicMode musicMode = getAudioDetailById(palyId, resouceId);

        if (musicMode != null) {
            tabId = musicMode.getId();
            if (musicMode.getAudioUrl() == null) {
            }

        }
    }

    private boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match is by exact
        // class name.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
        // An empty or null list means no match, so the service is treated as not running.
        if (runningServiceInfos == null || runningServiceInfos.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (className.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Wraps a file path in a new Song with only its path set.
     */
    private Song getSong(String path) {
        Song song = new Song();
        song.setPath(path);

        return song;
    }

    /**
     * Reads the stored resource and play ids, falling back to -1 for each.
     */
    private void audioRecord() {
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);

    }

    /**
     * Stores the requested id under "musicTag", then queries by the play id when "isCombins" is 0
     * or by the resource id otherwise; returns the first row, or null when nothing matches.
     */
    private MusicMode getAudioDetailById(int id, int resouceId) {
        SPUtils.put(MyApplication.getContext(), "musicTag", id);
        AudioDBDao dao = new AudioDBDao(MyApplication.getContext());
        dao.openDataBase();
        List<MusicMode> arrayList = new ArrayList<>();
        if ((int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0) == 0) {
            arrayList = dao.queryData(id);
        } else {
            arrayList = dao.queryJdData(resouceId);
        }
        // The database is closed before the result is checked, so each lookup opens and closes its
        // own connection.
        dao.closeDataBase();
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        } else {
            return arrayList.get(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the cached view from its old parent lets onCreateView return it again, since a
        // view that still has a parent can't be added to a new one.
        if (cacheView != null) {
            ((ViewGroup) cacheView.getParent()).removeView(cacheView);
        }

        super.onDestroyView();
    }

}
