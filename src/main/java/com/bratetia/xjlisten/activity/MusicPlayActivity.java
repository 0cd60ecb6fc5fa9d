/*
 * Runs the audio player screen. It fetches the current item's play info from the server, or for
 * type 5 reads it from the local AudioDBDao table, then fills the title, cover, duration and
 * download state. Playback is driven by posting PlayEvent objects over EventBus, and the screen
 * asks PlayerService directly for position, duration and playing state. The intent's "type" and
 * "id", together with the "isCombins" preference, decide whether an item is keyed by productId or
 * by resId, and that choice must agree across the download path, saved positions, list
 * highlighting and share link. Next, previous and list picks read rows from the local table
 * through tabId and switch tracks with showUi(MusicMode), while a Handler loop refreshes the seek
 * bar every second and two bottom popups pick a track or a QuitTimer stop time.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.QuitTimer;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DsbfAdapter;
import com.bratetia.xjlisten.adapter.MusicListAdapter;
import com.bratetia.xjlisten.down.DBController;
import com.bratetia.xjlisten.down.MyBusinessInfLocal;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.DsMode;
import com.bratetia.xjlisten.mode.MusicMode;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.utils.AudioDBDao;
import com.bratetia.xjlisten.utils.AudioSaveDBDao;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayRecordUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopupWindow.OnDismissListener so the track-list popup restores full window alpha in
 * onDismiss; the timer popup installs its own listener instead.
 */
public class MusicPlayActivity extends BaseActivity implements PopupWindow.OnDismissListener {


    /**
     * Views looked up in initView; kjBtn and ktBtn call forWard and backWard on the service
     * through starRotate, and dsBtn with dsTimeStr show the stop-timer state.
     */
    private ImageView back;
    private ImageView fxClick,downAudio;
    private ImageView ktBtn;
    private ImageView kjBtn;
    private ImageView showList;
    private ImageView dsBtn;
    private TextView dsTimeStr;

    private TextView seekTime;
    private TextView audioDuration;
    private TextView title;
    private TextView shopName;
    private SeekBar seekBar;
    private ImageView playBtn;
    private LinearLayout music_wg;
    private ImageView nextBtn;
    private ImageView lastBtn;
    private ImageView xhBtn;
    private ImageView musicImg;

    private String shareUrl,pshareUrl,wxShareUrl; //分享路径
    private String shareTitle; //分享标题
    private String intro; //分享描述
     private String imgUrl;  //分享图片路径

