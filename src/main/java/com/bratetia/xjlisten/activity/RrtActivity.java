/*
 * Shows a shop's categories as tabs over a ViewPager of ColumBookFragment pages, and a floating
 * mini-player bar that controls audio playback. doBusiness reads shopId and categoryId from the
 * intent and requests the category tree. jsonData parses the reply, and showCategry builds one tab
 * and one page per top-level category, opening on the one whose id matches categoryId. The bar is
 * refreshed in onStart from persisted UmenUtil keys (playFrom, palyId, resouceId, isCombins and
 * others). Bar clicks and String events from EventBus post PlayEvent actions, with the isPlay and
 * isStop flags shared between playAudio, onStart and onEventMainThread.
 */
package com.bratetia.xjlisten.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DwmmAPter;
import com.bratetia.xjlisten.fragment.ColumBookFragment;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.CategoryMode;
import com.bratetia.xjlisten.mode.CategroChidren;
import com.bratetia.xjlisten.mode.MusicMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.utils.AudioDBDao;
import com.bratetia.xjlisten.utils.AudioRecordUtils;
import com.bratetia.xjlisten.utils.AudioSaveDBDao;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RrtActivity extends BaseActivity {
    /**
     * Default shop id, replaced in doBusiness by the "shopId" extra with the same default; sent as
     * the request parameter and handed to the search screen and to every fragment.
     */
    int shopId = 192;
    private ViewPager vPager;
    private TabLayout tab;
    /**
     * Replaced in doBusiness by the "categoryId" extra (default 192); compared with each top-level
     * category id to choose the first page shown.
     */
    int categoryId;
    private ImageView back, intSearch;
    /**
     * Index of the tab whose id matched categoryId; stays 0 when no category matches.
     */
    private int selectPos = 0;
    boolean isAddTag = false;
    /**
     * Pages for the ViewPager, appended one per category in showCategry, in tab order.
     */
    ArrayList<Fragment> elist = new ArrayList<>();
    /**
     * Top-level category ids in server order; the whole list is given to each fragment together
     * with that fragment's index.
     */
    ArrayList<Integer> contentList = new ArrayList<>();
    DwmmAPter adapter;
    PlayEvent playEvent;
    private PlayerService service;
    /**
     * Mirrors the persisted "floatSwitch" flag, which decides whether audioFloat is visible.
     */
    boolean floatSwitch = true;
    private LinearLayout audioFloat;
    private ImageView floatBtn, floatImg;
    private LinearLayout floatQx;
    /**
     * Together these pick playAudio's action: isPlay false means start fresh, and isPlay true
     * means isStop chooses between pausing and resuming.
     */
    boolean isPlay = false, isStop = true;
    private TextView floatShop, floatTitle;//浮动控制栏
    /**
     * Local database row id of the current audio, set by playAudio and nextAudio.
     */
    int tabId = -1;
    private ImmersionBar mImmersionBar;
    AVLoadingIndicatorView avi;

    @Override
    public int bindLayout() {
        return R.layout.activity_rrt;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Handles clicks for the five views registered in setListener.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.intSearch:
                // The search screen gets the flag isRRt=1 and this shop's id under "rrtId".
                Intent intent = new Intent(this, RrtSearchActivity.class);
                intent.putExtra("isRRt", 1);
                intent.putExtra("rrtId", shopId);
                startActivity(intent);
                break;
            case R.id.audioFloat:
                jumpToMusicPlay();
                break;
            case R.id.floatQx:
                // Closing the bar hides it, persists floatSwitch=false, broadcasts "bookfloat" and
                // pauses playback only if the service reports it is playing.
                audioFloat.setVisibility(View.GONE);
                UmenUtil.put(MyApplication.getContext(), "floatSwitch", false);
                floatSwitch = false;
                EventBus.getDefault().post("bookfloat");
                if (service.getIsPlaying()) {
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                }
                break;
            case R.id.floatBtn:
                playAudio();
                break;

        }
    }

    /**
     * Opens the player for the last track, based on the persisted playFrom. Values 1 to 5 open
     * MusicPlayActivity with type equal to playFrom, and any other value opens NoNetMusicActivity
     * with the lxType and lxTitle values from SPUtils. Example: playFrom 3 and isCombins 1 give
     * id=palyId, type=3 and resId=resouceId. The default is 0 here, so when nothing is stored, the
     * NoNetMusicActivity branch is taken.
     */
    private void jumpToMusicPlay() {
        int playFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 0);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", 0);
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", 0);
        if (playFrom == 1) {
            Intent mintent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            mintent.putExtra("id", palyId);
            mintent.putExtra("type", 1);
            startActivity(mintent);
        } else if (playFrom == 2) {
            Intent mintent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            mintent.putExtra("id", palyId);
            mintent.putExtra("type", 2);
            int isCombins = (int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0);
            // Only the branches for 2, 3 and 4 add resId, and only when isCombins is 1; branches 1
            // and 5 send the id alone.
            if (isCombins == 1) {
                mintent.putExtra("resId", resouceId);
            }
            startActivity(mintent);
        } else if (playFrom == 3) {
            Intent mintent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            mintent.putExtra("id", palyId);
            mintent.putExtra("type", 3);
            int isCombins = (int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0);
            if (isCombins == 1) {
                mintent.putExtra("resId", resouceId);
            }
            startActivity(mintent);

        } else if (playFrom == 4) {
            Intent mintent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            mintent.putExtra("id", palyId);
            mintent.putExtra("type", 4);
            int isCombins = (int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0);
            if (isCombins == 1) {
                mintent.putExtra("resId", resouceId);
            }
            startActivity(mintent);
        } else if (playFrom == 5) {
            Intent mintent = new Intent(MyApplication.getContext(), MusicPlayActivity.class);
            mintent.putExtra("id", palyId);
            mintent.putExtra("type", 5);
            startActivity(mintent);
        } else {
            Intent mintent = new Intent(MyApplication.getContext(), NoNetMusicActivity.class);
            mintent.putExtra("id", palyId);
            String title = (String) SPUtils.get(MyApplication.getContext(), "lxTitle", "");
            int type = (int) SPUtils.get(MyApplication.getContext(), "lxType", -1);
            mintent.putExtra("type", type);
            mintent.putExtra("name", title);
            startActivity(mintent);
        }
    }

    @Override
    public void initView(View rootView) {
        // setListener and onStart use these fields directly, so they must be bound first.
        avi = $(R.id.avi);
        back = $(R.id.back);
        intSearch = $(R.id.intSearch);
        audioFloat = $(R.id.audioFloat);
        floatBtn = $(R.id.floatBtn);
        floatQx = $(R.id.floatQx);
        floatImg = $(R.id.floatImg);
        floatShop = $(R.id.floatShop);
        floatTitle = $(R.id.floatTitle);
        tab = $(R.id.tab);
        vPager = $(R.id.vPager);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        intSearch.setOnClickListener(this);
        audioFloat.setOnClickListener(this);
        floatQx.setOnClickListener(this);
        floatBtn.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Makes the status bar transparent; the ImmersionBar is released in onDestroy.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.transparentStatusBar().init();
        // Registered here and unregistered in onDestroy; the @Subscribe handler receives the
        // player's String events while this activity is alive.
        EventBus.getDefault().register(this);
        // This instance is only asked for getIsPlaying, getCurren and seekTo in this class.
        service = new PlayerService();
        Intent intent = getIntent();
        shopId = intent.getIntExtra("shopId", 192);
        categoryId = intent.getIntExtra("categoryId", 192);
        // The loading indicator stays visible until showCategry runs, so a failed or non-success
        // reply leaves it showing with no tabs.
        initHomeData();
    }

    private void initHomeData() {
        // The request is tagged with this activity, and the reply body is handed to jsonData on
        // success.
        OkGo.post("http://api.example/product/getMultilevelCategoriesByShop" + Utils.appendURL(this))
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
                        // Parsing happens only when StatusUtils reports status 1; any other status
                        // is ignored silently.
                        int status = StatusUtils.getStatus(s);
                        if (status == 1) {//请求数据成功
                            try {
                                JSONObject object = new JSONObject(s);
                                JSONObject resultOb = object.getJSONObject("result");
                                JSONArray array = resultOb.getJSONArray("categories");
                                // fastjson builds the top-level CategoryMode list from
                                // result.categories; each entry's children are then parsed
                                // separately with Gson.
                                List<CategoryMode> model = JSON.parseArray(array.toString(), CategoryMode.class);

                                // The index i is used both in the JSON array and in the model
                                // list, so this relies on fastjson keeping the array's order and
                                // length.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray jsonArray = array.getJSONObject(i).getJSONArray("childrens");
                                    Type type = new TypeToken<ArrayList<CategroChidren>>() {
                                    }.getType();
                                    ArrayList<CategroChidren> children = new Gson().fromJson(jsonArray.toString(), type);
                                    // Each CategoryMode gets its "childrens" array as a list of
                                    // CategroChidren, which showCategry reads to build the
                                    // sub-category lists.
                                    model.get(i).setChidrenList(children);
                                }
                                // Remainder of the category count divided by 4; for example, 10
                                // categories give 2.
                                int tagNum = model.size() % 4;
                                isAddTag = true;
                                showCategry(model, tagNum);
                            } catch (JSONException e) {
                                // On a JSONException the trace is printed and showCategry is not
                                // called, so the screen keeps its current state.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void showCategry(List<CategoryMode> model, int tagNum) {
        // Hides the loader, then rebuilds the tabs from scratch; existing tabs are removed first
        // so a repeated call does not duplicate them.
        avi.hide();
        if (tab != null && tab.getTabCount() != 0) {
            tab.removeAllTabs();
        }
        contentList = new ArrayList<>();
        for (int j = 0; j < model.size(); j++) {
            contentList.add(model.get(j).getCategoriesId());
            // If several categories share the matching id, the last one wins. Example: ids [5,
            // 192, 7] with categoryId 192 give selectPos 1.
            if (model.get(j).getCategoriesId() == categoryId) {
                selectPos = j;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.tab_classic, null);
            TextView tabtx = view.findViewById(R.id.clasic_tabtx);
            tabtx.setText(model.get(j).getCategoryName());
            ImageView imageView = view.findViewById(R.id.tagLine);
            // The first tab is drawn selected (size 16, underline visible) because TabLayout
            // starts on tab 0 and no select callback fires for it.
            if (j == 0) {
                tabtx.setTextSize(16);
                tabtx.setSelected(true);
                imageView.setVisibility(View.VISIBLE);
            }
            tab.addTab(tab.newTab().setCustomView(view));
        }
        // Selection drives the pager and the styling: the selected tab gets size 16 and a visible
        // tagLine, the unselected tab gets size 13 and an invisible one. Focus is moved to the
        // selected tab's view.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vPager.setCurrentItem(tab.getPosition());
                TextView textView = tab.getCustomView().findViewById(R.id.clasic_tabtx);
                textView.setTextSize(16);
                tab.getCustomView().findViewById(R.id.tagLine).setVisibility(View.VISIBLE);
                tab.getCustomView().setFocusable(true);
                tab.getCustomView().setFocusableInTouchMode(true);
                tab.getCustomView().requestFocus();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = tab.getCustomView().findViewById(R.id.clasic_tabtx);
                textView.setTextSize(13);
                tab.getCustomView().findViewById(R.id.tagLine).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // For each category, builds parallel lists of child names and child ids (index o in one
        // matches index o in the other), then creates its page.
        for (int j = 0; j < model.size(); j++) {
            ArrayList<String> mates = new ArrayList<>();
            ArrayList<Integer> mateId = new ArrayList<>();
            for (int o = 0; o < model.get(j).getChidrenList().size(); o++) {
                CategroChidren mode = (CategroChidren) model.get(j).getChidrenList().get(o);
                mates.add(mode.getCategoryName());
                mateId.add(mode.getCategoriesId());
            }
            ColumBookFragment fragment = new ColumBookFragment();
            fragment = ColumBookFragment.newInstance(contentList, j, mates, mateId, shopId);
            elist.add(fragment);
        }

        // Pages are produced by DwmmAPter from elist in the same order as the tabs, so tab
        // position equals page index.
        adapter = new DwmmAPter(getSupportFragmentManager(), elist);
        vPager.removeAllViews();
        vPager.removeAllViewsInLayout();
        vPager.setAdapter(adapter);
        // Swiping selects the matching tab. That re-enters onTabSelected, whose setCurrentItem
        // targets the current page. A tab that is already selected only reaches the empty
        // onTabReselected, so the two listeners do not loop.
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tab.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int arg2) {

            }
        });
        // For a non-zero selectPos, this fires onPageSelected, which selects that tab and
        // unselects tab 0, resetting the first tab's initial styling.
        vPager.setCurrentItem(selectPos);
    }

    @Override
    protected void onDestroy() {
        // Releasing ImmersionBar and unregistering from EventBus balance the set-up done in
        // doBusiness.
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the bar from the persisted playback state each time the activity becomes
        // visible. The defaults here differ from jumpToMusicPlay: playFrom defaults to 2 and the
        // ids to -1.
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
        int playFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 2);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        String imgUrl = (String) UmenUtil.get(MyApplication.getContext(), "imgUrl", "");
        String title = (String) UmenUtil.get(MyApplication.getContext(), "audioTitle", "");
        String shopStr = (String) UmenUtil.get(MyApplication.getContext(), "audioShop", "动听新疆");
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
        if (floatSwitch) {
            audioFloat.setVisibility(View.VISIBLE);
        } else {
            audioFloat.setVisibility(View.GONE);
        }
        // Source 1 uses a bundled drawable. Every other source loads the stored imgUrl with Glide,
        // bypassing the memory cache and falling back to audio_def on error.
        if (playFrom == 1) {
            floatImg.setImageResource(R.drawable.music_mo);
        } else {
            Glide.with(MyApplication.getContext()).load(imgUrl)
                    .error(R.drawable.audio_def)
                    .skipMemoryCache(true).into(floatImg);
        }
        floatTitle.setText(title);
        // Label by source: 2 shows the stored shop name, 1, 3 and 4 have fixed labels, and any
        // other value, including 5, gets the last label.
        if (playFrom == 1) {
            floatShop.setText("轻松读精读");
        } else if (playFrom == 2) {
            floatShop.setText(shopStr);
        } else if (playFrom == 3) {
            floatShop.setText("每周精读");
        } else if (playFrom == 4) {
            floatShop.setText("好书推荐");
        } else {
            floatShop.setText("每天一首古诗词");
        }
        // While playing, both flags are set. Otherwise only isStop is set, and isPlay keeps
        // whatever playAudio or the event handler last left in it.
        if (service.getIsPlaying()) {
            floatBtn.setImageResource(R.drawable.fzt);
            isPlay = true;
            isStop = true;
        } else {
            floatBtn.setImageResource(R.drawable.fbf);
            isStop = true;
        }
    }

    /**
     * Toggles playback from the bar, first starting PlayerService if it is not in the
     * running-services list. If the track lookup returns nothing or the track has no audio URL,
     * nothing is posted.
     */
    private void playAudio() {//音频控制
        if (!isServiceRunning("com.bratetia.xjlisten.PlayerService")) {
            Intent intent = new Intent(this, PlayerService.class);
            startService(intent);
        }
        int playFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 2);
        MusicMode mode = getAudioDetailById((int) UmenUtil.get(MyApplication.getContext(), "palyId", -1),
                (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1));
        if (mode != null) {
            tabId = mode.getId();
            if (mode.getAudioUrl() == null) {
                return;
            }
            playEvent = new PlayEvent();
            // Trace from isPlay=false and isStop=true: tap 1 posts PLAY and sets isPlay; tap 2,
            // while playing, posts PAUSE and clears isStop; tap 3 posts PREVIOES and sets isStop
            // again; tap 4 pauses again. onStart always sets isStop back to true, so after
            // returning while paused, the next tap posts a fresh PLAY.
            if (isPlay) {
                if (isStop) {
                    if (service.getIsPlaying()) {
                        playEvent = new PlayEvent();
                        playEvent.setAction(PlayEvent.Action.PAUSE);
                        EventBus.getDefault().post(playEvent);
                        isStop = !isStop;
                        floatBtn.setImageResource(R.drawable.fbf);
                        // The paused position is saved through audioRecord so serMusicCon can seek
                        // back to it later.
                        audioRecord();
                    } else {
                        // The player was not playing although isPlay is set, so the track is
                        // queued again as a one-song PLAY.
                        List<Song> mList = new ArrayList<>();
                        mList.add(getSong(mode.getAudioUrl()));
                        playEvent.setAction(PlayEvent.Action.PLAY);
                        playEvent.setQueue(mList);
                        EventBus.getDefault().post(playEvent);
                        isPlay = true;
                        floatBtn.setImageResource(R.drawable.fzt);
                    }
                } else {
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PREVIOES);
                    EventBus.getDefault().post(playEvent);
                    isStop = !isStop;
                    floatBtn.setImageResource(R.drawable.fzt);
                }
            } else {
                List<Song> mList = new ArrayList<>();
                mList.add(getSong(mode.getAudioUrl()));
                playEvent.setAction(PlayEvent.Action.PLAY);
                playEvent.setQueue(mList);
                EventBus.getDefault().post(playEvent);
                isPlay = !isPlay;
                floatBtn.setImageResource(R.drawable.fzt);
            }
        }
    }

    /**
     * Stores palyId as "musicTag" in SPUtils, then looks up the track in the local database: by
     * palyId when isCombins is 0, otherwise by resouceId. Returns the first row, or null when the
     * result is null or empty. The database is opened and closed within the call.
     */
    private MusicMode getAudioDetailById(int palyId, int resouceId) {
        SPUtils.put(MyApplication.getContext(), "musicTag", palyId);
        AudioDBDao dbDao = new AudioDBDao(MyApplication.getContext());
        dbDao.openDataBase();
        List<MusicMode> list = new ArrayList<>();
        int isCombins = (int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0);
        if (isCombins == 0) {
            list = dbDao.queryData(palyId);
        } else {
            list = dbDao.queryJdData(resouceId);
        }
        dbDao.closeDataBase();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Same lookup, but it takes the ids from storage and passes a found row to showUi, which
     * restarts that same track; used on completion when the loop mode is not 1.
     */
    private void getAudioDetailById() {
        AudioDBDao dbDao = new AudioDBDao(MyApplication.getContext());
        dbDao.openDataBase();
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        List<MusicMode> list = new ArrayList<>();
        int isCombins = (int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0);
        if (isCombins == 0) {
            list = dbDao.queryData(palyId);
        } else {
            list = dbDao.queryJdData(resouceId);
        }
        dbDao.closeDataBase();
        if (list != null && list.size() != 0) {
            MusicMode musicMode = list.get(0);
            showUi(musicMode);
        }
    }

    /**
     * Saves the player's current position, keyed by the persisted palyId and resouceId, so it can
     * be restored by serMusicCon.
     */
    private void audioRecord() {//保存播放记录
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        AudioRecord audioRecord = new AudioRecord(palyId, resouceId, service.getCurren());
        AudioRecordUtils.saveData(audioRecord);
    }

    /**
     * Shows the given track in the bar, using the same image rule as onStart, then starts it as a
     * one-song PLAY queue.
     */
    private void showUi(MusicMode mode) {
        floatTitle.setText(mode.getProductTitle());
        if ((int) UmenUtil.get(MyApplication.getContext(), "playFrom", 2) == 1) {
            floatImg.setImageResource(R.drawable.music_mo);
        } else {
            Glide.with(MyApplication.getContext()).load(mode.getMainPhoto())
                    .error(R.drawable.audio_def)
                    .skipMemoryCache(true).into(floatImg);
        }
        // Persisting the new ids keeps onStart, jumpToMusicPlay, audioRecord and serMusicCon
        // pointed at the track now playing.
        UmenUtil.put(MyApplication.getContext(), "palyId", mode.getProductId());
        UmenUtil.put(MyApplication.getContext(), "resouceId", mode.getResourceId());
        UmenUtil.put(MyApplication.getContext(), "imgUrl", mode.getMainPhoto());
        UmenUtil.put(MyApplication.getContext(), "audioTitle", mode.getProductTitle());
        playEvent = new PlayEvent();
        List<Song> mList = new ArrayList<>();
        mList.add(getSong(mode.getAudioUrl()));
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setQueue(mList);
        EventBus.getDefault().post(playEvent);
    }

    private Song getSong(String audioUrl) {
        Song song = new Song();
        song.setPath(audioUrl);
        return song;
    }

    /**
     * Advances to the next track: turns the persisted palyId into a local row id, then asks the
     * DAO for the row after it. A null result leaves playback unchanged.
     */
    private void nextAudio() {
        AudioDBDao dbDao = new AudioDBDao(MyApplication.getContext());
        dbDao.openDataBase();
        int playId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        tabId = getTabId(playId);
        MusicMode mode = dbDao.nextAudio(tabId);
        dbDao.closeDataBase();
        if (mode != null) {
            showUi(mode);
        }
    }

    /**
     * Scans every stored row for a matching product id; the last match wins, and the result is -1
     * when no row matches.
     */
    private int getTabId(int playId) {
        int id = -1;
        AudioDBDao dbDao = new AudioDBDao(MyApplication.getContext());
        dbDao.openDataBase();
        List<MusicMode> modeList = dbDao.queryDataList();
        for (int i = 0; i < modeList.size(); i++) {
            MusicMode mode = modeList.get(i);
            if (playId == mode.getProductId()) {
                id = mode.getId();
            }
        }
        dbDao.closeDataBase();
        return id;
    }

    /**
     * Clears every row kept by AudioSaveDBDao; called when a track finishes.
     */
    private void deleteRecord() {
        AudioSaveDBDao ad = new AudioSaveDBDao(MyApplication.getContext());
        ad.openDataBase();
        ad.deleteAllData();
        ad.closeDataBase();
    }

    /**
     * Restores the saved position for the current ids. It seeks only when the saved value is over
     * 10000: a stored 8000 leaves playback at the start, while 25000 seeks to 25000. The long is
     * cast to int before both the comparison and the seek.
     */
    private void serMusicCon() {
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        AudioRecord audioRecord = AudioRecordUtils.findRecord(new AudioRecord(palyId, resouceId));
        long time = 0;
        if (audioRecord != null) {
            time = audioRecord.getSaveTime();
        }
        if ((int) time > 10000) {
            service.seekTo((int) time);
        }
    }

    /**
     * Reacts to the player's String events: "11" clears saved data and then moves on, to the next
     * track in loop mode 1 or by replaying the current one otherwise. "2" shows the playing icon
     * and restores the saved position. "phone" and "audio" save the position, pause and flip
     * isStop. "float" re-reads the visibility switch.
     */
    @Subscribe
    public void onEventMainThread(String event) {
        switch (event) {
            case "11":// 播放完成
                deleteRecord();
                // SPUtils "xhMode" defaults to 1, so sequential playback is used unless another
                // mode has been stored.
                int xhId = (int) SPUtils.get(MyApplication.getContext(), "xhMode", 1);
                if (xhId == 1) {//顺序播放
                    nextAudio();
                } else {
                    getAudioDetailById();
                }
                break;
            case "2":
                floatBtn.setImageResource(R.drawable.fzt);
                serMusicCon();
                break;
            case "phone":// 电话
                audioRecord();
                floatBtn.setImageResource(R.drawable.fbf);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isStop = !isStop;
                break;
            case "audio":
                audioRecord();
                floatBtn.setImageResource(R.drawable.fbf);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isStop = !isStop;
                break;
            case "float":
                floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
                if (floatSwitch) {
                    audioFloat.setVisibility(View.VISIBLE);
                } else {
                    audioFloat.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Compares each running service's class name with the given name. A null or empty list returns
     * false, and Integer.MAX_VALUE means the returned list is not cut short.
     */
    private boolean isServiceRunning(String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || !(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
