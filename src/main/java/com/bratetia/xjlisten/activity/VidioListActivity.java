/*
 * Shows a tabbed list of video categories. On creation it stops a running player service and reads
 * the title, params and label extras. It stores params and label in shared preferences, using an
 * empty string when an extra is absent. If the network is up, it posts params and label to the
 * recommend-category endpoint. A status-1 reply is parsed into CategoryMode objects, and each one
 * becomes a custom tab plus a VideoFragment paged by a ViewPager, with listeners keeping tab and
 * page in step. The search button forwards the same params and label to VideoSearchActivity.
 */
package com.bratetia.xjlisten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.VideopagerAdapter;
import com.bratetia.xjlisten.fragment.VideoFragment;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.ServiceUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

public class VidioListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both are overwritten in initData by getStringExtra, so they hold null when the launching
     * intent lacks the extra; the empty default only lasts until then.
     */
    String params = "";
    String label = "";
    private ImageView back;
    private TabLayout tab;
    private AVLoadingIndicatorView avi;
    private ViewPager pager;
    private TextView title;
    private ImageView toSearch;

    VideopagerAdapter adapter;
    /**
     * Index i holds the fragment for category i, in the same order as the tabs built in showTab,
     * so tab position and page position match.
     */
    ArrayList<VideoFragment> vlist = new ArrayList<>();
    ArrayList<Integer> contentList = new ArrayList<Integer>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebooklist);
        ImmersionBar.with(this).transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)
                .init();
        // The player service is found and stopped by its class-name string before this screen
        // plays any video.
        if (ServiceUtils.isServiceRunning(MyApplication.getContext(),
                "com.bratetia.xjlisten.PlayerService")) {
            ServiceUtils.stopService(MyApplication.getContext(),
                    "com.bratetia.xjlisten.PlayerService");
        }
        // initView must come first because initData writes the title into the TextView looked up
        // there.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.toSearch:
                Intent intent = new Intent(MyApplication.getContext(),
                        VideoSearchActivity.class);
                intent.putExtra("params", params);
                intent.putExtra("label", label);
                startActivity(intent);
                break;
        }
    }

    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        tab = (TabLayout) findViewById(R.id.tab);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        pager = (ViewPager) findViewById(R.id.vPager);
        title = (TextView) findViewById(R.id.titlell);
        toSearch = (ImageView) findViewById(R.id.toSearch);

        back.setOnClickListener(this);
        toSearch.setOnClickListener(this);
    }

    private void initData() {
        String title1 = getIntent().getStringExtra("title");
        title.setText(title1);
        params = getIntent().getStringExtra("params");
        label = getIntent().getStringExtra("label");

        // A missing extra is persisted as an empty string, so later readers of the "params" and
        // "label" preferences always get a string.
        if (params != null) {
            SPUtils.put(MyApplication.getContext(), "params", params);
        } else {
            SPUtils.put(MyApplication.getContext(), "params", "");
        }
        if (label != null) {
            SPUtils.put(MyApplication.getContext(), "label", label);
        } else {
            SPUtils.put(MyApplication.getContext(), "label", "");
        }

        // With no network, only a toast is shown and no request is made, so the tabs stay empty
        // and the loading indicator keeps showing.
        if (!NetUtils.isNetworkConnected(VidioListActivity.this)) {
            Toast.makeText(VidioListActivity.this, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            getTabData();
        }
    }

    private void getTabData() {
        // The request is tagged with this activity so that cancelTag in onDestroy can drop it
        // along with its callback.
        PostRequest request = OkGo.post("http://app.service.example/product/getVideoRecommendCategory" + Utils.appendURL(this))
                .tag(this)
                .params("label", label, new boolean[0])
                .params("params", params, new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Any status other than 1 is ignored, which leaves avi visible because only
                // showTab hides it.
                if (StatusUtils.getStatus(s) == 1) {
                    jsonData(s);
                }
            }
        });
    }

    /**
     * Expects a result object holding a categorys array; a missing key throws JSONException, which
     * is only printed, so no tabs are built.
     */
    private void jsonData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject jsonObject1 = jsonObject.getJSONObject("result");
            JSONArray jsonArray = jsonObject1.getJSONArray("categorys");
            // The anonymous TypeToken subclass keeps the generic type, so Gson returns
            // CategoryMode elements instead of plain maps.
            Type type = new TypeToken<ArrayList<CategoryMode>>() {
            }.getType();
            ArrayList<CategoryMode> jsList = new Gson().fromJson(jsonArray.toString(), type);
            showTab(jsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showTab(final ArrayList<CategoryMode> jsList) {
        avi.hide();
        // Clearing existing tabs stops a second call from appending to the old set.
        if (tab != null && tab.getTabCount() != 0) {
            tab.removeAllTabs();
        }
        for (int i = 0; i < jsList.size(); i++) {
            final LayoutInflater layoutInflater = LayoutInflater.from(this);
            View tab_clasic = layoutInflater.inflate(R.layout.tab_classic, null);
            TextView textView = (TextView) tab_clasic.findViewById(R.id.clasic_tabtx);
            textView.setText(jsList.get(i).getCategoryName());
            ImageView tagLine = (ImageView) tab_clasic.findViewById(R.id.tagLine);

            // The selection listener is attached only after the tabs are added, so the first tab's
            // selected look (16sp text, visible tagLine) is applied by hand here.
            if (i == 0) {
                textView.setTextSize(16);
                textView.setSelected(true);
                tagLine.setVisibility(View.VISIBLE);
            }
            tab.addTab(tab.newTab().setCustomView(tab_clasic));
        }
        // Selected tabs get 16sp text and a visible tagLine, and unselected ones 13sp and an
        // invisible line. For example, tapping tab 2 calls setCurrentItem(2), which then fires
        // onPageSelected(2) and selects tab 2 again, an already-selected tab, so nothing loops.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView textView = (TextView) view.findViewById(R.id.clasic_tabtx);
                textView.setTextSize(16);
                view.findViewById(R.id.tagLine).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView textView = (TextView) view.findViewById(R.id.clasic_tabtx);
                textView.setTextSize(13);
                view.findViewById(R.id.tagLine).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // One fragment per category, keyed by its categoriesId; newInstance is called on a
        // throwaway instance that is then discarded.
        for (int i = 0; i < jsList.size(); i++) {
            VideoFragment videoFragment = new VideoFragment();
            VideoFragment fragment = videoFragment.newInstance(jsList.get(i).getCategoriesId());
            vlist.add(fragment);
        }
        adapter = new VideopagerAdapter(getSupportFragmentManager(), vlist);
        // Leftover child views are removed before the new adapter is installed so pages from an
        // earlier adapter don't linger.
        pager.removeAllViews();
        pager.removeAllViewsInLayout();
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the tab strip in sync; getTabAt(position) lines up because tabs
                // and pages were both built from the same jsList.
                tab.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity的onDestroy中一定要调用 ImmersionBar.with(this).destroy();
        ImmersionBar.with(this).destroy();
        // Cancelling by this tag stops a pending category request from calling showTab after the
        // views are gone.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //停止播放，同时也可以释放播放器
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        //对视频全屏时物理返回按键监听,这里主要是调用VideoPlayerManager的onBackPress方法
        if (VideoPlayerManager.instance().onBackPressed()) return;
        // Reached only when the player did not consume the back press.
        super.onBackPressed();
    }
}