    /**
     * All four callbacks are empty, so a share's start, result, error or cancel changes nothing on
     * this screen.
     */
    private UMShareListener umShareListener=new  UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };  //分享回调函数
    @Override
    public int bindLayout() {
        return R.layout.activity_music_play;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle params)
    {
    }

    @Override
    public void initView(View view) {
        // Each field set here is dereferenced later by setListener, doBusiness and the showUi
        // overloads, so this lookup must run before them.
        back = $(R.id.back);
        fxClick = $(R.id.fxclick);
        kjBtn = $(R.id.kjBtn);
        ktBtn = $(R.id.ktBtn);
        showList = $(R.id.showMusicList);
        dsBtn = $(R.id.dsBtn);
        dsTimeStr = $(R.id.dsTimeStr);
        title = $(R.id.music_title);
        shopName = $(R.id.music_shop);
        audioDuration = $(R.id.audioDuration);
        seekBar = $(R.id.seekBar);
        seekTime = $(R.id.seekTime);

        playBtn = $(R.id.playBtn);
        music_wg = $(R.id.music_wg);
        nextBtn = $(R.id.nextBtn);
        lastBtn = $(R.id.lastBtn);
        xhBtn = $(R.id.xhBtn);
        musicImg = $(R.id.musicImg);
        downAudio =$(R.id.downAudio);

    }

    @Override
    public void setListener() {
        // All twelve controls use this activity as their listener; widgetClick below switches on
        // the clicked view's id.
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);
        ktBtn.setOnClickListener(this);
        kjBtn.setOnClickListener(this);
        showList.setOnClickListener(this);
        dsBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        music_wg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
        xhBtn.setOnClickListener(this);
        downAudio.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fxclick:
                    // Sharing needs the stored "isLogin" flag; without it the login screen opens
                    // instead and nothing is shared.
                    if ((boolean) SPUtils.get(MyApplication.getContext(),"isLogin",false)){
                        shareTo();
                    }else {
                        startActivity(LoginActivity.class);
                    }
                break;
            case R.id.kjBtn:
                starRotate(kjBtn, 1);
                break;
            case R.id.ktBtn:
                starRotate(ktBtn, 2);
                break;
            case R.id.showMusicList:
                showMusicList();
                break;
            case R.id.dsBtn:
                showDs();
                break;
            case R.id.playBtn:
                clickPlay();
                break;
            case R.id.music_wg:
                // info is only filled from the server reply, and type 5 items come from the local
                // table without setting it, so this guard lets type 5 through but blocks other
                // types until the response arrives.
                if (info==null&&type!=5){
                    return;
                }
                wgJump();
                break;
            case R.id.nextBtn:
                nextAudio();
                break;
            case R.id.lastBtn:
                lastAudio();
                break;
            case R.id.xhBtn:
                changeXh();
                break;
            case R.id.downAudio:
                downUrl();
                break;
        }
    }
    /**
     * Audio URL of the shown item, set by every showUi overload; while it is null the download
     * button does nothing.
     */
    private String downUrl;  //音频下载路径
    DownloadManager downloadManager;
    private DBController dbController;
    /**
     * Queues a download of the shown track into rrymusic/<id>.mp3 on external storage and records
     * it through DBController. The id is productId, or resId with listen type 3 when the
     * "isCombins" preference is 1; the showUi overloads build the same path to tell whether the
     * file exists, so both must change together. Example: productId 42, not combined, gives
     * rrymusic/42.mp3.
     */
    private void downUrl() {
         if (downUrl==null){
             return;
         }
        int idTmp = productId;
        int isCombin=(int)UmenUtil.get(MyApplication.getContext(),"isCombins",0);
        int listenType=type;
        if (isCombin==1){
            idTmp=resId;
            listenType=3;
        }
        // Disabled at once so repeated taps don't queue the same URL again; only a failed download
        // re-enables it, and success swaps in the downloaded icon.
        downAudio.setEnabled(false);

        downloadManager = DownloadService.getDownloadManager(MusicPlayActivity.this);
        // The record id is downUrl.hashCode(), so the same URL always yields the same id.
        MyBusinessInfLocal m = new MyBusinessInfLocal(downUrl.hashCode(),title.getText().toString(),imgUrl,downUrl,listenType,idTmp);

        try {
            dbController = DBController.getInstance(MusicPlayActivity.this);
            dbController.createOrUpdateMyDownloadInfo(m);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"rrymusic");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
       String   CACHE_FILES=destDir.getAbsolutePath().concat("/").concat(idTmp+".mp3");

       DownloadInfo info=new DownloadInfo.Builder()
                .setUrl(downUrl)
                .setPath(CACHE_FILES).build();
        // The callbacks only show toasts and update downAudio; pause, removal and progress reports
        // are ignored.
        info.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
                showToast("开始下载");
            }

            @Override
            public void onWaited() {
                showToast("加入下载队列");
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onDownloading(long progress, long size) {
            }

            @Override
            public void onDownloadSuccess() {
                showToast("下载成功");
                downAudio.setImageResource(R.drawable.m_xz2);
            }

            @Override
            public void onDownloadFailed(DownloadException e) {
               e.printStackTrace();
               downAudio.setEnabled(true);
            }

            @Override
            public void onRemoved() {
            }
        });
        downloadManager.download(info);


    }

    /**
     * Builds the share link from the current type and the isCombin field set by showUi, not the
     * preference. Type 1 uses shareUrl with ?id=, type 3 always uses wxShareUrl with the stored
     * "sessionToken", type 5 shares shareUrl unchanged, and type 2 and every other type use
     * pshareUrl for single items or wxShareUrl for combined ones. Example: type 1, productId 42
     * gives shareUrl + "?id=42&type=2".
     */
    private void shareTo() {
        String url;
        if (type == 1) {
            url=shareUrl + "?id=" + productId +"&type=2";
        } else if (type == 2) {
            if (isCombin == 0) {
                url=pshareUrl + "?productId=" + productId +"&type=2";
            } else {
                String token = (String) SPUtils.get(MyApplication.getContext(), "sessionToken","");
                url=wxShareUrl +"?productId=" + productId + "&token=" + token +"&type=2";

            }
        } else if (type==3) {
            String token = (String) SPUtils.get(MyApplication.getContext(), "sessionToken","");
            url=wxShareUrl +"?productId=" + productId + "&token=" + token +"&type=2";
        } else if (type==5){
            url=shareUrl;
        }else{
            if (isCombin == 0) {
                url=pshareUrl + "?productId=" + productId +"&type=2";
            } else {
                String token = (String) SPUtils.get(MyApplication.getContext(), "sessionToken","");
                url=wxShareUrl +"?productId=" + productId + "&token=" + token +"&type=2";

            }
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        // A null intro is shared as an empty description.
        if (intro == null) {
            intro = "";
        }
        web.setDescription(intro);
        // Without an image URL the method ends here and no share panel opens.
        if (imgUrl == null) {
            return;
        }
        UMImage thumb = new UMImage(this, imgUrl);

        web.setThumb(thumb);
        new ShareAction(this)
                .withMedia(web) //设置要分享的多媒体内容
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA ) //设置Bar上显示的平台
                .setCallback(umShareListener) //设置分享回调
                .open(); //面板显示
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share SDK so platform replies can reach
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Leaves the player for the item's detail screen and finishes this activity. Single items
     * (isCombin 0) open ShowYpActivity with productId; combined items, and type 3 always, store
     * resId as "musicTag" and open ColimnActivity with resId and "fromWhere" set to the type.
     * Types 1 and 5 match no case below, so nothing opens for them.
     */
    private void wgJump() {
        if (type==0){
            return;
        }
        // The isStop flip happens before the switch, so it also occurs for types that navigate
        // nowhere.
        if (!playerService.getIsPlaying()){
            isStop=!isStop;
        }
        // params and label are only forwarded for types 4 and 6.
        String params= (String) SPUtils.get(MyApplication.getContext(),"params","");
        String label= (String) SPUtils.get(MyApplication.getContext(),"label","");
        Intent intent;
        switch (type){
            case 2:
                // playFrom is set to 2 for types 2, 4 and 6 but left alone for type 3.
                UmenUtil.put(MyApplication.getContext(),"playFrom",2);
                if (isCombin==0){
                     intent=new Intent(this,ShowYpActivity.class);
                    intent.putExtra("id",productId);
                    startActivity(intent);
                    finish();
                }else {
                    SPUtils.put(MusicPlayActivity.this,"musicTag",resId);
                    intent=new Intent(this,ColimnActivity.class);
                    intent.putExtra("id",resId);
                    intent.putExtra("tag",true);
                    intent.putExtra("fromWhere",2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                }
                break;
            case 3:
                SPUtils.put(MusicPlayActivity.this,"musicTag",resId);
                intent=new Intent(this,ColimnActivity.class);
                intent.putExtra("id",resId);
                intent.putExtra("tag",true);
                intent.putExtra("fromWhere",3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case 4:
                UmenUtil.put(MyApplication.getContext(),"playFrom",2);
                if (isCombin==0){
                     intent=new Intent(this,ShowYpActivity.class);
                    intent.putExtra("id",productId);
                    intent.putExtra("type",4);
                      intent.putExtra("params",params);
                    intent.putExtra("label",label);
                    startActivity(intent);
                    finish();
                }else {
                    SPUtils.put(MusicPlayActivity.this,"musicTag",resId);
                    intent=new Intent(this,ColimnActivity.class);
                    intent.putExtra("id",resId);
                    intent.putExtra("tag",true);
                    intent.putExtra("fromWhere",4);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                }
                break;
            case 6:
                UmenUtil.put(MyApplication.getContext(),"playFrom",2);
                if (isCombin==0){
                     intent=new Intent(this,ShowYpActivity.class);
                    intent.putExtra("id",productId);
                    intent.putExtra("type",6);
                    intent.putExtra("params",params);
                    intent.putExtra("label",label);
                    startActivity(intent);
                    finish();
                }else {
                    SPUtils.put(MusicPlayActivity.this,"musicTag",resId);
                    intent=new Intent(this,ColimnActivity.class);
                    intent.putExtra("id",resId);
                    intent.putExtra("tag",true);
                    intent.putExtra("fromWhere",6);
                    intent.putExtra("params",params);
                    intent.putExtra("label",label);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                }
                break;
        }
    }




    /**
     * Server play info filled by jsonData; it stays null for type 5 and until the first response,
     * and several buttons check it.
     */
    private PlayMode info;
    /**
     * Local-table item shown for type 5; clickPlay requires it for that type.
     */
    MusicMode poeteInfo;
    /**
     * Source type from the intent; values 1 to 6 pick the request and labels in doBusiness, and -1
     * means none was given.
     */
    private int type = -1;
    PlayerService playerService;
    private PlayEvent playEvent;
    /**
     * Current product id; getAudioDetailById may also store a resource id here, and
     * showUi(MusicMode) then overwrites it from the row.
     */
    int productId;
    /**
     * Combined flag of the item on screen, set by every showUi overload; it is distinct from the
     * "isCombins" preference, which getTabId, serAudioList, continuePlay and others read instead.
     */
    private int isCombin = 0;
    /**
     * Resource id of a combined item, 0 otherwise; it is part of the key for saved positions.
     */
    int resId = 0;
    MediaPlayer player;
    @Override
    public void doBusiness(Context mContext) {

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // onDestroy undoes this registration; without it the String events handled in
        // onEventMainThread would not arrive.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        productId=intent.getIntExtra("id",0);
        type = getIntent().getIntExtra("type", -1);
        playerService = new PlayerService();
        playEvent = new PlayEvent();
        Intent serviceIntent = new Intent(MusicPlayActivity.this, PlayerService.class);
        startService(serviceIntent);

        if (!NetUtils.isNetworkConnected(MusicPlayActivity.this)) {
            showToast("无网络连接，请检查网络");
        }
         // closeTag is the list position chosen in the timer popup, 0 meaning off, and closeTime
         // is that row's minute count.
         int closeTag = (int) UmenUtil.get(MyApplication.getContext(),"closeTag",0);
        int closeTime=(int) UmenUtil.get(MyApplication.getContext(),"closeTime",0);
        if (closeTag==0){
            dsBtn.setImageResource(R.drawable.m_ds_sel);
            dsTimeStr.setVisibility(View.GONE);
        }else {
            dsBtn.setImageResource(R.drawable.m_ds_sel2);
            dsTimeStr.setVisibility(View.VISIBLE);
            dsTimeStr.setText(closeTime+"");
        }

        if (type == 1) {
            shopName.setText("轻松读经典");
            // Type 1 always requests a single item by productId.
            serAudioData(productId,0,1);
        } else if (type == 2) {
            String shopNames= (String) UmenUtil.get(MyApplication.getContext(),"audioShop","动听新疆");
            shopName.setText(shopNames);
            int isCombined= (int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
            if (isCombined == 1) {
                resId= getIntent().getIntExtra("resId", 0);
                serAudioData(resId,isCombined,2);
            } else {
                serAudioData(productId,isCombined,2);
            }
        } else if (type == 3) {
            shopName.setText("每周精读");
            resId = getIntent().getIntExtra("resId", 0);
            serAudioData(resId,1,3);
        } else if (type == 4) {
            shopName.setText("好书推荐");
            int isCombined= (int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
            if (isCombined == 1) {
                resId=getIntent().getIntExtra("resId", 0);
                serAudioData(resId,isCombined,4);
            } else {
                serAudioData(productId,isCombined,4);
            }
        } else if (type == 5){
            AudioDBDao dbDao=new AudioDBDao(this);
            dbDao.openDataBase();
            List<MusicMode> list=dbDao.queryDataList();
            dbDao.closeDataBase();
            if (list!=null&&list.size()!=0){
                showUi("每天一首古诗词",  list.get(0));
            }

        }else if (type==6){
            shopName.setText("中国好书");
             int isCombined= (int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
            if (isCombined == 1) {
                resId = getIntent().getIntExtra("resId", 0);
                serAudioData(resId,isCombined,6);
            } else {
                serAudioData(productId,isCombined,6);
            }
        }
        // Until the real duration is known the bar spans 60*120*1000 = 7,200,000 ms, two hours.
        seekBar.setMax(60 * 120 * 1000);
        if (playerService.getIsPlaying()) {
            playBtn.setImageResource(R.drawable.m_zt_sel);
            handler.post(start);
            // Marking isPlaying here sends the next play tap down the pause or resume path instead
            // of posting a fresh PLAY.
            isPlaying = true;
            seekBar.setMax(playerService.getMDuration());
            audioDuration.setText(turnToTime(playerService.getMDuration()));
        }
        // Runs after resId has been read from the intent, so combined rows can match; the server
        // reply arrives later and does not affect it.
        getTabId();
    }

    /**
     * Row id of the current item in the local AudioDBDao table; lastAudio and nextAudio step from
     * it, and -1 means no row matched.
     */
    int tabId=-1;

    /**
     * Scans the local table for the current item, matching resId when the "isCombins" preference
     * is 1 and productId otherwise. The loop has no break, so the last matching row wins, and a
     * null list leaves tabId unchanged.
     */
    private void getTabId() {
        AudioDBDao dbDao = new AudioDBDao(this);
        dbDao.openDataBase();
        int isCombin = (int) UmenUtil.get(MyApplication.getContext(), "isCombins", 0);
        List<MusicMode> list = dbDao.queryDataList();
        dbDao.closeDataBase();
        if (list == null) {
            return;
        }
        for (MusicMode mm : list) {
            if (isCombin == 1) {
                if (resId == mm.getResourceId()) {
                    tabId = mm.getId();
                }
            }else {
                if (productId==mm.getProductId()){
                    tabId = mm.getId();
                }
            }
        }

    }

    /**
     * isPlaying turns true once this screen has posted a PLAY, and isStop is flipped on each pause
     * or resume; clickPlay reads the pair to choose its action.
     */
    boolean isPlaying = false;
    boolean isStop = true;

    /**
     * Picks an action from isPlaying, isStop and the service state. When not yet playing, it posts
     * PLAY with a one-song queue of downUrl and starts the progress loop. When playing and isStop
     * is false, it posts PREVIOES. When isStop is true, it posts PAUSE and saves progress if the
     * service is playing, or posts PLAY again if it is not.
     */
    private void clickPlay() {
        // Type 5 needs poeteInfo and every other type needs info with an audio URL; otherwise the
        // tap is ignored.
        if (type==5){
            if (poeteInfo==null){
                return;
            }
        }else {
            if (info==null||info.getAudioUrl()==null){
                return;
            }
        }
        if (isPlaying) {
            if (!isStop) {
                //继续播放
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PREVIOES);
                EventBus.getDefault().post(playEvent);
                playBtn.setImageResource(R.drawable.m_zt_sel);
                isStop=!isStop;
            } else {
                if (playerService.getIsPlaying()) { //暂停
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                    playBtn.setImageResource(R.drawable.m_bf_sel);
                    isStop = !isStop;
                    // Saving on pause lets continuePlay resume here later, and savePlayRecord
                    // stores a percentage for a logged-in user.
                    audioRecord();
                    savePlayRecord();

                } else {  //开始播放
                     List<Song> songlist = new ArrayList<>();
                     songlist.add(getSong(downUrl));
                     // Reuses the playEvent field instead of creating a new one, replacing its
                     // action and queue before posting.
                     playEvent.setAction(PlayEvent.Action.PLAY);
                     playEvent.setQueue(songlist);
                     EventBus.getDefault().post(playEvent);
                     playBtn.setImageResource(R.drawable.m_zt_sel);
                     isPlaying = !isPlaying;
                     handler.post(start);
                 }
            }
        } else {
            List<Song> songlist = new ArrayList<>();
            songlist.add(getSong(downUrl));
            playEvent.setAction(PlayEvent.Action.PLAY);
            playEvent.setQueue(songlist);
            EventBus.getDefault().post(playEvent);
            playBtn.setImageResource(R.drawable.m_zt_sel);
            isPlaying = !isPlaying;
            handler.post(start);
        }

    }

    private Song getSong(String audioUrl) {
        Song song = new Song();
        // Only the path is set on the Song sent to the service.
        song.setPath(audioUrl);
        return song;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getTabId();
        if (!playerService.getIsPlaying()) {
            playBtn.setImageResource(R.drawable.m_bf_sel);
            isStop = !isStop;
        } else {
            playBtn.setImageResource(R.drawable.m_zt_sel);
        }
    }

    /**
     * Posts type, isCombines and id to the play-info endpoint, tagged with this activity. Only
     * replies whose status is 1 are parsed by jsonData; any other reply leaves the screen
     * unchanged.
     */
    private void serAudioData(int id,int isCombins,int type) {
        OkGo.post("http://api.example//search/getAudioPlayInfo" + Utils.appendURL(this))
                .tag(this)
                .params("type",type)
                .params("isCombines", isCombins)
                .params("id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getStatus(s) == 1) {
                            jsonData(s);
                        }
                    }
                });

    }

    private PopupWindow popupWindow;

    /**
     * Parses result.name, the three share URLs and result.audioPlay, which Gson turns into info,
     * then builds saveMm for savePlayRecord. A JSONException, such as a missing result object, is
     * only logged and the screen keeps its previous content.
     */
    private void jsonData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String name = jsonObject.getJSONObject("result").getString("name");
            // isNull is true for both a missing key and a JSON null, so either case clears the
            // stored URL.
            if (!jsonObject.getJSONObject("result").isNull("shareUrl")) {
                shareUrl = jsonObject.getJSONObject("result").getString("shareUrl");
            } else {
                shareUrl = null;
            }
            if (!jsonObject.getJSONObject("result").isNull("wxShareUrl")) {
                wxShareUrl = jsonObject.getJSONObject("result").getString("wxShareUrl");
            } else {
                wxShareUrl = null;
            }
            if (!jsonObject.getJSONObject("result").isNull("pshareUrl")) {
                pshareUrl= jsonObject.getJSONObject("result").getString("pshareUrl");
            } else {
                pshareUrl = null;
            }
            info = GsonUtils.parseJsonWithGson(jsonObject.getJSONObject("result").getJSONObject("audioPlay").toString(), PlayMode.class);
            intro=info.getIntro();
            shareTitle=info.getProductTitle();
            saveMm= new MusicMode();
            saveMm.setProductId(info.getProductId());
            saveMm.setProductTitle(info.getProductTitle());
            saveMm.setResourceId(resId);
            if (info.getResourceTitle()==null){
                saveMm.setResourceTitle("");
            }else {
                saveMm.setResourceTitle(info.getResourceTitle());
            }
            // When both photos are present the main photo wins, because it is written second.
            if (info.getSharePhoto()!=null){
                saveMm.setMainPhoto(info.getSharePhoto());
            }
            if (info.getMainPhoto()!=null){
                saveMm.setMainPhoto(info.getMainPhoto());
            }
            showUi(name, info);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    MusicMode saveMm;

    /**
     * Fills the screen from a server PlayMode without starting playback, which begins from
     * clickPlay or the service's "2" event. The resource title replaces the product title only for
     * combined items that have one.
     */
    private void showUi(String name, PlayMode aduioInfo) {
        title.setText(aduioInfo.getProductTitle());
        if (aduioInfo.getIsCombines() == 1 && aduioInfo.getResourceTitle() != null) {
            title.setText(aduioInfo.getResourceTitle());
        }

        isCombin = aduioInfo.getIsCombines();

         // Type 1 shows a fixed cover drawable, so its share image comes from the share photo;
         // other types share the main photo.
         if (type==1){
             imgUrl = aduioInfo.getSharePhoto();
         }else {
             imgUrl = aduioInfo.getMainPhoto();
         }
         downUrl=aduioInfo.getAudioUrl();

        int xhMode = (int) SPUtils.get(MyApplication.getContext(), "xhMode", 1);
        if (xhMode == 1) {
            xhBtn.setImageResource(R.drawable.m_xh_sel1);
        } else {
            xhBtn.setImageResource(R.drawable.m_xh_sel2);
        }
        if (type == 1) {
            musicImg.setImageResource(R.drawable.music_mo);
        } else {
            Glide.with(MyApplication.getContext())
                    .load(aduioInfo.getMainPhoto())
                    .error(R.drawable.audio_def)
                    .into(musicImg);
        }
        if (aduioInfo.getDuration() != null) {
            audioDuration.setText(aduioInfo.getDuration());
        }

         getMp3Duration(aduioInfo.getAudioUrl());


        // Seeking happens only when the thumb is released, so dragging does not call seekTo
        // repeatedly; progress is in the same milliseconds as getCurren.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerService.seekTo(seekBar.getProgress());
            }
        });

         File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"rrymusic");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // Same id rule and path as downUrl(): resId for combined items, productId otherwise, so
        // combined resId 7 checks rrymusic/7.mp3. An existing file marks the track as downloaded
        // and disables the button.
        int idTmp = aduioInfo.getProductId();
        String CACHE_FILES="";
        if (isCombin==1){
            idTmp=resId;
        }
      CACHE_FILES=destDir.getAbsolutePath().concat("/").concat(idTmp+".mp3");
       if (Utils.isFile(CACHE_FILES)){
            downAudio.setImageResource(R.drawable.m_xz2);
            downAudio.setEnabled(false);
        }else{
            downAudio.setImageResource(R.drawable.m_xz1);
            downAudio.setEnabled(true);
        }

        // The timer icon and minutes are refreshed from the stored closeTag and closeTime, the
        // same way doBusiness does it.
        int closeTag = (int) UmenUtil.get(MyApplication.getContext(),"closeTag",0);
        int closeTime=(int) UmenUtil.get(MyApplication.getContext(),"closeTime",0);
        if (closeTag==0){
            dsBtn.setImageResource(R.drawable.m_ds_sel);
            dsTimeStr.setVisibility(View.GONE);
        }else {
            dsBtn.setImageResource(R.drawable.m_ds_sel2);
            dsTimeStr.setVisibility(View.VISIBLE);
            dsTimeStr.setText(closeTime+"");
        }
    }
    /**
     * Variant for type 5 rows from the local table. Besides the shared UI work, it stores the row
     * in poeteInfo, which clickPlay needs, and takes the share title, URL and intro from the row;
     * type 5 sharing uses that shareUrl as is.
     */
    private void showUi(String name, MusicMode aduioInfo) {
        shopName.setText(name);
        this.poeteInfo = aduioInfo;
        title.setText(aduioInfo.getProductTitle());
        if (aduioInfo.getIsCombines() == 1 && aduioInfo.getResourceTitle() != null) {
            title.setText(aduioInfo.getResourceTitle());
        }
        isCombin = aduioInfo.getIsCombines();
        if (type==1){
            imgUrl = aduioInfo.getSharePhoto();
        }else {
            imgUrl = aduioInfo.getMainPhoto();
        }
        downUrl=aduioInfo.getAudioUrl();

        shareTitle=aduioInfo.getProductTitle();
        shareUrl=aduioInfo.getShareUrl();
        intro=aduioInfo.getIntro();

        imgUrl=aduioInfo.getMainPhoto();
        int xhMode = (int) SPUtils.get(MyApplication.getContext(), "xhMode", 1);
        if (xhMode == 1) {
            xhBtn.setImageResource(R.drawable.m_xh_sel1);
        } else {
            xhBtn.setImageResource(R.drawable.m_xh_sel2);
        }
        if (type == 1) {
            musicImg.setImageResource(R.drawable.music_mo);
        } else {
            Glide.with(MyApplication.getContext())
                    .load(aduioInfo.getMainPhoto())
                    .error(R.drawable.audio_def)
                    .into(musicImg);
        }
        if (aduioInfo.getDuration() != null) {
            audioDuration.setText(aduioInfo.getDuration());
        }

          getMp3Duration(aduioInfo.getAudioUrl());


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerService.seekTo(seekBar.getProgress());
            }
        });

         File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"rrymusic");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        int idTmp = aduioInfo.getProductId();
        String CACHE_FILES="";
        if (isCombin==1){
            idTmp=resId;
        }
        // Same path rule as downUrl(); an existing file disables the download button.
        CACHE_FILES=destDir.getAbsolutePath().concat("/").concat(idTmp+".mp3");
        if (Utils.isFile(CACHE_FILES)){
            downAudio.setImageResource(R.drawable.m_xz2);
            downAudio.setEnabled(false);
        }else{
            downAudio.setImageResource(R.drawable.m_xz1);
            downAudio.setEnabled(true);
        }
        int closeTag = (int) UmenUtil.get(MyApplication.getContext(),"closeTag",0);
        int closeTime=(int) UmenUtil.get(MyApplication.getContext(),"closeTime",0);
        if (closeTag==0){
            dsBtn.setImageResource(R.drawable.m_ds_sel);
            dsTimeStr.setVisibility(View.GONE);
        }else {
            dsBtn.setImageResource(R.drawable.m_ds_sel2);
            dsTimeStr.setVisibility(View.VISIBLE);
            dsTimeStr.setText(closeTime+"");
        }

    }

    private void getMp3Duration(String audioUrl) {
    }


    /**
     * Created during construction on the main thread, so every seek-bar update posted to it runs
     * there.
     */
    Handler handler = new Handler();
    /**
     * Entry point of the refresh loop; posting it queues updatesb.
     */
    Runnable start = new Runnable() {
        @Override
        public void run() {
            handler.post(updatesb);
        }
    };
    /**
     * Reads the service position every 1000 ms and reposts itself until onDestroy removes all
     * callbacks. While playing, getMPercent is a percentage of getMDuration drawn as secondary
     * progress: 40% of 250000 ms gives 100000.
     */
    Runnable updatesb = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(playerService.getCurren());
            handler.postDelayed(updatesb, 1000);
            seekTime.setText(turnToTime(playerService.getCurren()));
            if (playerService.getIsPlaying()) {
                int sec = (int) ((playerService.getMPercent()/100d) * playerService.getMDuration());
                seekBar.setSecondaryProgress(sec);
            }

        }
    };

    /**
     * Resumes from a saved position. The record key is (resId, resId) when the "isCombins"
     * preference is 1 and (productId, resId) otherwise, matching audioRecord. Only values above
     * 10000 ms are used, so a save within the first ten seconds plays from the start; a saved
     * 125400 seeks there and shows 02:05 in the toast.
     */
    private void continuePlay() {
        AudioSaveDBDao saveDBDao = new AudioSaveDBDao(this);
         saveDBDao.openDataBase();
        int isCombin = (int) UmenUtil.get(MyApplication.getContext(), "isCombins",0);
         AudioRecord audioRecord =null;
         if (isCombin==1){
             audioRecord = new AudioRecord(resId, resId,playerService.getCurren());
         }else {
             audioRecord = new AudioRecord(productId, resId,playerService.getCurren());
         }
         int resunm= (int) saveDBDao.select(audioRecord);
         saveDBDao.closeDataBase();
        if (resunm>10000){
            playerService.seekTo(resunm);
            showToast("您上次听到了"+turnToTime(resunm)+"，接着为您播放");
        }
    }

    /**
     * Stores the current service position under the same key continuePlay reads; it runs on pause
     * and on the "phone" and "audio" events.
     */
    private void audioRecord() {
        AudioSaveDBDao saveDBDao = new AudioSaveDBDao(this);
        saveDBDao.openDataBase();
         int isCombin = (int) UmenUtil.get(MyApplication.getContext(), "isCombins",0);
        AudioRecord audioRecord = null;
        if (isCombin==1){
            audioRecord = new AudioRecord(resId, resId,playerService.getCurren());
        }else {
            audioRecord = new AudioRecord(productId, resId,playerService.getCurren());
        }
        saveDBDao.refresh(audioRecord);
        saveDBDao.closeDataBase();
    }

    /**
     * Formats milliseconds as mm:ss after rounding half up to whole seconds: 125400 becomes 125.4
     * s, then 125, then 02:05. Minutes are not capped, so 6,000,000 ms gives 100:00.
     */
    private String turnToTime(double time) {
        String result = "";
        double second = Double.parseDouble("" + (time / 1000));

        BigDecimal bg = new BigDecimal("" + second);
        String stringDate = bg.setScale(0, BigDecimal.ROUND_HALF_UP).toString();

        int min = Integer.parseInt(stringDate) / 60;

        int sec = Integer.parseInt(stringDate) % 60;
        result = (min == 0 ? "00" : (min < 10 ? "0" + min : min)) + ":" + (sec == 0 ? "00" : (sec < 10 ? "0" + sec : sec));
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        EventBus.getDefault().unregister(this);
        // Removing all callbacks stops the updatesb loop, which would otherwise keep reading the
        // service and touching views every second.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Jumps forward for tag 1 or backward for any other tag through the service, then spins the
     * pressed button once. Nothing happens while info is null, which includes every type 5 item,
     * or while the service is not playing.
     */
    private void starRotate(ImageView imgBtn, final int tag) {

        if (info == null) return;
        if (!playerService.getIsPlaying()) return;
        if (tag == 1) {
            playerService.forWard();
        } else {
            playerService.backWard();
        }
        Animation animation = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.music_kj_kt_ani);

        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);

        if (animation != null) {
            // 设置控件开始执行动画
            imgBtn.startAnimation(animation);
        }
    }


    /**
     * Views of the track-list popup, rebuilt each time it opens.
     */
    MusicListAdapter adapter;
    ListView lv;
    TextView listNum;

    /**
     * Opens the track list from the bottom and dims the window to half alpha, which onDismiss
     * restores; a tap while it is already showing is ignored.
     */
    private void showMusicList() {

        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View inflate = layoutInflater.inflate(R.layout.pop_musiclist, null);
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
         popupWindow.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(inflate);
         setBackgroundAlpha(0.5f);

    }
    TextView popXhtx,popShop;
    /**
     * Fills the list popup with the store name, the loop-mode text from "xhMode" and the rows from
     * serAudioList, then scrolls to the row marked as playing, or to the last one if several are
     * marked.
     */
    private void setOnPopupViewClick(View inflate) {
        lv = inflate.findViewById(R.id.music_listLv);
        listNum = inflate.findViewById(R.id.listNum);

        popXhtx = inflate.findViewById(R.id.popXhtx);
         popShop=inflate.findViewById(R.id.popShop);

           popShop.setText(shopName.getText().toString());

        int xhMode = (int) SPUtils.get(MyApplication.getContext(),"xhMode",1);
        if (xhMode==1){
            popXhtx.setText("列表循环");
        }else {
            popXhtx.setText("单曲循环");
        }
        final List<MusicMode> list = serAudioList();
        listNum.setText("(" + list.size() + ")");
        adapter = new MusicListAdapter(this, list);
        lv.setAdapter(adapter);

        for (int i=0;i<list.size();i++){
            if (list.get(i).getIsPlay()==1){
                lv.setSelection(i);
            }
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the playing row does nothing. Any other row first stores its isCombines
                // flag, because getAudioDetailById reads that preference to choose its query.
                if (list.get(position).getIsPlay()!=1){
                    showToast("播放:"+list.get(position).getProductTitle());
                    UmenUtil.put(MyApplication.getContext(),"isCombins",list.get(position).getIsCombines());
                    if (list.get(position).getIsCombines()==0){
                        getAudioDetailById(list.get(position).getProductId());
                    }else{
                        // resId must be set before the call, since combined rows are looked up by
                        // resId rather than by the passed id.
                        resId=list.get(position).getResourceId();
                        getAudioDetailById(list.get(position).getResourceId());
                    }
                    popupWindow.dismiss();
                }
            }
        });
    }
    /**
     * Looks up the row locally and plays it through showUi(MusicMode). productId and "musicTag"
     * take the passed id even when it is a resource id. A null or empty result returns without
     * changing the current track.
     */
    private void getAudioDetailById(int id) {
        productId=id;
        SPUtils.put(MyApplication.getContext(),"musicTag",id);
        AudioDBDao dbDao=new AudioDBDao(this);
        dbDao.openDataBase();
        List<MusicMode> list = new ArrayList<>();
        int isCombin= (int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
        if (isCombin==0){list=dbDao.queryData(id);}else {
            list=dbDao.queryJdData(resId);
        }

        dbDao.closeDataBase();
        if (list==null||list.size()==0){
            return;
        }
        showUi(list.get(0));

    }
    /**
     * Shows and plays the row before tabId in the local table, disabling the button for one second
     * to absorb repeated taps; a null result leaves the current track in place.
     */
    private void lastAudio() {
            lastBtn.setEnabled(false);
            AudioDBDao dbDao=new AudioDBDao(this);
            dbDao.openDataBase();
            MusicMode audioInfo= dbDao.lastAudio(tabId);
            dbDao.closeDataBase();
            if (audioInfo!=null){
                showUi(audioInfo);
            }
            // A new Handler created on the main thread re-enables the button after 1000 ms,
            // whether or not a row was found.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastBtn.setEnabled(true);
                }
            },1000);
    }
    private void nextAudio() {
          // Same as lastAudio but uses the row after tabId; event "11" also calls it when loop
          // mode is 1.
          nextBtn.setEnabled(false);
           AudioDBDao dbDao=new AudioDBDao(this);
        dbDao.openDataBase();
        MusicMode audioInfo= dbDao.nextAudio(tabId);
         dbDao.closeDataBase();
        if (audioInfo!=null){
               showUi(audioInfo);
         }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextBtn.setEnabled(true);
            }
        },1000);

    }

    /**
     * Makes a local row current. It copies ids and share data into fields and writes them to
     * preferences for other screens. It moves tabId to this row so next and previous continue from
     * it, refreshes the UI and posts PLAY with a one-song queue. Unlike the other overloads it
     * does not touch the loop or timer icons or the seek listener.
     */
    private void showUi(MusicMode audioInfo) {
        saveMm=audioInfo;
        productId=audioInfo.getProductId();
        isCombin=audioInfo.getIsCombines();
        resId=audioInfo.getResourceId();

        shareUrl=audioInfo.getShareUrl();
        pshareUrl=audioInfo.getPshareUrl();
        wxShareUrl=audioInfo.getWxShareUrl();

        intro=audioInfo.getIntro();
        shareTitle=audioInfo.getProductTitle();
        if (type==1){
            imgUrl = audioInfo.getSharePhoto();
        }else {
            imgUrl = audioInfo.getMainPhoto();
        }
        downUrl=audioInfo.getAudioUrl();
        SPUtils.put(MyApplication.getContext(),"musicTag",productId);
        UmenUtil.put(MyApplication.getContext(),"playFrom",type);
        UmenUtil.put(MyApplication.getContext(),"palyId",productId);
        UmenUtil.put(MyApplication.getContext(),"isCombins",isCombin);
        UmenUtil.put(MyApplication.getContext(),"resouceId",resId);
        tabId=audioInfo.getId();
            // A combined row without a resource title keeps the previous title on screen.
            if (audioInfo.getIsCombines()==0){
                title.setText(audioInfo.getProductTitle());
                UmenUtil.put(MusicPlayActivity.this,"audioTitle",audioInfo.getProductTitle());
            }else {
                if (audioInfo.getResourceTitle()!=null) {
                    title.setText(audioInfo.getResourceTitle());
                    UmenUtil.put(MusicPlayActivity.this,"audioTitle",audioInfo.getResourceTitle());
                }
            }

            if (type == 1) {
                musicImg.setImageResource(R.drawable.music_mo);
            } else {
                Glide.with(MyApplication.getContext())
                        .load(audioInfo.getMainPhoto())
                        .error(R.drawable.audio_def)
                        .into(musicImg);
            }
            if (audioInfo.getDuration() != null) {
                audioDuration.setText(audioInfo.getDuration());
            }

        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"rrymusic");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        int idTmp = audioInfo.getProductId();
        String CACHE_FILES="";
        if (isCombin==1){
            idTmp=audioInfo.getResourceId();
         }
        // Same path rule as downUrl(), here taking resId straight from the row.
        CACHE_FILES=destDir.getAbsolutePath().concat("/").concat(idTmp+".mp3");
        if (Utils.isFile(CACHE_FILES)){
                downAudio.setImageResource(R.drawable.m_xz2);
                downAudio.setEnabled(false);
            }else{
                downAudio.setImageResource(R.drawable.m_xz1);
                downAudio.setEnabled(true);
            }

        getMp3Duration(audioInfo.getAudioUrl());

            List<Song> songlist = new ArrayList<>();
            songlist.add(getSong(audioInfo.getAudioUrl()));
            // Reuses the playEvent field; posting it hands the one-song queue to the service.
            playEvent.setAction(PlayEvent.Action.PLAY);
            playEvent.setQueue(songlist);
            EventBus.getDefault().post(playEvent);

            playBtn.setImageResource(R.drawable.m_zt_sel);
            UmenUtil.put(MusicPlayActivity.this,"palyId",audioInfo.getProductId());
            UmenUtil.put(MusicPlayActivity.this,"resouceId",audioInfo.getResourceId());
            UmenUtil.put(MusicPlayActivity.this,"imgUrl",audioInfo.getMainPhoto());
     }

    /**
     * Loads the local table and marks the current row with isPlay 1 and all others 0, matching
     * resId when the "isCombins" preference is 1 and productId otherwise. A null table becomes an
     * empty list, so the popup shows (0) instead of failing.
     */
    private List<MusicMode> serAudioList() {
        int isCombin= (int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
         AudioDBDao dbDao=new AudioDBDao(this);
        dbDao.openDataBase();
        List<MusicMode> list=dbDao.queryDataList();
         dbDao.closeDataBase();
        if (list==null){
            return  new ArrayList<>();
        }
         for (int i=0;i<list.size();i++){
             if (isCombin==0){
                 if (productId==list.get(i).getProductId()){
                     list.get(i).setIsPlay(1);
                 }else {
                     list.get(i).setIsPlay(0);
                 }
             }else {
                 if (resId==list.get(i).getResourceId()){
                     list.get(i).setIsPlay(1);
                 }else {
                     list.get(i).setIsPlay(0);
                 }
             }

         }
        return list;
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while a popup is up, 1 to restore it.
     */
    public  void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);

    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Opens the stop-timer popup from the bottom and dims the window like the track list; its own
     * dismiss listener restores full alpha. It is ignored while already showing.
     */
    private void showDs() {

        if (dsPopWindow != null && dsPopWindow.isShowing()) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View inflate = layoutInflater.inflate(R.layout.ds_item_layout, null);
        dsPopWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dsPopWindow.setBackgroundDrawable(new BitmapDrawable());
        dsPopWindow.setFocusable(true);
        dsPopWindow.setOutsideTouchable(true);
        dsPopWindow.setAnimationStyle(R.style.PopupWindow);
                dsPopWindow.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
         dsPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        setOnDsPopupViewClick(inflate);
        setBackgroundAlpha(0.5f);

    }
    /**
     * Timer popup state, rebuilt each time it opens.
     */
    private PopupWindow dsPopWindow;
    private ListView dsLv;
    private DsbfAdapter dsAdapter;
    /**
     * The adapter receives the stored closeTag so it can mark the chosen position. Picking 0 stops
     * QuitTimer; any other position stores its index as closeTag and its minutes as closeTime,
     * then starts QuitTimer with the row's stop time.
     */
    private void setOnDsPopupViewClick(View inflate) {
         dsLv = inflate.findViewById(R.id.ds_listLv);
        final ArrayList<DsMode> dlist = getDlsit();
        int closeTag = (int) UmenUtil.get(MyApplication.getContext(),"closeTag",0);
        dsAdapter = new DsbfAdapter(this, dlist,closeTag);
         dsLv.setAdapter(dsAdapter);
        dsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // closeTag is a list index, so getDlsit's order must stay fixed for doBusiness and
                // showUi to show the right state later.
                UmenUtil.put(MyApplication.getContext(),"closeTag",position);
                if (position==0){
                    dsBtn.setImageResource(R.drawable.m_ds_sel);
                    dsTimeStr.setVisibility(View.GONE);
                    // closeTime is left as it was; it is shown again only once closeTag is
                    // non-zero.
                    QuitTimer.getInstance().stop();
                }else {
                    dsBtn.setImageResource(R.drawable.m_ds_sel2);
                    dsTimeStr.setVisibility(View.VISIBLE);
                    dsTimeStr.setText(dlist.get(position).getTimeStr());
                    UmenUtil.put(MyApplication.getContext(),"closeTag",position);
                    UmenUtil.put(MyApplication.getContext(),"closeTime",dlist.get(position).getCloseTime());
                    QuitTimer.getInstance().start(dlist.get(position).getStopTime());
                    showToast("定时停止开启");
                }

                dsPopWindow.dismiss();
            }
        });
    }

    /**
     * Position 0 turns the timer off. The other rows pair a label with a duration in ms, a display
     * string and a minute count: 10 minutes is 1000*60*10 = 600,000 ms, and the last row's
     * 1000*60*60*90/60 is 5,400,000 ms, 90 minutes.
     */
    private ArrayList<DsMode> getDlsit() {
        ArrayList<DsMode> list=new ArrayList<>();
        list.add(new DsMode("不开启",0L));
        list.add(new DsMode("10分钟", 1000 * 60 * 10,"10",10));
        list.add(new DsMode("30分钟",1000 * 60 * 30,"30",30));
        list.add(new DsMode("45分钟",1000 * 60 * 45,"45",45));
        list.add(new DsMode("60分钟", 1000 * 60 * 60,"60",60));
        list.add(new DsMode("90分钟",1000 * 60 * 60 * 90 / 60,"90",90));
        return list;
    }

    @Subscribe
    public void onEventMainThread(String event) {
        switch (event) {
            case "2":
                if (playerService.getIsPlaying()) {
                    continuePlay();
                    playBtn.setImageResource(R.drawable.m_zt_sel);

                    handler.post(start);
                    isPlaying = true;
                    // The bar length becomes the real duration in ms, replacing the two-hour
                    // default.
                    seekBar.setMax(playerService.getMDuration());
                    audioDuration.setText(turnToTime(playerService.getMDuration()));

                }
                break;
            case "11":
                // Every saved position is deleted, not only the current track's.
                deleteRecord();
                 if (!NetUtils.isNetworkConnected(MyApplication.getContext())){
                  showToast("无网络连接，请检查网络");
                  }
                int xh=(int) SPUtils.get(MyApplication.getContext(),"xhMode",1);
                if (xh==1){
                    nextAudio();
                }else {
                    // When the "isCombins" preference is 1, getAudioDetailById queries by resId,
                    // so the current combined row is found again.
                    getAudioDetailById(productId);
                }
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }

                break;
            case "phone":
                 audioRecord();
                playBtn.setImageResource(R.drawable.m_bf_sel);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                // "phone" flips isStop while "audio" flips isPlaying, so the two leave clickPlay
                // in different states.
                isStop = !isStop;
                break;
            case "audio":
                audioRecord();
                playBtn.setImageResource(R.drawable.m_bf_sel);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isPlaying = !isPlaying;
                dsBtn.setImageResource(R.drawable.m_ds_sel);
                dsTimeStr.setVisibility(View.GONE);
                startService(new Intent(this, PlayerService.class));
                break;
        }
    }

    private void deleteRecord() {
        AudioSaveDBDao saveDBDao = new AudioSaveDBDao(this);
        saveDBDao.openDataBase();
        saveDBDao.deleteAllData();
        saveDBDao.closeDataBase();
     }

    /**
     * Toggles "xhMode" between 1 and 2 and swaps the icon, with a missing value read as 1. Mode 1
     * makes event "11" advance with nextAudio; mode 2 reloads the current item.
     */
    private void changeXh() {
        int xhMode = (int) SPUtils.get(MyApplication.getContext(), "xhMode",1);
        if (xhMode == 1) {
            showToast("当前为单曲循环");
            xhBtn.setImageResource(R.drawable.m_xh_sel2);
            SPUtils.put(MyApplication.getContext(),"xhMode",2);
        } else {
            showToast("当前为列表循环");
            xhBtn.setImageResource(R.drawable.m_xh_sel1);
            SPUtils.put(MyApplication.getContext(),"xhMode",1);

        }
    }
     @Override
    protected void onStart() {
        // Starts PlayerService each time the screen becomes visible; startService on an already
        // running service only delivers another start command.
        super.onStart();
        Intent serviceIntent = new Intent(this, PlayerService.class);
         startService(serviceIntent);
    }

    /**
     * Saves a play record from saveMm, only for logged-in users. The record type follows the
     * screen type: 1 maps to 0; 2, 4 and 6 map to 3 with the resource id when the "isCombins"
     * preference is 1, else to 1; 3 maps to 3 with the resource id; 5 maps to 5; any other type
     * leaves it unset.
     */
    private void savePlayRecord() {
         boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (!isLogin||saveMm==null){
            return;
        }
        // The session token is stored as the user id, with "1" when none is saved.
        String userId = (String) SPUtils.get(MyApplication.getContext(), "sessionToken", "1");
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);

        PlayRecordMode playRecordMode = new PlayRecordMode();
        playRecordMode.setUserId(userId);
        playRecordMode.setShopId(shopId);
        playRecordMode.setProductId(saveMm.getProductId());
        playRecordMode.setProductName(saveMm.getProductTitle());
        if (saveMm.getResourceTitle()!=null){
            playRecordMode.setResourceName(saveMm.getResourceTitle());
        }else {
            playRecordMode.setResourceName("");
        }
        int isCombin= (int) UmenUtil.get(MyApplication.getContext(),"isCombins",0);
        if (type==1){
            playRecordMode.setType(0);
        }else if (type==2){
            if (isCombin==1){
                playRecordMode.setType(3);
                playRecordMode.setResourceId(saveMm.getResourceId());
            }else {
                playRecordMode.setType(1);
            }

        }else if(type==3){
            playRecordMode.setType(3);
            playRecordMode.setResourceId(saveMm.getResourceId());
        }else if(type==4||type==6){
            if (isCombin==1){
                playRecordMode.setType(3);
                playRecordMode.setResourceId(saveMm.getResourceId());
            }else {
                playRecordMode.setType(1);
            }
        }else if (type==5){
            playRecordMode.setType(5);
        }
        playRecordMode.setMainPhoto(saveMm.getMainPhoto());

        // The date pattern keeps only month and day, with no year.
        playRecordMode.setPlayDate(new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis())));
        // Progress is stored as a whole percentage: 30000 of 120000 ms gives 0.25, so "25%". A
        // zero duration yields NaN or Infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        playRecordMode.setDuration((int)((playerService.getCurren()/(double)playerService.getMDuration())*100)+"%");

        PlayRecordUtils.saveData(playRecordMode); //保存播放记录

    }
}
