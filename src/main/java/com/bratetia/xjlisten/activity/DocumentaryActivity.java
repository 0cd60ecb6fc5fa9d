/*
 * Builds a tabbed screen of subjects: one POST fetches the subject list, and each subject becomes
 * both a custom tab and a DocumentaryFragment page in a ViewPager. onCreate sets the layout and
 * status bar, skips the request when offline, and shows the title passed in the Intent extra
 * "title". showTab links tabs and pages both ways, so picking a tab moves the pager and swiping a
 * page selects the tab. The shared VideoPlayerManager player is released when the screen stops,
 * and the back key goes to the player first.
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
import com.bratetia.xjlisten.adapter.DocumentaryAdapter;
import com.bratetia.xjlisten.fragment.DocumentaryFragment;
import com.bratetia.xjlisten.mode.SubjectMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

public class DocumentaryActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private TabLayout tab;
    private ViewPager pager;
    private TextView title;
    private AVLoadingIndicatorView avi;
    private ImageView toSearch;
    /**
     * Pages for the adapter; showTab appends one fragment per subject, so the fragment at index i
     * belongs to the tab at index i.
     */
    ArrayList<DocumentaryFragment> vlist = new ArrayList<>();
    ArrayList<Integer> contentList = new ArrayList<>();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.toSearch:
                startActivity(new Intent(MyApplication.getContext(), VideoSearchActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebooklist);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        initView();
        // When offline only the toast is shown and no request is made, so no tabs are built.
        if (!NetUtils.isNetworkConnected(this)) {
            Toast.makeText(MyApplication.getContext(), "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            getTabData();
        }
        // The title comes from the launching Intent and is set without waiting for the network
        // reply.
        String tit = getIntent().getStringExtra("title");
        title.setText(tit);
    }

    public void initView() {
        back = findViewById(R.id.back);
        tab = findViewById(R.id.tab);
        avi = findViewById(R.id.avi);
        pager = findViewById(R.id.vPager);
        title = findViewById(R.id.titlell);
        toSearch = findViewById(R.id.toSearch);

        back.setOnClickListener(this);
        toSearch.setOnClickListener(this);

    }

    /**
     * Loads the subject tabs.
     */
    private void getTabData() {
        OkGo.<String>post("http://api.audioapp.example/subject/findAll" + Utils.appendURL(this))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        // Only status 1 is parsed; other statuses are ignored here, and no onError
                        // handler is given.
                        if (status == 1) {
                            jsonData(s);
                        }
                    }
                });
    }

    private void jsonData(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject result = jsonObject.getJSONObject("result");
            // Subjects are read from result.productSubjects; a JSON error is printed and no tabs
            // are built.
            JSONArray array = result.getJSONArray("productSubjects");
            Type type = new TypeToken<ArrayList<SubjectMode>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<SubjectMode> vlist = gson.fromJson(array.toString(), type);
            showTab(vlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showTab(ArrayList<SubjectMode> vlist) {
        avi.hide();
        // Tabs from an earlier call are removed first so that a repeated load does not stack new
        // tabs after old ones.
        if (tab != null && tab.getTabCount() != 0) {
            tab.removeAllTabs();
        }

        for (int i = 0; i < vlist.size(); i++) {
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.tab_ebook, null);
            TextView tabTx = view.findViewById(R.id.tab_tx);
            ImageView tagLine = view.findViewById(R.id.tagLine);
            tabTx.setText(vlist.get(i).getName());
            // The first tab is styled by hand because TabLayout selects it as it is added, before
            // the listener below is attached, so onTabSelected never runs for it.
            if (i == 0) {
                tabTx.setSelected(true);
                tagLine.setVisibility(View.VISIBLE);
            }
            tab.addTab(tab.newTab().setCustomView(view));

        }
        // Selecting and unselecting toggle only the tagLine underline; the tab text keeps the
        // selected state it was given when it was created.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab index and page index line up because tabs and fragments are both built from
                // vlist in the same order.
                pager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                ImageView tagLine = view.findViewById(R.id.tagLine);
                tagLine.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                ImageView tagLine = view.findViewById(R.id.tagLine);
                tagLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        for (int i = 0; i < vlist.size(); i++) {
            DocumentaryFragment fragment = new DocumentaryFragment();
            // newInstance is called on a new instance, and its return value is the fragment kept;
            // each page gets its subject's id.
            fragment = fragment.newInstance(vlist.get(i).getSubjectId());
            this.vlist.add(fragment);
        }
        adapter = new DocumentaryAdapter(getSupportFragmentManager(), this.vlist);
        pager.removeAllViews();
        pager.removeAllViewsInLayout();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the tab to match a swiped page; selecting it then fires onTabSelected,
                // whose setCurrentItem targets the page already shown.
                tab.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    DocumentaryAdapter adapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity releases the shared video player, so playback does not go on while
        // the screen is hidden.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {

        // When the player manager takes the back press, the activity stays open; otherwise the
        // default back handling finishes it.
        if (VideoPlayerManager.instance().onBackPressed()) return;
        super.onBackPressed();
    }
}
