/*
 * Shows one content resource loaded by the intent's "id". It posts a details request, parses the
 * reply into a JdResource and a JdProuct, fills in the titles, author and tag chips, and builds a
 * two-page pager for the content and its ideas. It then starts the item's audio by posting
 * PlayEvent messages on EventBus. Playback views stay in step through a java.util.Timer that posts
 * once a second to a main-thread Handler, which reads position, duration and buffer percent from a
 * PlayerService object; string events on EventBus such as "phone" or "2" switch the play state,
 * which isPlay and isStop track together. After the details are shown, the audio play list is
 * fetched and saved through PlayUtils, and a bottom popup offers sharing, favouriting and a
 * poster, which check the "isLogin" flag in SPUtils.
 */
package com.bratetia.xjlisten.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ac_3.AudioPlayActivity;
import com.bratetia.xjlisten.adapter.DwmmAPter;
import com.bratetia.xjlisten.fragment.JDFragment;
import com.bratetia.xjlisten.fragment.JdIdeaFragment;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.JdProuct;
import com.bratetia.xjlisten.mode.JdResource;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.mode.ProductTagMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.utils.AudioRecordUtils;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.AutofitViewPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopupWindow.OnDismissListener so that closing the share popup restores the window
 * alpha that showMorePop lowered to 0.5.
 */
