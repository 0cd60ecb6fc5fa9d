/*
 * Loads music categories from a server, builds one tab and one ColumMusicFragment page per
 * category, and keeps a floating mini-player bar in step with playback. Category data goes from an
 * OkGo POST through jsonData into showCategry, which fills the TabLayout and ViewPager and links
 * their selection both ways. Playback identity is stored in preferences read through UmenUtil
 * (playFrom, palyId, resouceId, isCombins, floatSwitch), alongside the isPlay and isStop flags.
 * The bar's buttons and the EventBus string events read this state, look the track up in the local
 * audio database and post PlayEvent objects to the player. onStart refreshes the bar whenever the
 * screen starts, and the EventBus registration made in doBusiness is undone in onDestroy.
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
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DwmmAPter;
import com.bratetia.xjlisten.fragment.ColumMusicFragment;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.CategroMusic;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicActivity extends BaseActivity {
/**
 * Loading indicator, hidden only inside showCategry; when the response status is not 1 or parsing
 * fails, it stays visible.
 */
AVLoadingIndicatorView avi;
    private ImmersionBar mImmersionBar;
    //返回键
    private ImageView back,intSearch;
    /**
     * 悬浮栏
     */
    private LinearLayout audioFloat,floatQx;
    private ImageView floatBtn,floatImg;
    private TextView floatTitle,floatShop;
    /**
     * Holder for the most recently posted PlayEvent; every posting site replaces it with a new
     * instance first.
     */
    PlayEvent playEvent;
/**
 * Created in doBusiness and queried for getIsPlaying, getCurren and seekTo by the bar logic.
 */
private PlayerService service;

/**
 * Replaced in doBusiness by the "shopId" intent extra, with the same 192 fallback; passed to every
 * category fragment and to the search screen as "rrtId".
 */
int shopId=192;

//google自带
private TabLayout tab;
private ViewPager vPager;
boolean isAddTag=false;
/**
 * Pager adapter built from elist once the categories arrive.
 */