public class ColimnActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    private ImageView back;
    private LinearLayout btn1, btn2;
    private ImageView img1, img2;
    private TextView tx1, tx2;
    private AutofitViewPager pager;

    /**
     * Frame animation taken from audio_an's background. It is started whenever audio starts or
     * resumes and stopped on a user pause; jsonPlay restarts it if it is not running.
     */
    AnimationDrawable ani;
    /**
     * Stays false until showUi has attached the pager adapter, so changePager ignores tab taps
     * that come before the details have loaded.
     */
    boolean isChange = false;

    private ImageView playMp3;
    private FlexboxLayout flex;
    private LinearLayout hasTag;
    private TextView jdTitle, mp3Toatal, nowPlayTime;
    private LinearLayout isDt;

    private PopupWindow popupWindow;

    /**
     * Empty until the details reply is parsed in jsonData and showUi. At share time shareUrl gets
     * "&token=" plus the stored session token appended.
     */
    private String shareImg = "", shareUrl = "", shareIntro = "", shareTitle = "";
    private AVLoadingIndicatorView avi;
    LinearLayout scClick;
    ImageView scImg;
    /**
     * Callback for every ShareAction built in this screen; onStart shows the spinner and each end
     * state hides it again.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            avi.show();
            // The shop id defaults to -1 here (getAudioList defaults to 1). jdRes is set by the
            // time any share button exists, because the popup only opens after jdRes has loaded.
            int shopid = (int) SPUtils.get(ColimnActivity.this, "shopId", -1);
            NetUtils.shareT(ColimnActivity.this, shopid, jdRes.getProductId(), platform.toString(), 2);

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            avi.hide();
        }
    };
    /**
     * Views of the share popup, bound again each time showMorePop inflates a new popup. Their
     * clicks are routed to widgetClick.
     */
    LinearLayout wx1, wx2, qq1, wb1, toPoster;
    /**
     * Holds the pages handed to the pager adapter, with the content fragment at index 0 and the
     * ideas fragment at index 1, the same indexes changePager uses.
     */
    ArrayList<Fragment> flist = new ArrayList<>();
    private SeekBar seekBar;
    PlayerService playerService;
    int page = 2;
    private int xfCount = 0; //想法总数主要是修改tx2的数字

    private LinearLayout sendThink; //发表想法

    /**
     * isPlay becomes true once audio has been requested or reported ready. isStop (true means
     * playing, per clickPlayer) picks whether the next tap on playMp3 pauses or resumes.
     */
    boolean isPlay = false, isStop = true;
    private int fromWhere = 3;

    private NestedScrollView scrollView;
    private ImageView leftLine, rightLine;

    /*电文和唐诗*/
    private TextView jdZz, coliTitle; //电文和唐诗结尾是作者，前面是标题。
    /**
     * Both are null until the details reply parses; widgetClick checks jdRes before opening the
     * popup, poster or audio screens.
     */
    JdResource jdRes;
    JdProuct jdPro;
    Timer timer = null;
    TimerTask task = null;

    /**
     * Receives the timer's once-a-second ticks; built during field initialisation on the main
     * thread, so its messages run where views may be touched.
     */
    private final MyHandler mHandler = new MyHandler(this);
    int endTime = 180000;
    MediaPlayer player;
    PlayEvent playEvent;
    private ImageView audio_an;
    private ImageView audio_more;
    private JdResource res; //保存这个data

    Dialog scDialog;

    /**
     * The WeakReference keeps a queued message from holding the activity once it has been
     * destroyed.
     */
    private class MyHandler extends Handler {
        private WeakReference<Activity> mWeakReference;

        public MyHandler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the tick if the activity has been collected; otherwise the outer
            // setAudioStatus refreshes the progress views.
            Activity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            setAudioStatus();
        }
    }

    /**
     * 如果没有开启播放过音乐就不会有数据
     */
    private void setAudioStatus() {
        // Progress uses the same unit as getMDuration, which setPlayStatus and the "2" event set
        // as the seek bar's max.
        seekBar.setProgress(playerService.getCurren());
        nowPlayTime.setText(turnToTime(playerService.getCurren()));
        if (playerService.getIsPlaying()) {
            // Buffered position equals the buffer percent times the duration, e.g. 40% of 200000
            // gives a secondary progress of 80000.
            int second = (int) (((double) playerService.getMPercent() / 100) * playerService.getMDuration()); //缓冲的时间
            seekBar.setSecondaryProgress(second);
        }
    }


    /**
     * Cancels and nulls both, so a later startTimer builds new instances; it is called from
     * onDestroy to stop the ticks.
     */
    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * true selects the mbf icon, which the pause paths use; false selects mzt, which the playing
     * paths (setPlayStatus, event "2") show.
     */
    private void changePlayerStauts(boolean isStop) {
        //当前是停止状态，所以点击要开始播放
        if (isStop) {
            playMp3.setImageResource(R.drawable.mbf);
        } else {

            playMp3.setImageResource(R.drawable.mzt);
        }
    }

    /**
     * Wraps one audio URL as a Song; the PLAY events here always send a single-song queue built
     * with it.
     */
    private Song getSong(String path) {
        Song song = new Song();
        song.setPath(path);
        return song;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_colimn;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(final View view) {
        back = $(R.id.back);
        btn1 = $(R.id.btn1);
        btn2 = $(R.id.btn2);
        img1 = $(R.id.img1);
        img2 = $(R.id.img2);
        tx1 = $(R.id.tx1);
        tx2 = $(R.id.tx2);
        pager = $(R.id.pager);
        jdTitle = $(R.id.jdTitle);
        playMp3 = $(R.id.playMp3);
        flex = $(R.id.flexTag);
        hasTag = $(R.id.hasTag);
        avi = $(R.id.avi);
        sendThink = $(R.id.sendThink);
        mp3Toatal = $(R.id.mp3Toatal);
        nowPlayTime = $(R.id.nowPlayTime);
        seekBar = $(R.id.seekBar);
        isDt = $(R.id.isDt);

        scrollView = $(R.id.scroll);
        leftLine = $(R.id.lineleft);
        rightLine = $(R.id.lineright);

        jdZz = $(R.id.jdZz);

        coliTitle = $(R.id.coliTitle);

        audio_an = $(R.id.audio_an);
        audio_more = $(R.id.audio_more);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        playMp3.setOnClickListener(this);
        sendThink.setOnClickListener(this);
        audio_an.setOnClickListener(this);
        audio_more.setOnClickListener(this);


    }

    @Override
    public void doBusiness(Context mContext) {
        // Order matters: EventBus registration comes first so that no playback event is missed,
        // and onDestroy must unregister it.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        EventBus.getDefault().register(this);
        UmenUtil.put(MyApplication.getContext(), "isCombins", 1);
        // This PlayerService object is used here only to read playback state and to seek; it is
        // not started as a service in this class.
        playerService = new PlayerService();
        playEvent = new PlayEvent();

        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // The animation runs from the start, before any audio exists, as a loading cue on the
        // audio button.
        audio_an.setBackgroundResource(R.drawable.audio_anim);
        ani = (AnimationDrawable) audio_an.getBackground();
        ani.start();
        // A missing "id" extra is sent to the server as -1; fromWhere defaults to 3.
        int Id = getIntent().getIntExtra("id", -1);
        fromWhere = getIntent().getIntExtra("fromWhere", 3);
        // The timer starts before data arrives, so setAudioStatus already shows whatever the
        // player reports before this item loads.
        startTimer(); //准备好timer
        getDjData(Id); //请求数据获取Id
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread. Each branch tests one
     * fixed string, so only one can match.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        // Shows the paused icon, posts PAUSE and sets isStop to false, so the next tap on playMp3
        // takes the resume branch of clickPlayer.
        if (msg.equals("phone")) {
            playMp3.setImageResource(R.drawable.mbf);
            playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PAUSE);
            EventBus.getDefault().post(playEvent);
            isStop = false;

        }

        // Handled exactly like "phone".
        if (msg.equals("audio")) {
            playMp3.setImageResource(R.drawable.mbf);
            playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PAUSE);
            EventBus.getDefault().post(playEvent);
            isStop = false;
        }
        // An idea was posted elsewhere; bump the local count instead of reloading the details.
        if (msg.equals("刷新数据")) {
            xfCount++;
            tx2.setText(xfCount + "个想法");
        }
        // Audio is ready: set the seek bar range and total time from the player's duration, mark
        // it playing, then resume from any saved position.
        if (msg.equals("2")) {
            changePlayerStauts(false);
            seekBar.setMax(playerService.getMDuration());
            mp3Toatal.setText(turnToTime(playerService.getMDuration()));

            isPlay = true;
            continuePlay();
        }

        // Clears the saved resume point of the item PlayUtils marks as playing. It then replays
        // this screen's audio if its details have loaded, or otherwise pauses.
        if (msg.equals("11")) {
            PlayMode lastMode = PlayUtils.findIsPlay();
            if (lastMode != null) {
                AudioRecordUtils.deleteData(new AudioRecord(lastMode.getProductId(), lastMode.getResourceId()));
            }
            if (res != null){
                List<Song> list = new ArrayList<>();
                list.add(getSong(res.getAudioUrl()));
                playEvent.setAction(PlayEvent.Action.PLAY);
                playEvent.setQueue(list);
                EventBus.getDefault().post(playEvent);
            }else {
                playMp3.setImageResource(R.drawable.mbf);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isStop = !isStop;

            }
        }
    }

    private void continuePlay() {
        // Returns quietly when no item is marked as playing. If a record exists for that product
        // and resource, playback jumps to its saved time.
        PlayMode playMode = PlayUtils.findIsPlay();
        if (playMode == null) {
            return;
        }


        boolean isSave = AudioRecordUtils.isSave(new AudioRecord(playMode.getProductId(), playMode.getResourceId()));
        if (isSave) {

            AudioRecord audioRecord = AudioRecordUtils.findRecord(new AudioRecord(playMode.getProductId(), playMode.getResourceId()));
            if (audioRecord != null) {
                playerService.seekTo((int) audioRecord.getSaveTime());
            }
        }
    }


    /*=======================开始请求======================*/

    //获取音频列表
    private void getAudioList() {
        // categoryId from the intent wins over the loaded product id. jdRes must already be set,
        // which holds because showUi calls this last.
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
        int pId = getIntent().getIntExtra("categoryId", jdRes.getProductId());
        PostRequest request = OkGo.post("http://app.example//search/getAudioPlays" + Utils.appendURL(this)).tag(this);
        request.params("type", 3);
        request.params("shopId", shopId).params("productId", pId).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Only replies that StatusUtils accepts are parsed; other replies leave the stored
                // play list unchanged.
                if (StatusUtils.getIsStatus(s)) {
                    jsonPlay(s);
                }
            }
        });
    }


    private void jsonPlay(String s) {
        try {
            // Every field is read from "result". A missing key throws JSONException before
            // anything is saved (or before the ad, if only the ad part fails), and the exception
            // is only printed.
            JSONObject object = new JSONObject(s);
            String collTitle = object.getJSONObject("result").getString("name");
            int ad = object.getJSONObject("result").getInt("hasAdvertising");
            String instr = object.getJSONObject("result").getString("goodBooksInstr");
            String instrTitle = object.getJSONObject("result").getString("goodBooksInstrTitle");
            int goodBooksSymbol = object.getJSONObject("result").getInt("goodBooksSymbol");
            List<PlayMode> list = JSON.parseArray(object.getJSONObject("result").
                            getJSONArray("audioPlays").toString(),
                    PlayMode.class);

            // Stores the list with the ids, name, ad flag and intro fields, keyed by this item's
            // product and resource ids.
            PlayUtils.saveAudioList(list, jdRes.getProductId(), jdRes.getResourceId(),collTitle,ad,instr,instrTitle,goodBooksSymbol);
            // An "advertising" object is read and saved only when hasAdvertising is 1.
            if (ad == 1) {
                PopupMode advertising = JSON.parseObject(
                        object.getJSONObject("result").getJSONObject("advertising").
                                toString(), PopupMode.class);
                PlayUtils.saveAdvertising(advertising);

            }
            if (!ani.isRunning()) {
                ani.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取单个资源详情
    private void getDjData(int id) {
        // The reply goes to the activity's jsonData, which checks for status 1 itself.
        PostRequest request = OkGo.post("http://app.example/product/getResourceDetailsById" + Utils.appendURL(this)).tag(this);
        request.params("id", id).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }
        });
    }

    private String turnToTime(double total) {
        String duration; //分割时间
        // Converts milliseconds to "mm:ss" after rounding to whole seconds, e.g. 125600 gives
        // 125.6 s, which rounds to 126 and yields 2 min 6 s, so "02:06".
        double di = total / 1000;//毫秒除以1000就是秒 单位都是秒
        //必须四舍五入
        String rounding = new BigDecimal(di + "").setScale(0, BigDecimal.ROUND_HALF_UP).toString();
        int integer = Integer.parseInt(rounding);
        int min = integer / 60;
        int sec = integer % 60;
        // Minutes and seconds are padded to two digits. Minutes are not capped, so 6000000 ms
        // gives "100:00".
        if (min == 0) {
            duration = "00";
        } else {
            if (min < 10) {
                duration = "0" + min;
            } else {
                duration = min + "";
            }
        }

        if (sec == 0) {
            duration = duration + ":00";
        } else {
            if (sec < 10) {
                duration = duration + ":" + "0" + sec;
            } else {
                duration = duration + ":" + sec;
            }
        }
        return duration;
    }


    private void getData(int prouctId) {
        PostRequest request = OkGo.post("http://app.example/product/getWeekReadBookInfo" + Utils.appendURL(this)).tag(this);
        request.params("productId", prouctId).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        // One dispatcher for the views in the layout and for those in the share popup, all of
        // which register this activity as their listener.
        switch (v.getId()) {
            case R.id.playMp3: //大的播放器
                clickPlayer(false);
                break;
            case R.id.btn1:
                changePager(0);
                break;
            case R.id.btn2:
                changePager(1);
                break;
            case R.id.sendThink:
                // productResourceId is -1 until showUi sets it, so a tap before loading passes -1.
                startActivity(new Intent(this, ThinkSendActivity.class).putExtra("id", productResourceId));
                break;
            case R.id.back:
                // onResume sets isCompeletion to true; leaving through back (here or in onKeyDown)
                // sets it to false.
                UmenUtil.put(MyApplication.getContext(), "isCompeletion", false);
                finish();
                break;
            case R.id.wx1:
                popupWindow.dismiss();
                shareUrl(1);
                break;
            case R.id.wx2:
                popupWindow.dismiss();
                shareUrl(2);
                break;
            case R.id.qq1:
                popupWindow.dismiss();
                shareUrl(3);
                break;
            case R.id.wb1:
                popupWindow.dismiss();
                shareUrl(4);
                break;
            case R.id.scClick:
                popupWindow.dismiss();
                // Logged-in users toggle the favourite: the icon and jdPro's isColl flip at once,
                // then the add or delete request is sent without its reply being checked.
                boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
                if (isLogin) {
                    if (jdPro.getIsColl() == 1) {
                        scImg.setImageResource(R.drawable.scmore);
                        jdPro.setIsColl(0);
                        delCollProuct(jdRes);
                        showToast("取消收藏");
                    } else {
                        scImg.setImageResource(R.drawable.scmore_c);
                        jdPro.setIsColl(1);
                        collProuct(jdRes);
                        // Only adding a favourite shows the confirmation dialog; removing one
                        // shows a toast instead.
                        showScDialog();
                    }
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.toPoster: //海报
                // Poster, audio player and popup all need loaded details, so each returns while
                // jdRes is null.
                if (jdRes == null){
                    return;
                }
                getPosterUrl();
                break;
            case R.id.audio_an:
                if (jdRes == null){
                    return;
                }
                startActivity(AudioPlayActivity.class);
                // This screen finishes after opening the audio player, so back from there does not
                // return here.
                finish();
                break;
            case R.id.audio_more:
                if (jdRes == null){
                    return;
                }
                showMorePop();
                break;
        }
    }

    private void getPosterUrl() {
        // Blocks repeat taps while the request runs; onAfter turns clicks back on whether it
        // succeeded or failed.
        toPoster.setClickable(false);
        avi.show();
        popupWindow.dismiss();
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        // Users who are not logged in are sent to the login screen instead, and onRestart hides
        // the spinner once they come back.
        if (isLogin) {
            PostRequest request = OkGo.post("http://app.example/product/QRcode" + Utils.appendURL(this)).tag(this);
            request.params("productId", jdRes.getProductId())
                    .params("resourceId", jdRes.getResourceId())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // Only status 1 opens the poster screen; any reply still reaches
                            // onAfter.
                            if (StatusUtils.getStatus(s) == 1) {
                                jsonData(s);
                            }
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            super.onAfter(s, e);
                            avi.hide();
                            toPoster.setClickable(true);
                        }

                        // Inside this callback jsonData means this anonymous class's own method,
                        // not the activity's jsonData. It passes productQRcode to PosterActivity
                        // as "img".
                        private void jsonData(String s) {
                            try {
                                JSONObject object = new JSONObject(s);
                                String productUrl = object.getJSONObject("result").getString("productQRcode");
                                Intent intent = new Intent(ColimnActivity.this, PosterActivity.class);
                                intent.putExtra("img", productUrl);
                                startActivity(intent);
                                avi.hide();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            toPoster.setClickable(true);
                        }
                    });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /*=================更多功能===============*/

    /*显示分享出来的popupWindow*/
    private void showMorePop() {
        // A second tap while the popup is showing is ignored. Otherwise a fresh popup and view
        // tree are inflated each time.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//创建实例
        //需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击外边可消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);

        //设置popup位置
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        //设置popup消失事件
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(contentView);
        // Dims the activity while the popup is up; onDismiss restores alpha 1.
        setBackgroundAlpha(0.5f);
    }

    /**
     * Rebinds the popup fields to the newly inflated views. jdPro is non-null here because
     * showMorePop is only reached after jdRes is set, and jsonData sets jdPro right after it.
     */
    private void setOnPopupViewClick(View contentView) {
        wx1 = (LinearLayout) contentView.findViewById(R.id.wx1);
        wx2 = (LinearLayout) contentView.findViewById(R.id.wx2);
        qq1 = (LinearLayout) contentView.findViewById(R.id.qq1);
        wb1 = (LinearLayout) contentView.findViewById(R.id.wb1);
        scClick = (LinearLayout) contentView.findViewById(R.id.scClick);
        scImg = (ImageView) contentView.findViewById(R.id.scImg);
        toPoster = (LinearLayout) contentView.findViewById(R.id.toPoster);
        // Sets the favourite icon to match the current isColl value, 1 meaning already favourited.
        if (jdPro.getIsColl() == 1) {
            scImg.setImageResource(R.drawable.scmore_c);
        } else {
            scImg.setImageResource(R.drawable.scmore);
        }
        wx1.setOnClickListener(this);
        wx2.setOnClickListener(this);
        qq1.setOnClickListener(this);
        wb1.setOnClickListener(this);
        scClick.setOnClickListener(this);
        toPoster.setOnClickListener(this);
    }

    /*================分享弹窗=================*/
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, from 0 (clear) to 1 (opaque); this class
        // uses 0.5 and 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void toShare() {
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (!isLogin) { //没登录不允许分享
            return;
        }
        String token = (String) SPUtils.get(MyApplication.getContext(), "sessionToken", "");
        UMWeb web = new UMWeb(shareUrl + "&token=" + token);
        web.setTitle(shareTitle);
        web.setDescription(shareIntro);
        web.setThumb(new UMImage(this, shareImg));
        new ShareAction(this).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

    //分享具体的
    private void shareUrl(int platform) {
        // Returns while details are missing. Users who are not logged in are sent to login, since
        // sharing requires a session token.
        if (jdPro == null){
            return;
        }
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (!isLogin) { //没登录不允许分享
            startAcAndEnd(LoginActivity.class);
            return;
        }
        String token = (String) SPUtils.get(MyApplication.getContext(), "sessionToken", "");
        UMWeb web = new UMWeb(shareUrl + "&token=" + token);
        web.setTitle(shareTitle);
        web.setDescription(shareIntro);
        web.setThumb(new UMImage(this, shareImg));
        // 1 selects WEIXIN_CIRCLE, 2 WEIXIN, 3 QQ, and any other value SINA; these match the wx1,
        // wx2, qq1 and wb1 buttons.
        if (platform == 1) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(umShareListener).share();
        } else if (platform == 2) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(umShareListener).share();
        } else if (platform == 3) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(umShareListener).share();
        } else {
            new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(web).setCallback(umShareListener).share();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result to UMShareAPI lets the share SDK finish share flows that return
        // through an activity result.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 0 highlights the reading tab and shows page 0; any other value highlights the ideas tab and
     * shows page 1. It does nothing until isChange is set.
     */
    private void changePager(int cur) {
        if (!isChange)
            return;
        if (cur == 0) {
            img1.setImageResource(R.drawable.readd);
            tx1.setTextColor(getResources().getColor(R.color.mainColor));
            img2.setImageResource(R.drawable.xiangfa2);
            tx2.setTextColor(getResources().getColor(R.color.txt_black));
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.GONE);
            pager.setCurrentItem(0);
        } else {
            img1.setImageResource(R.drawable.readd2);
            tx1.setTextColor(getResources().getColor(R.color.txt_black));
            img2.setImageResource(R.drawable.xiangfa);
            tx2.setTextColor(getResources().getColor(R.color.mainColor));
            leftLine.setVisibility(View.GONE);
            rightLine.setVisibility(View.VISIBLE);
            pager.setCurrentItem(1);
        }
    }

    private void jsonData(String s) {
        // Used for both the details request and the poster request's callers. Only status 1 is
        // parsed, and any missing key aborts with the exception printed, so the UI stays unfilled.
        if (StatusUtils.getStatus(s) == 1) {
            try {
                JSONObject object = new JSONObject(s);
                JdResource model = GsonUtils.parseJsonWithGson(object.getJSONObject("result")
                        .getJSONObject("productResource").toString(), JdResource.class);
                // jdRes is assigned before the later fields are read, so a failure further on can
                // leave jdRes set while showUi never runs.
                jdRes = model;
                JdProuct proModel = GsonUtils.parseJsonWithGson(object.getJSONObject("result")
                        .getJSONObject("product").toString(), JdProuct.class);
                jdPro = proModel;
                //电文和唐诗有标签
                JSONArray tagArr = object.getJSONObject("result").getJSONArray("tags");
                // Gson needs a TypeToken to read a generic ArrayList of ProductTagMode.
                Type listType = new TypeToken<ArrayList<ProductTagMode>>() {
                }.getType();
                ArrayList<ProductTagMode> list = new Gson().fromJson(tagArr.toString(), listType);
                shareUrl = object.getJSONObject("result").getString("wxShareUrl");
                // The ideas array goes to JdIdeaFragment as raw JSON text, to be parsed there.
                String idea = object.getJSONObject("result").getJSONArray("thinks").toString();
                String dtUrl = object.getJSONObject("result").getString("answerAwardUrl");
                showUi(model, proModel, list, idea, dtUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showUi(final JdResource model, JdProuct proModel, final ArrayList<ProductTagMode> list, String idea, final String dtUrl) {
        avi.hide();

        // These fields feed sendThink, the share actions and the popup; they must be set before
        // the user can open any of them.
        productResourceId = model.getResourceId();
        shareTitle = model.getTitle();
        shareImg = proModel.getMainPhoto();

        shareIntro = proModel.getProductInstr();

        // The resource title is used when present; otherwise both title views fall back to the
        // product title.
        if (model.getTitle() != null) {
            coliTitle.setText(model.getTitle());
            jdTitle.setText(model.getTitle());
        } else {
            coliTitle.setText(proModel.getProductTitle());
            jdTitle.setText(proModel.getProductTitle());
        }
        /*
         *刷新展示数据
         * */
        tx2.setText(model.getThinkNum() + "个想法");
        // Seeds the counter that the "刷新数据" event increments.
        xfCount = model.getThinkNum();

        // res carries only the audio URL. Both clickPlayer variants and event "11" read it, and
        // they treat null as "not loaded".
        res = new JdResource();
        res.setAudioUrl(model.getAudioUrl()); //记住音频
        /*电文和唐诗的作者*/


        if (model.getAuthor() != null) {
            jdZz.setText(model.getAuthor());
        }


        JDFragment reFrag = new JDFragment();
        reFrag = JDFragment.newInstance(
                model.getContent(),
                model.getPreparation(),
                model.getAnchor(),
                model.getAnchorIntro(),
                model.getAuthor(),
                model.getAuthorIntro(),
                model.getEditor()
        );

        JdIdeaFragment ideaFrag = new JdIdeaFragment();
        ideaFrag = JdIdeaFragment.newInstance(idea, model.getResourceId());
        // The pages are appended in the order that changePager's indexes 0 and 1 expect.
        flist.add(reFrag);
        flist.add(ideaFrag);

        DwmmAPter adapter = new DwmmAPter(getSupportFragmentManager(), flist);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the tab highlights the same way a tab tap does.
                changePager(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //如果有答题入口就显示
        if (proModel.getIsAward() == 1) {
            isDt.setVisibility(View.VISIBLE);
            isDt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ColimnActivity.this,PlayerService.class);
                    stopService(intent);
                    Intent toDt = new Intent(ColimnActivity.this, DtH5Activity.class);
                    toDt.putExtra("url", dtUrl);
                    toDt.putExtra("answerBatchId",jdPro.getAnswerBatchId());
                    toDt.putExtra("productId", model.getProductId());
                    startActivity(toDt);
                }
            });
        } else {
            isDt.setVisibility(View.GONE);
        }

        /*seekBar操作*/
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts, so dragging does not issue a seek for every
                // step.
                playerService.seekTo(seekBar.getProgress());
            }
        });

        // Playback starts automatically. isChange is enabled right after, once the adapter is
        // attached.
        clickPlayer(model); //直接播放
        isChange = true;
        // An empty tag list hides the tag row. Otherwise each tag is inflated as a chip that opens
        // TagListActivity with that tag's name and id.
        if (list.size() == 0) {
            hasTag.setVisibility(View.GONE);
        } else {
            hasTag.setVisibility(View.VISIBLE);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding are raw pixel values, not dp.
            params.setMargins(15, 15, 15, 15);
            for (int i = 0; i < list.size(); i++) {
                TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_layout, null);
                tv.setText(list.get(i).getName());
                tv.setPadding(35, 20, 35, 20);
                flex.addView(tv, i, params);
                // A final copy of the index lets each click listener read its own tag.
                final int finalI = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到标签列表页面
                        Intent intent = new Intent(ColimnActivity.this, TagListActivity.class);
                        intent.putExtra("title", list.get(finalI).getName());
                        intent.putExtra("id", list.get(finalI).getId());
                        startActivity(intent);
                    }
                });

            }
        }
        // Runs last because getAudioList reads jdRes and jsonPlay saves against jdRes's ids.
        getAudioList();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and stops the tick timer and the favourite-dialog countdown,
        // so no callback reaches a destroyed activity.
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        EventBus.getDefault().unregister(this);
        closeTimer();
        countDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set to true while this screen is in the foreground; the back paths reset it to false.
        UmenUtil.put(MyApplication.getContext(), "isCompeletion", true);
        MobclickAgent.onResume(this);

    }

    //开启定时器用来更新UI
    private void startTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are thrown away and
        // rebuilt each time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
        }
        if (timer != null && task != null) {
            // First tick at once, then every 1000 ms. The task runs on the timer's own thread, so
            // it only sends a message to mHandler.
            timer.schedule(task, 0, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that the isCompeletion flag is cleared before finishing, like
        // the back button in the layout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UmenUtil.put(MyApplication.getContext(), "isCompeletion", false);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void clickPlayer(JdResource model) { //直接播放
        // If the service is already playing this product and resource, only the views are synced.
        // Otherwise a one-song PLAY is posted and PlayUtils records this item as the current one.
        if (playerService.getIsPlaying()&& PlayUtils.isThisPlay(model.getProductId(),model.getResourceId())){ //是否在播放，有的话再看是否这首
            setPlayStatus();
        }else {
            List<Song> list = new ArrayList<>();
            list.add(getSong(res.getAudioUrl()));
            playEvent.setAction(PlayEvent.Action.PLAY);
            playEvent.setQueue(list);
            EventBus.getDefault().post(playEvent);
            PlayUtils.setAudioPlay(model.getProductId(), model.getResourceId());
            PlayUtils.setThisPlay(model.getProductId(), model.getResourceId());
            isPlay = true;
            ani.start();
        }
    }

    private void setPlayStatus() {
        // Puts the views into the playing state and sizes the seek bar to the player's duration.
        isPlay = true;
        playMp3.setImageResource(R.drawable.mzt);
        seekBar.setMax(playerService.getMDuration());
        mp3Toatal.setText(turnToTime(playerService.getMDuration()));

    }

    private void clickPlayer(boolean isClick) {
        // Needs the audio URL saved in res by showUi; taps before loading, or on items without
        // audio, do nothing.
        if (res == null) {
            return;
        }
        if (res.getAudioUrl() == null) {
            return;
        }

        if (isPlay) {
            // Trace from the auto-play in showUi: isPlay is true and isStop is true, so the first
            // tap pauses and sets isStop to false. The next tap takes the else branch, posts
            // PREVIOES and sets isStop back to true.
            if (isStop) { //isStop==true表示当前是播放状态，点击要停止
                // A pause is only sent while the service reports playing; otherwise the tap
                // changes nothing.
                if (playerService.getIsPlaying()) {
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                    changePlayerStauts(isStop);
                    isStop = !isStop;
                    ani.stop();
                }
            } else {
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PREVIOES);
                EventBus.getDefault().post(playEvent);

                changePlayerStauts(isStop);
                isStop = !isStop;
                ani.start();
            }
        } else {
            // Reached only when nothing has been requested yet: posts PLAY, shows the playing icon
            // and sets isPlay to true.
            List<Song> list = new ArrayList<>();
            list.add(getSong(res.getAudioUrl()));
            playEvent.setAction(PlayEvent.Action.PLAY);
            playEvent.setQueue(list);
            EventBus.getDefault().post(playEvent);
            changePlayerStauts(isPlay);
            isPlay = !isPlay;
            ani.start();
        }
        // Every tap that gets past the guards saves the current position and duration through
        // PlayUtils.
        PlayUtils.savePlayRecor(playerService.getCurren(), playerService.getMDuration());
    }

    private void collProuct(JdResource model) {
        // Adds the favourite on the server with type 3, product id, resource id and isCombines 1;
        // the reply is not checked.
        PostRequest request = OkGo.post("http://app.example/user/addCollectionItem" + Utils.appendURL(this)).tag(this);
        request.params("type", 3).params("resId", model.getProductId()).params("resourceId", model.getResourceId())
                .params("isCombines", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });
    }

    private void delCollProuct(JdResource model) {
        // Removes the favourite on the server with the same parameters as collProuct; the reply is
        // not checked.
        PostRequest request = OkGo.post("http://app.example/user/deleteCollectionItem2" + Utils.appendURL(this)).tag(this);
        request.params("type", 3).params("resId", model.getProductId()).params("resourceId", model.getResourceId())
                .params("isCombines", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });
    }

    /**
     * Stays -1 until showUi copies the resource id here; it is sent as the "id" extra to
     * ThinkSendActivity.
     */
    private int productResourceId = -1;
    /**
     * Runs for 1000 ms with 10 ms ticks and does no work on a tick; when it finishes it closes the
     * favourite dialog, so the dialog stays up for about one second.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            scDialog.dismiss();
        }
    };

    private void showScDialog() {
        // A new Dialog is built on each favourite, centered in the window, and the countdown is
        // started to dismiss it.
        scDialog = new Dialog(this, R.style.CustomDialog);
        //设置它的ContentView
        scDialog.setContentView(R.layout.dialog_sc);
        Window dialogWindow = scDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER); // 新位置
        dialogWindow.setAttributes(p);
        scDialog.show();
        countDownTimer.start();
    }

    @Override
    public void onDismiss() { //弹窗消失
        // Undoes the 0.5 dimming from showMorePop whenever the popup closes, whether by a button
        // or by a tap outside.
        setBackgroundAlpha(1f);
    }

    @Override
    protected void onRestart() {
        // Hides any spinner still showing when the user returns from another screen, such as login
        // opened from getPosterUrl.
        super.onRestart();
        avi.hide();
    }

    @Override
    protected void onPause() {
        // Paired with MobclickAgent.onResume in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