DwmmAPter adapter;
    /**
     * Category pages in tab order; index i here must match tab i for the pager listener to select
     * the right tab.
     */
    ArrayList<Fragment> elist = new ArrayList<>();
    /**
     * Category ids in tab order, rebuilt on each showCategry call; the same list instance is given
     * to every fragment.
     */
    ArrayList<Integer> contentList = new ArrayList<>();



    @Override
    public int bindLayout() {
        return R.layout.activity_music;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    
    @Override
    public void initView(View view) {
        // setListener and onStart dereference these fields, so the views must be bound before
        // either runs.
        avi=(AVLoadingIndicatorView)$(R.id.avi);
        back=(ImageView)$(R.id.back);
        intSearch=(ImageView)$(R.id.intSearch);
        audioFloat=(LinearLayout)$(R.id.audioFloat);
        floatBtn=(ImageView)$(R.id.floatBtn);
        floatQx=(LinearLayout)$(R.id.floatQx);
        floatImg=(ImageView) $(R.id.floatImg);
        floatShop=(TextView) $(R.id.floatShop);
        floatTitle=(TextView)$(R.id.floatTitle);
        tab=(TabLayout)$(R.id.tab);
        vPager=(ViewPager) $(R.id.vPager);

    }

    @Override
    public void setListener() {
        // This activity is the listener for all five views; widgetClick below tells them apart by
        // view id.
        back.setOnClickListener(this);
        intSearch.setOnClickListener(this);
        //悬浮栏
        audioFloat.setOnClickListener(this);
        floatQx.setOnClickListener(this);
        floatBtn.setOnClickListener(this);

    }



    @Override
    public void doBusiness(Context mContext) {
        //初始化沉浸式
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.transparentStatusBar(). init();
        // Paired with the unregister in onDestroy; the @Subscribe method below receives String
        // events only.
        EventBus.getDefault().register(this);
        service = new PlayerService();
shopId=getIntent().getIntExtra("shopId",192);

    // The request is asynchronous, so tabs and pages are built later, in the success callback.
    initHomeData();
    }

    private void initHomeData() {
        // POST with the query string from Utils.appendURL, tagged with this activity so OkGo can
        // cancel it by tag.
        OkGo.post("http://app.example/music/getMusicCategories"+ Utils.appendURL(this)).tag(this)
                .execute(new StringCallback(){

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    /**
                     * 解析数据
                     * @param data
                     */
                    private void jsonData(String data) {
                        // Only status 1 is parsed; any other status drops the response without
                        // touching the UI.
                        int isSuccess= StatusUtils.getStatus(data);
                        if (isSuccess==1){
                        try {
                            // Expects {"result":{"categories":[...]}}; a missing key throws
                            // JSONException, which is printed, leaving no tabs and the indicator
                            // still spinning.
                            JSONObject jb = new JSONObject(data);
                            JSONObject result = jb.getJSONObject("result");
                            JSONArray categories = result.getJSONArray("categories");
                            String mList = categories.toString();
                            // The array is re-serialized and mapped by fastjson onto CategroMusic
                            // objects.
                            List<CategroMusic> list = JSON.parseArray(mList, CategroMusic.class);

                            // Remainder of the category count by 4; for example, 10 categories
                            // give 2.
                            int yushu = list.size()%4;
                            isAddTag=true;
                            showCategry(list,yushu);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        }
                    }
                });
    }

    //请求数据成功后更新界面数据
    private void showCategry(List<CategroMusic> list, int yushu) {
        avi.hide();
        // Clears tabs from an earlier response so a repeat call does not duplicate them.
        if(tab!=null&&tab.getTabCount()!=0){
            tab.removeAllTabs();
        }
        //tab显示内容
        contentList=new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            //标签的内容
            contentList.add(list.get(i).getId());

            //设置view
            View view = LayoutInflater.from(this).inflate(R.layout.tab_classic, null);
            // Each tab uses the tab_classic custom view, so the selection listener can find
            // clasic_tabtx and tagLine through getCustomView.
            TextView title = (TextView) view.findViewById(R.id.clasic_tabtx);
            title.setText(list.get(i).getCategoryName());

            ImageView tagLine =(ImageView) view.findViewById(R.id.tagLine);
            // TabLayout selects the first tab it receives, but the listener is only attached after
            // this loop, so onTabSelected never styles tab 0; this block styles it by hand.
            if (i==0){
                title.setTextSize(16);
                title.setSelected(true);
                tagLine.setVisibility(View.VISIBLE);
            }
            tab.addTab(tab.newTab().setCustomView(view));
        }

        //tab切换界面
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Selection and unselection swap the tab style between 16sp with a visible underline
            // and 13sp with a hidden one.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //viewpager与tablayout绑定
                vPager.setCurrentItem(tab.getPosition());

                TextView title =(TextView) tab.getCustomView().findViewById(R.id.clasic_tabtx);
                title.setTextSize(16);
                ImageView tagLine =(ImageView) tab.getCustomView() .findViewById(R.id.tagLine);
                tagLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView title =(TextView) tab.getCustomView().findViewById(R.id.clasic_tabtx);
                title.setTextSize(13);
                ImageView tagLine =(ImageView) tab.getCustomView() .findViewById(R.id.tagLine);
                // INVISIBLE rather than GONE keeps the underline's space, so tab height does not
                // change on selection.
                tagLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // One page per category; each fragment gets the full id list, its own position i, and
        // one-element name and id lists for its category.
        for (int i = 0; i < list.size(); i++) {
            ArrayList<String> bookName = new ArrayList<>();
            ArrayList<Integer> bookId = new ArrayList<>();

            bookName.add(list.get(i).getCategoryName());
            bookId.add(list.get(i).getId());
            ColumMusicFragment ef = new ColumMusicFragment();
            // The instance built on the previous line is discarded; newInstance supplies the one
            // stored.
            ef = ColumMusicFragment.newInstance(contentList, i, bookName,bookId,shopId);
            elist.add(ef);
        }
        // Uses the support FragmentManager, which hosts the pages for this activity.
        adapter = new DwmmAPter(getSupportFragmentManager(), elist);
        //先删除所有界面，再设置新的适配器
        vPager.removeAllViews();
        vPager.removeAllViewsInLayout();
        vPager.setAdapter(adapter);
        // A swipe selects the matching tab, whose listener then calls setCurrentItem with the page
        // already shown, so the two listeners settle after one round.
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // getTabAt(i) relies on the tab count equalling the page count, which holds when
                // elist contains only this list's fragments.
                tab.getTabAt(i).select();
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mImmersionBar!=null){
            mImmersionBar.destroy();
        }
        // Without this, EventBus would keep a reference to the destroyed activity and still
        // deliver events to it.
        EventBus.getDefault().unregister(this);
    }

    //切换到当前界面，悬浮窗数据刷新
    @Override
    protected void onStart() {
        super.onStart();
        // Default false: the bar stays hidden until something stores floatSwitch as true.
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);

        // Default source is 2 here, while jumpToMusicPlay defaults to 0; a missing key therefore
        // labels the bar with the stored shop yet opens the offline screen on tap.
        int playFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 2);
        int  palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int  resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        String imgUrl = (String) UmenUtil.get(MyApplication.getContext(), "imgUrl", "");
        String title = (String) UmenUtil.get(MyApplication.getContext(), "audioTitle", "");
        String shop = (String) UmenUtil.get(MyApplication.getContext(), "audioShop", "动听新疆");

        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);

        // The persisted "floatSwitch" flag alone decides whether the floating bar is shown.
        if (floatSwitch) {
            audioFloat.setVisibility(View.VISIBLE);
        } else {
            audioFloat.setVisibility(View.GONE);
        }
        // Source 1 always shows the bundled image; every other source loads imgUrl through Glide,
        // showing audio_def on failure and bypassing the memory cache.
        if (playFrom==1){
            floatImg.setImageResource(R.drawable.music_mo);
        }else {
            Glide.with(MyApplication.getContext())
                    .load(imgUrl)
                    .error(R.drawable.audio_def)
                    .skipMemoryCache(true)
                    .into(floatImg);
        }

        floatTitle.setText(title);
        // Sources 1, 3 and 4 get fixed labels, 2 shows the stored audioShop value, and any other
        // value, including 5, gets the last fixed label.
        if (playFrom==1){
            floatShop.setText("轻松读精读");
        }else if (playFrom==2){
            floatShop.setText(shop);
        } else if (playFrom==3){
            floatShop.setText("每周精读");
        }else if (playFrom==4){
            floatShop.setText("好书推荐");
        }else {
            floatShop.setText("每天一首古诗词");
        }

        // isPlay and isStop are both set when the service reports playing, otherwise only
        // isStop.
        if (service.getIsPlaying()) {
            floatBtn.setImageResource(R.drawable.fzt);
            isPlay = true;
            isStop = true;
        } else {
            // isStop is reset to true, so with isPlay already true the next floatBtn tap asks the
            // service and, if it is idle, posts PLAY with a fresh queue rather than PREVIOES.
            floatBtn.setImageResource(R.drawable.fbf);
            isStop = true;

        }

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.back://返回上一级页面
                finish();
                break;
            case R.id.intSearch://跳转到搜索界面
                // Opens search with isRRt 1 and this screen's shopId as rrtId.
                Intent toSearch=new Intent(this,RrtSearchActivity.class);
                toSearch.putExtra("isRRt",1);
                toSearch.putExtra("rrtId",shopId);
                startActivity(toSearch);
                break;
            // Closing the bar hides it, stores floatSwitch false for onStart and other screens,
            // and posts "bookfloat"; this class's own subscriber has no such case and ignores it.
            case R.id.floatQx:
                audioFloat.setVisibility(View.GONE);
                UmenUtil.put(MyApplication.getContext(), "floatSwitch", false);
                floatSwitch=false;
                EventBus.getDefault().post("bookfloat");
                // Pause is sent only if the service reports playing, so closing an idle bar posts
                // no PlayEvent.
                if (service.getIsPlaying()){
                    //当前正在播放，就暂停
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                }
                break;
            case R.id.floatBtn:
                playAudio();

                break;
            case R.id.audioFloat:
                jumpToMusicPlay();

                break;
            default:
                break;
        }
    }



    private void jumpToMusicPlay() {
        // Defaults are 0 here, so when nothing has been stored the final branch opens
        // NoNetMusicActivity with id 0.
        int playFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 0);
        int palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", 0);
        int resourId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", 0);

        // Sources 1 to 5 all open MusicPlayActivity with "type" equal to playFrom; sources 2 to 4
        // also pass resId when isCombins is 1.
        if (playFrom==1){
            Intent intent=new Intent(MyApplication.getContext(),MusicPlayActivity.class);
            intent.putExtra("id",palyId);
            intent.putExtra("type",1);

            startActivity(intent);
        }else if (playFrom==2){
            Intent intent=new Intent(MyApplication.getContext(),MusicPlayActivity.class);
            intent.putExtra("id",palyId);
            intent.putExtra("type",2);
            int isCobins=(int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
            if (isCobins==1){
                intent.putExtra("resId",resourId);
            }
            startActivity(intent);
        } else if (playFrom==3){
            Intent intent=new Intent(MyApplication.getContext(),MusicPlayActivity.class);
            intent.putExtra("id",palyId);
            intent.putExtra("type",3);
            int isCobins=(int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
            if (isCobins==1){
                intent.putExtra("resId",resourId);
            }
            startActivity(intent);
        } else if (playFrom==4){
            Intent intent=new Intent(MyApplication.getContext(),MusicPlayActivity.class);
            intent.putExtra("id",palyId);
            intent.putExtra("type",4);
            int isCobins=(int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
            if (isCobins==1){
                intent.putExtra("resId",resourId);
            }
            startActivity(intent);
        } else if (playFrom==5){//每天一首古诗词
            Intent intent=new Intent(MyApplication.getContext(),MusicPlayActivity.class);
            intent.putExtra("id",palyId);
            intent.putExtra("type",5);
            startActivity(intent);
        }else {
            Intent intent=new Intent(MyApplication.getContext(),NoNetMusicActivity.class);
            intent.putExtra("id",palyId);
            // The fallback screen takes its title and type from SPUtils "lxTitle" and "lxType",
            // the type defaulting to -1.
            String name=(String) SPUtils.get(MyApplication.getContext(),"lxTitle","");
            int type=(int)SPUtils.get(MyApplication.getContext(),"lxType",-1);
            intent.putExtra("type",type);
            intent.putExtra("name",name);
            startActivity(intent);
        }


    }


    /**
     * Overwritten from preferences in onStart and by the "float" event, so this initial value is
     * not what the bar uses.
     */
    boolean  floatSwitch=true;
    /**
     * True once this bar has started a track; together with isStop it chooses the branch in
     * playAudio.
     */
    boolean isPlay = false;
    /**
     * In playAudio, true means the next tap pauses, or starts when the service is idle; false
     * means the next tap posts PREVIOES.
     */
    boolean isStop = true;
    /**
     * Database row id of the track last looked up by playAudio or nextAudio.
     */
    int tabId=-1;
    //当前正在播放的音频在表中的ID

    //悬浮框播放按钮
    private void playAudio() {
        // Starts PlayerService by class name when it is absent from the running list, before any
        // PlayEvent is posted.
        if (!isServiceRunning("com.bratetia.xjlisten.PlayerService")) {
            startService(new Intent(this, PlayerService.class));
        }
        int playFrom = (int) UmenUtil.get(MyApplication.getContext(), "playFrom", 2);  //  1表示轻松听
        int  palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int  resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
// Looks up the stored track, by product id or resource id depending on isCombins.
MusicMode music=getAudioDetailById(palyId,resouceId);
            // No matching row, or a row without an audio URL, makes the tap do nothing.
            if (music!=null){
                tabId=music.getId();
                if (music.getAudioUrl()==null){
                    return;
                }
                playEvent = new PlayEvent();
                // Trace from a fresh screen: tap 1 (isPlay false) posts PLAY and sets isPlay; tap
                // 2 while playing posts PAUSE, clears isStop and saves the position; tap 3 posts
                // PREVIOES and sets isStop again.
                if (isPlay) {
                    if (isStop) { //当前正在播放，就暂停,
                        if (service.getIsPlaying()){

                            playEvent = new PlayEvent();
                            playEvent.setAction(PlayEvent.Action.PAUSE);
                            EventBus.getDefault().post(playEvent);
                            isStop = !isStop;
                            floatBtn.setImageResource(R.drawable.fbf);
                            // Saves the current position so serMusicCon can seek back to it later.
                            audioRecord();
                        }else {

                            List<Song> list=new ArrayList<>();
                            list.add(getSong(music.getAudioUrl()));
                            playEvent.setAction(PlayEvent.Action.PLAY);
                            playEvent.setQueue(list);
                            EventBus.getDefault().post(playEvent);
                            isPlay=true;
                            floatBtn.setImageResource(R.drawable.fzt);
                        }





                    } else {//当前是暂停状态，就播放
                        playEvent = new PlayEvent();
                        // The resume branch posts PREVIOES without a queue, so the player keeps
                        // its current track.
                        playEvent.setAction(PlayEvent.Action.PREVIOES);
                        EventBus.getDefault().post(playEvent);
                        isStop = !isStop;
                        floatBtn.setImageResource(R.drawable.fzt);

                    }

                } else {//没有播放过
                    List<Song> list=new ArrayList<>();
                    list.add(getSong(music.getAudioUrl()));
                    playEvent.setAction(PlayEvent.Action.PLAY);
                    playEvent.setQueue(list);
                    EventBus.getDefault().post(playEvent);
                    isPlay = !isPlay;
                    floatBtn.setImageResource(R.drawable.fzt);

                }
            }



    }

    //根据isCombins从数据库按id或resId获取audio

    private MusicMode getAudioDetailById(int productId,int resId) {
        // Side effect: stores the product id under "musicTag" in SPUtils on every lookup.
        SPUtils.put(MyApplication.getContext(),"musicTag",productId);
        List<MusicMode> list = new ArrayList<>();
        AudioDBDao audioDao = new AudioDBDao(MyApplication.getContext());
        audioDao.openDataBase();
        // isCombins 0 queries by product id; any other value queries by resource id through
        // queryJdData.
        int isCobins=(int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
        if (isCobins==0){
            list=audioDao.queryData(productId);
        }else {
            list=audioDao.queryJdData(resId);
        }
        audioDao.closeDataBase();

        // Returns the first matching row, or null when the DAO returns null or an empty list.
        if(list!=null&&list.size()!=0){
            return list.get(0);
        }

        return null;
    }

    //根据isCombins从数据库按id或resId获取audio并播放

    private void getAudioDetailById() {
        // Same lookup as above but driven by the stored ids; the row found is passed to showUi,
        // which starts it again, so a finished track repeats.
        AudioDBDao audioDao = new AudioDBDao(MyApplication.getContext());
        audioDao.openDataBase();
        int  palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int  resouceId = (int) UmenUtil.get(MyApplication.getContext(),"resouceId",-1);
        List<MusicMode> list = new ArrayList<>();
        int isCobins=(int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
        if (isCobins==0){
            list=audioDao.queryData(palyId);
        }else {
            list=audioDao.queryJdData(resouceId);
        }
        audioDao.closeDataBase();

        if(list!=null&&list.size()!=0){
            showUi(list.get(0));
        }
    }

    /**
     * Saves (palyId, resouceId, position from the service) through AudioRecordUtils; serMusicCon
     * reads it back with findRecord.
     */
    private void audioRecord(){
        int  resouceId = (int) UmenUtil.get(MyApplication.getContext(),"resouceId",-1);
        int  palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);

        AudioRecord audio=new AudioRecord(palyId,resouceId,service.getCurren());
        AudioRecordUtils.saveData(audio);

    }

    /**
     * Switching tracks updates the bar, then persists the new ids, image and title so onStart,
     * jumpToMusicPlay and playAudio see this track; playFrom and audioShop keep their stored
     * values.
     */
    private void showUi(MusicMode mode){
        floatTitle.setText(mode.getProductTitle());
        int playfrom= (int) UmenUtil.get(MyApplication.getContext(),"playFrom",2);
        if (playfrom==1){
            floatImg.setImageResource(R.drawable.music_mo);
        }else {
            Glide.with(MyApplication.getContext())
                    .load(mode.getMainPhoto())
                    .error(R.drawable.audio_def)
                    .skipMemoryCache(true)
                    .into(floatImg);
        }
        UmenUtil.put(MyApplication.getContext(),"palyId",mode.getProductId());
        UmenUtil.put(MyApplication.getContext(),"resouceId",mode.getResourceId());
        UmenUtil.put(MyApplication.getContext(),"imgUrl",mode.getMainPhoto());
        UmenUtil.put(MyApplication.getContext(),"audioTitle",mode.getProductTitle());
       // Posts PLAY with a one-song queue holding only the audio URL.
       playEvent = new PlayEvent();
        List<Song> list=new ArrayList<>();
        list.add(getSong(mode.getAudioUrl()));
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setQueue(list);
        EventBus.getDefault().post(playEvent);
    }

    /**
     * Wraps a path into a Song; no other Song field is set.
     */
    private Song getSong(String path){
        Song song=new Song();
       song.setPath(path);
        return song;

    }

    //下一首
    private void nextAudio() {
        // Finds the database row id for the stored product id, then asks the DAO for the row after
        // it; a null result, for example at the end of the list, leaves playback stopped.
        int  id = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        AudioDBDao dao=new AudioDBDao(MyApplication.getContext());
        dao.openDataBase();
        tabId=getTabId(id);
       MusicMode mode= dao.nextAudio(tabId);
        dao.closeDataBase();
        if (mode!=null){
            showUi(mode);
        }
    }

    /**
     * Scans every stored row without breaking, so the last match wins; for example, product 7 in
     * rows 3 and 9 gives 9, and no match gives -1.
     */
    private int getTabId(int productId) {
        AudioDBDao dao=new AudioDBDao(MyApplication.getContext());
        dao.openDataBase();
        List<MusicMode> dataList=dao.queryDataList();
        int tag=-1;
        for (MusicMode mode:dataList
                ) {
            if (productId==mode.getProductId()){
                tag=mode.getId();
            }
        }
        dao.closeDataBase();
        return tag;
    }

    /**
     * Removes every row from the AudioSaveDBDao table; called when a track finishes.
     */
    private void deleteRecord(){
        AudioSaveDBDao dao=new AudioSaveDBDao(MyApplication.getContext());
        dao.openDataBase();
        dao.deleteAllData();
        dao.closeDataBase();
    }

    /**
     * Restores the saved position for the stored ids, with 0 when no record exists.
     */
    private void serMusicCon(){
        int  palyId = (int) UmenUtil.get(MyApplication.getContext(), "palyId", -1);
        int  resouceId = (int) UmenUtil.get(MyApplication.getContext(), "resouceId", -1);
        AudioRecord record=AudioRecordUtils.findRecord(new AudioRecord(palyId,resouceId));
        long con=0;
        if (record!=null){
            con=record.getSaveTime();

        }
        int msic=(int) con;
        // Seeks only past 10*1000: a saved 8000 starts from the beginning, while 25000 calls
        // seekTo(25000).
        if (msic>10*1000){
            service.seekTo(msic);
        }


    }

    //播放消息事件
    @Subscribe
    public void onEventMainThread(String event) {
        // Handles String events only, so the PlayEvent objects this class posts never reach this
        // method.
        switch (event){
            // Completion: xhMode 1, the default, advances with nextAudio; any other value restarts
            // the current track.
            case "11"://音频播发完成，默认播发下一首
                deleteRecord();
                int  xhMode=(int)SPUtils.get(MyApplication.getContext(),"xhMode",1);
                if (xhMode==1){
                    nextAudio();
                }else {
                    getAudioDetailById();
                }
                break;
            // "audio" and "phone" are handled alike: save the position, show the play icon, post
            // PAUSE, and flip isStop so the next tap resumes.
            case "audio":
                audioRecord();
                floatBtn.setImageResource(R.drawable.fbf);
                //悬浮框播放按钮
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isStop = !isStop;

                break;
            case "phone":
                audioRecord();
                floatBtn.setImageResource(R.drawable.fbf);
                //悬浮框播放按钮
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isStop = !isStop;
                 break;
            // Re-reads floatSwitch so the bar's visibility follows a change made on another
            // screen.
            case "float":
                floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);

                if (floatSwitch) {
                    audioFloat.setVisibility(View.VISIBLE);
                } else {
                    audioFloat.setVisibility(View.GONE);
                }

                break;
            // Shows the pause icon and seeks to the saved position if it is past ten seconds.
            case "2"://恢复上次的播放进度
               floatBtn.setImageResource(R.drawable.fzt);
                serMusicCon();
                break;

            default:
                break;
        }

    }

    private boolean isServiceRunning(String className) {//检测service是否存活
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // On Android O and later this list holds only the caller's own services, which still
        // covers PlayerService; a null or empty list counts as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || !(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
