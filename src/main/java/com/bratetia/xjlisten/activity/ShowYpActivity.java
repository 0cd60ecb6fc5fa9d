/*
 * Shows one audio product's detail page and controls its playback through PlayerService.
 * doBusiness starts and registers everything, then checks the network type to decide whether to
 * fetch the product. A successful fetch goes getYpData → jsonYpData → showUi, which fills the
 * views, starts playback when nothing is playing and replaces the locally stored playlist via
 * getAudioList. Play, pause and resume are not called on the service directly; they are posted as
 * PlayEvent objects on EventBus. Playback state comes back through the "com.xjlisten.mymusic"
 * broadcast and String events, while updatesb polls the service once a second to move the seek
 * bar. Most handlers depend on bd, which stays null until a product response parses, and on the
 * isPlay/isPlayer flags.
 */
package com.bratetia.xjlisten.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.down.DBController;
import com.bratetia.xjlisten.down.MyBusinessInfLocal;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.BookDetail;
import com.bratetia.xjlisten.mode.MainSendEvent;
import com.bratetia.xjlisten.mode.MusicMode;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.mode.ProductTagMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.utils.AudioDBDao;
import com.bratetia.xjlisten.utils.AudioRecordUtils;
import com.bratetia.xjlisten.utils.AudioSaveDBDao;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayRecordUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.CDView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowYpActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    private ImageView backward;
    private ImageView forward;
    private ImageView back;
    private ImageView cdPlay;
    private TextView ypXh;
    private TextView txXh;
    private TextView ypTw;
    private TextView ypPl;
    private TextView title;
    private LinearLayout ypCom;
    private LinearLayout ypQue;
    private ImageView ypXhImg;
    private ImageView ypSc;
    private LinearLayout xhClick;
    private X5WebView wb;
    private CDView cdview;
    private LinearLayout isDt;
    private LinearLayout toSp;
    private LinearLayout toWz;
    private SeekBar seekBar;
    private TextView mp3Total;
    private TextView nowPlayTime;
    /**
     * Assigned only in showUi, so playMusic and cdPlayMusic, which start and stop it, rely on
     * showUi having run before them.
     */
    AnimationDrawable ani;
    private ImageView shareYp;
    private ImageView downYp;
    private LinearLayout llVip;
    private LinearLayout toPayVip;
    private TextView vipIncod;
    /**
     * Cached from preferences in doBusiness; the scClick, isDt, poster, share and play-record
     * paths re-read the preference instead, so they see a login made after this screen opened.
     */
    private boolean isLogin = false;
    /**
     * Current product detail. It stays null until jsonYpData parses a response, and continuePlay
     * replaces it with the next product; the click handlers return early while it is null.
     */
    private BookDetail bd;
    private RelativeLayout dyLog;
    private TextView dyClick;
    private TextView dyShopName;
    private CircleImageView dyImg;
    private AVLoadingIndicatorView avi;
    private ImageView audio_an, audio_more;
    /**
     * Share callback passed to each ShareAction in shareUrl; the loading spinner shown in onStart
     * is hidden again by the result, error and cancel callbacks.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Falls back to -1 when no shop id has been stored, unlike the other shopId reads in
            // this class, which default to 1 or 0.
            int shopId = (int) SPUtils.get(ShowYpActivity.this, "shopId", -1);
            // Reports the share attempt with shop, product, the platform's enum name and the value
            // 2 before the share finishes, so it is sent even if the user later cancels.
            NetUtils.shareT(ShowYpActivity.this, shopId, bd.getProductId(), share_media.toString(), 2);
            avi.show();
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
    MediaPlayer player;
    private int productID;
    /**
     * Becomes true in playMusic or when the broadcast reports playback; while it is false,
     * cdPlayMusic treats a tap as the first start and calls playMusic.
     */
    private boolean isPlay = false;
    Handler handler = new Handler();
    /**
     * Whether this screen currently shows playback as running; the pause paths set it to false and
     * the play and resume paths set it to true, and cdPlayMusic branches on it.
     */
    private boolean isPlayer = false;
    /**
     * Read for playback state (getIsPlaying, getCurren, getMDuration, getMPercent) and called for
     * seekTo, backWard and forWard; play and pause commands go through EventBus instead.
     */
    private PlayerService playerService;
    /**
     * Posting this runnable starts the one-second updatesb loop; the broadcast receiver and
     * playMusic post it once playback begins.
     */
    Runnable start = new Runnable() {//seekbar
        @Override
        public void run() {
            handler.post(updatesb);
        }
    };
    int i = 0;
    LinearLayout wx1, wx2, qq1, wb1, scClick;
    ImageView scImg;
    LinearLayout toPoster;
    boolean vipTag = true;
    /**
     * Re-posts itself every 1000 ms until onDestroy removes it. Position and elapsed text are set
     * on every tick, but max, buffered progress and total time only while the service reports
     * playing. For example, getMPercent 40 with a 300000 ms duration gives a secondary progress of
     * 0.40 × 300000 = 120000.
     */
    Runnable updatesb = new Runnable() {//seekbar
        @Override
        public void run() {
            seekBar.setProgress(playerService.getCurren());
            handler.postDelayed(updatesb, 1000);
            nowPlayTime.setText(turnToTime(playerService.getCurren()));
            if (playerService.getIsPlaying()) {
                seekBar.setSecondaryProgress((int) ((double) playerService.getMPercent() / 100 * playerService.getMDuration()));
                seekBar.setMax(playerService.getMDuration());
                mp3Total.setText(turnToTime(playerService.getMDuration()));
            }

        }
    };
    /**
     * Created anew by each showMorePop call; the share, poster and collect cases dismiss it, and
     * they can only be clicked while it exists.
     */
    private PopupWindow popupWindow;
    private DBController dbController;
    private LinearLayout tagLayout;
    private FlexboxLayout flex;
    /**
     * Filter values taken from the launching intent, stored in preferences in doBusiness and sent
     * unchanged with the getAudioList request.
     */
    private String params = "";
    private String label = "";
    PlayEvent playEvent;

    @Override
    public int bindLayout() {
        return R.layout.activity_yp;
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
        back = $(R.id.back);
        toSp = $(R.id.toSp);
        toWz = $(R.id.toWz);
        title = $(R.id.ypTitle);
        ypPl = $(R.id.ypPl);
        ypTw = $(R.id.ypTw);
        ypXh = $(R.id.ypXh);
        cdview = $(R.id.cdView);
        wb = $(R.id.ypweb);
        cdPlay = $(R.id.cdPlay);
        ypXhImg = $(R.id.yXhimg);
        ypSc = $(R.id.ypSc);
        xhClick = $(R.id.xhClick);
        ypCom = $(R.id.ypCom);
        ypQue = $(R.id.ypQue);
        seekBar = $(R.id.seekBar);
        mp3Total = $(R.id.mp3Toatal);
        nowPlayTime = $(R.id.nowPlayTime);
        shareYp = $(R.id.shareYp);
        forward = $(R.id.forward);
        backward = $(R.id.backward);
        downYp = $(R.id.downYp);
        llVip = $(R.id.llVip);
        toPayVip = $(R.id.toPayVip);
        txXh = $(R.id.txXh);
        //显示订阅弹窗
        dyLog = $(R.id.dyLog);
        dyClick = $(R.id.dyClick);
        dyShopName = $(R.id.dyShopName);
        dyImg = $(R.id.dyImg);
        vipIncod = $(R.id.vipIncod);
        avi = $(R.id.avi);
        isDt = $(R.id.isDt);
        flex = $(R.id.flexTag);
        tagLayout = $(R.id.tagLayout);
        audio_an = $(R.id.audio_an);
        audio_more = $(R.id.audio_more);
    }

    @Override
    public void setListener() {
        toSp.setOnClickListener(this);
        toWz.setOnClickListener(this);
        back.setOnClickListener(this);
        cdPlay.setOnClickListener(this);
        shareYp.setOnClickListener(this);
        forward.setOnClickListener(this);
        backward.setOnClickListener(this);
        downYp.setOnClickListener(this);
        llVip.setOnClickListener(this);
        isDt.setOnClickListener(this);
        audio_an.setOnClickListener(this);
        audio_more.setOnClickListener(this);
    }

    /**
     * Resource type, default 2, overwritten from the intent's "type" extra. It is sent to the
     * playlist request, stored as musicType and passed on in MainSendEvent and to
     * MusicPlayActivity.
     */
    int type = 2;

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Registration is needed for the String events handled in onEventMainThread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        UmenUtil.put(MyApplication.getContext(), "isCombins", 0);
        type = getIntent().getIntExtra("type", 2);
        seekBar.setMax(1000000000);
        // The service is started before the receiver is registered, so state broadcasts that
        // follow its start can reach this screen.
        serIntent = new Intent(ShowYpActivity.this, PlayerService.class);
        startService(serIntent);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xjlisten.mymusic");
        registerReceiver(broadcastReceiver, filter);
        playerService = new PlayerService();
        // The play button stays disabled while nothing is playing; it is re-enabled by the "2",
        // "phone" and "audio" events.
        if (!playerService.getIsPlaying()) {
            cdPlay.setEnabled(false);
        }
        //判断是否登录
        isLogin = (boolean) SPUtils.get(ShowYpActivity.this, "isLogin", false);
        //判断是否是移动网络
        if (NetUtils.getAPNType(ShowYpActivity.this) == 1) {
            getYpData();
        } else if (NetUtils.getAPNType(ShowYpActivity.this) == 0) {
            showToast("无网络连接，请检查网络");
        } else {
            showNetDialog();
        }

        // Only the release of a drag seeks the player, so dragging does not issue a seek for every
        // progress change. The progress is in milliseconds because the max is set to getMDuration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerService.seekTo(seekBar.getProgress());
            }
        });
        // Stored in preferences here and also kept in fields for getAudioList.
        params = getIntent().getStringExtra("params");
        label = getIntent().getStringExtra("label");
        SPUtils.put(MyApplication.getContext(), "params", params);
        SPUtils.put(MyApplication.getContext(), "label", label);
        productID = getIntent().getIntExtra("id", -1);
        // Reads the previously opened product before overwriting musicTag, so the comparison below
        // can tell whether the same product has been reopened.
        int id = (int) SPUtils.get(ShowYpActivity.this, "musicTag", -1);
        SPUtils.put(ShowYpActivity.this, "musicTag", productID);
        int musicType = (int) SPUtils.get(this, "musicType", type);
        SPUtils.put(ShowYpActivity.this, "musicType", type);
        // Same product: if it is playing, keep playing and only restore the bar's max and total
        // time. A different product that is currently playing is paused with a PAUSE event, and
        // showUi later starts the new one.
        if (id == productID) {
            if (playerService.getIsPlaying()) {
                seekBar.setMax(playerService.getMDuration());
                mp3Total.setText(turnToTime(playerService.getMDuration()));
            }
        } else {
            if (playerService.getIsPlaying()) {
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isPlayer = false;
            }
        }
    }

    /**
     * Fetches the product by id with resType 2 and the stored shop id (default 1), bypassing the
     * cache. Only success is handled; on error the screen stays without bd.
     */
    private void getYpData() {
        productID = getIntent().getIntExtra("id", -1);
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
        PostRequest request1 = OkGo.post("http://server.example//product/getProductById" + Utils.appendURL(this)).tag(this).params("productId", productID).params("resType", 2).params("shopId", shopId).cacheMode(CacheMode.NO_CACHE);
        request1.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonYpData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Only the isPlay extra drives this receiver. When it is true, the disc rotates, the icon
     * switches to playing, the flags are set and the progress loop starts, so later play-button
     * taps take the pause/resume path.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            int location = intent.getIntExtra("tag", 1);
            isPlay = intent.getBooleanExtra("isPlay", false);
            int currTime = intent.getIntExtra("curren", 0);
            if (isPlay) {
                cdview.startRotation();
                cdPlay.setImageResource(R.drawable.yp_bf_style);
                isPlayer = true;
                handler.post(start);

            }
        }
    };

    /**
     * Converts milliseconds to "MM:SS", rounding half up to whole seconds. For example, 125400 ms
     * → 125.4 s → 125 → "02:05". Rounding can carry into the minute: 59500 ms → 60 s → "01:00".
     * Minutes are not capped, so 6000000 ms shows as "100:00".
     */
    private String turnToTime(double duration) {
        double d = duration / 1000;
        String num = "" + d;
        BigDecimal bd = new BigDecimal(num);
        //转换为分
        int min = Integer.parseInt(bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString()) / 60;
        int seco = Integer.parseInt(bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString()) % 60;
        String sCount = "";
        String mCount = "";
        if (seco == 0) {
            sCount = "00";
        } else if (seco < 10) {
            sCount = "0" + seco;
        } else {
            sCount = seco + "";
        }
        if (min == 0) {
            mCount = "00";
        } else if (min < 10) {
            mCount = "0" + min;
        } else {
            mCount = min + "";
        }
        return mCount + ":" + sCount;
    }

    /**
     * Renders bd and its tag list and installs fresh listeners on each call; jsonYpData and
     * continuePlay both call it. It also starts playback when the service is idle and requests the
     * playlist.
     */
    private void showUi(final BookDetail bd, final ArrayList<ProductTagMode> plist) {
        if (bd.getShopName() != null) {
            UmenUtil.put(MyApplication.getContext(), "audioShop", bd.getShopName());
        }

        audio_an.setBackgroundResource(R.drawable.audio_anim);
        ani = (AnimationDrawable) audio_an.getBackground();
        ani.start();
        // Adopts the product id from the response, so after continuePlay the next product's id is
        // used by later requests, events and the local file lookup.
        productID = bd.getProductId();
        getMp3Duration(bd.getResUrl());
        ypXh.setText(bd.getSupportNum() + "");
        ypTw.setText(bd.getQuestionNum() + "");
        ypPl.setText(bd.getCommentNum() + "");
        title.setText(bd.getProductTitle());

        Glide.with(MyApplication.getContext())
                .load(bd.getMainPhoto())
                .error(R.drawable.ypmr)
                .into(cdview);
        //加载WebView设置支持javascript
        wb.loadDataWithBaseURL(null, bd.getProductDesc(), "text/html", "utf-8", null);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setBlockNetworkImage(false);
        //给webview加载事件
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                //自适应屏幕
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                wb.measure(w, h);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                return true;
            }
        });
        // A file at rrymusic/<productId>.mp3 means the audio has already been downloaded, so the
        // download button is greyed and disabled; downMp3 and playMusic use the same path.
        File oFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "rrymusic");
        if (!oFile.exists()) {
            oFile.mkdirs();// 创建文件夹
        }
        String file = oFile.getAbsolutePath().concat("/").concat(bd.getProductId() + ".mp3");
        if (Utils.isFile(file)) {
            downYp.setImageResource(R.drawable.gasds);
            downYp.setEnabled(false);
        } else {
            downYp.setImageResource(R.drawable.yp2);
            downYp.setEnabled(true);
        }
        if (bd.getIsColl() == 1) {
            ypSc.setImageResource(R.drawable.sc1);
        } else {
            ypSc.setImageResource(R.drawable.sc);
        }
        if (bd.getIsSupport() == 1) {
            ypXhImg.setImageResource(R.drawable.xf2);
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            ypXh.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            ypXhImg.setImageResource(R.drawable.xf1);
            ypXh.setTextColor(getResources().getColor(R.color.txt_gray6));
        }
        // Updates the count and bd locally first, then sends changeSupport (1 to add, 2 to
        // remove). For example, count 10 and not yet liked → shows 11, isSupport becomes 1 and
        // type 1 is sent. When not logged in, it only opens LoginActivity.
        xhClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    //查看是否点赞
                    if (bd.getIsSupport() == 1) {
                        ypXhImg.setImageResource(R.drawable.xf1);
                        ypXh.setText((bd.getSupportNum() - 1) + "");
                        bd.setSupportNum(bd.getSupportNum() - 1);
                        bd.setIsSupport(0);
                        changeSupport(2);
                        txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
                        ypXh.setTextColor(getResources().getColor(R.color.txt_gray6));
                    } else {
                        ypXhImg.setImageResource(R.drawable.xf2);
                        ypXh.setText((bd.getSupportNum() + 1) + "");
                        bd.setSupportNum(bd.getSupportNum() + 1);
                        bd.setIsSupport(1);
                        changeSupport(1);
                        txXh.setTextColor(getResources().getColor(R.color.mainColor));
                        ypXh.setTextColor(getResources().getColor(R.color.mainColor));
                    }
                } else {
                    Intent intent = new Intent(ShowYpActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        ypQue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    Intent intent = new Intent(ShowYpActivity.this, QuestionActivity.class);
                    intent.putExtra("shopId", bd.getShopId());
                    intent.putExtra("productId", bd.getProductId());
                    intent.putExtra("name", bd.getShopName());
                    intent.putExtra("shopImg", bd.getShopPhoto());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ShowYpActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The subscribe bar is hidden for shop id 1 and for shops already followed; otherwise it
        // is shown.
        if (bd.getShopId() == 1) {
            dyLog.setVisibility(View.GONE);
        } else {
            if (bd.getIsFocusShop() == 1) {
                dyLog.setVisibility(View.GONE);
            } else {
                dyLog.setVisibility(View.VISIBLE);
            }
        }
        // Names longer than six characters are cut with an ellipsis, e.g. "ABCDEFGH" →
        // "ABCDEF..."; a null name leaves the previous text in place.
        if (bd.getShopName() != null) {
            if (bd.getShopName().length() > 6) {
                dyShopName.setText(bd.getShopName().substring(0, 6) + "...");
            } else {
                dyShopName.setText(bd.getShopName());
            }
        }
        // Leaves a track the service reports as playing untouched, so reopening the same product
        // does not restart it.
        if (!playerService.getIsPlaying()) {
            playMusic();
        }
        UmenUtil.put(MyApplication.getContext(), "audioShop", bd.getShopName());
        Glide.with(MyApplication.getContext()).load(bd.getShopPhoto()).error(R.drawable.head_defeaut).into(dyImg);
        // The bar is hidden and the success toast is shown right after setFocusShop is called; no
        // request result is awaited here.
        dyClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    NetUtils.setFocusShop(ShowYpActivity.this, bd.getShopId());
                    showToast("订阅成功");
                    dyLog.setVisibility(View.GONE);
                } else {
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });

        if (bd.getIsAward() == 1) {
            isDt.setVisibility(View.VISIBLE);
        } else {
            isDt.setVisibility(View.GONE);
        }
        // Requested on each render, so the locally stored playlist follows the product that is
        // currently shown.
        getAudioList();
        avi.hide();
        // removeAllViews matters because showUi runs again for each next product; without it, tag
        // chips would accumulate. Each chip captures its own index and opens TagListActivity with
        // that tag's name and id.
        if (plist.size() == 0) {
            avi.hide();
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins and padding are raw pixel values, not dp.
            lp.setMargins(15, 15, 15, 15);
            flex.removeAllViews();
            for (int i = 0; i < plist.size(); i++) {
                TextView textView = (TextView) LayoutInflater.from(ShowYpActivity.this).inflate(R.layout.tag_layout, null);
                textView.setText(plist.get(i).getName());
                textView.setPadding(35, 20, 35, 20);
                flex.addView(textView, i, lp);
                final int finalI = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowYpActivity.this, TagListActivity.class);
                        intent.putExtra("title", plist.get(finalI).getName());
                        intent.putExtra("id", plist.get(finalI).getId());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Resumes from the locally saved position for this product and resource, but only when more
     * than 10000 ms had been played. For example, a saved 95000 seeks there and toasts "01:35",
     * while a saved 8000 starts from the beginning.
     */
    private void serMusicCon() {
        if (bd == null) {
            return;
        }
        AudioRecord audioRecord = AudioRecordUtils.findRecord(new AudioRecord(bd.getProductId(), bd.getResourceId()));
        long currTime = audioRecord != null ? audioRecord.getSaveTime() : 0;
        int cc = (int) currTime;
        if (cc > 10000) {
            playerService.seekTo(cc);
            showToast("您上次听到了" + turnToTime(cc) + "，接着为您播放");
        }
    }

    /**
     * Sends the like (1) or unlike (2) for productID. The local count has already changed, and a
     * status 0 with code 300 reply sends the user to login.
     */
    private void changeSupport(int i) {
        PostRequest request1 = OkGo.post("http://server.example/product/productSupport" + Utils.appendURL(this)).tag(this).params("productId", productID).params("type", i)
                .cacheMode(CacheMode.NO_CACHE);
        request1.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StatusUtils.getStatus(s) == 0) {
                    if (StatusUtils.getCode(s) == 300) {
                        startAcAndEnd(LoginActivity.class);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Kept as a field so the dialog's own buttons can dismiss it.
     */
    AlertDialog dialog;

    /**
     * Confirm loads the product and closes the dialog; cancel only closes it, so the screen stays
     * without data.
     */
    private void showNetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_net_layout, null);
        builder.setView(view);
        Button cancel = (Button) view.findViewById(R.id.quxiao);
        Button ensure = (Button) view.findViewById(R.id.queding);
        TextView title = (TextView) view.findViewById(R.id.popTitle);
        title.setText("您当前正在使用数据流量，是否加载音频数据?");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getYpData();
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Most cases return when bd is null, because they need the loaded product.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Hands the current product to other screens through MainSendEvent and stores it
                // as musicTag, so doBusiness recognises it when the same product is reopened;
                // onKeyDown does the same for the back key.
                if (bd != null) {
                    EventBus.getDefault().post(new MainSendEvent(productID, type, bd.getMainPhoto(), bd.getProductTitle()));
                    SPUtils.put(ShowYpActivity.this, "musicTag", productID);
                }
                finish();
                break;
            case R.id.cdPlay:
                if (bd == null) {
                    return;
                }
                cdPlayMusic();
                break;
            case R.id.toWz:
                if (bd == null) {
                    return;
                }
                // If audio is playing, it announces the product with type 2 before leaving; the
                // switch happens only when the product has an article, and this screen then
                // finishes.
                if (playerService.getIsPlaying()) {
                    EventBus.getDefault().post(new MainSendEvent(productID, 2));
                    SPUtils.put(ShowYpActivity.this, "musicTag", productID);
                }
                if (bd.getIsArctile() == 1) {
                    Intent toWz = new Intent(ShowYpActivity.this, ShowWzActivity.class);
                    toWz.putExtra("id", productID);
                    startActivity(toWz);
                    finish();
                } else {
                    Toast.makeText(ShowYpActivity.this, "此产品没有文章资源", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toSp:
                if (bd == null) {
                    return;
                }
                if (playerService.getIsPlaying()) {
                    EventBus.getDefault().post(new MainSendEvent(productID, 2));
                    SPUtils.put(ShowYpActivity.this, "musicTag", productID);
                }
                if (bd.getIsVideo() == 1) {
                    Intent toVideo = new Intent(ShowYpActivity.this, ShowSpActivity.class);
                    toVideo.putExtra("id", productID);
                    startActivity(toVideo);
                    finish();
                } else {
                    Toast.makeText(ShowYpActivity.this, "此产品没有视频资源", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shareYp:
                //判断当前用户是否登录
                if (bd == null) {
                    return;
                }
                // Sharing requires login; when logged in, the popup with the share and collect
                // options opens.
                if (!isLogin) {
                    startAcAndEnd(LoginActivity.class);
                } else {
                    showMorePop();
                }

                break;
            case R.id.backward:
                if (bd == null) {
                    return;
                }
                playerService.backWard();
                break;
            case R.id.forward:
                if (bd == null) {
                    return;
                }
                playerService.forWard();
                break;
            // The share buttons map to shareUrl codes: wx2 → 2, wx1 → 1, qq1 → 3, wb1 → 4; each
            // dismisses the popup first.
            case R.id.wx2:
                popupWindow.dismiss();
                shareUrl(2);
                break;
            case R.id.wx1:
                popupWindow.dismiss();
                shareUrl(1);
                break;
            case R.id.qq1:
                popupWindow.dismiss();
                shareUrl(3);
                break;
            case R.id.wb1:
                popupWindow.dismiss();
                shareUrl(4);
                break;
            case R.id.toPoster:
                getPosterUrl();
                break;
            // bd is set here because the popup only opens after the bd checks in the shareYp and
            // audio_more cases. The login preference is re-read because the user may have logged
            // in since. The collection state toggles locally right after the request is sent, and
            // collecting shows a dialog that closes after one second.
            case R.id.scClick:
                popupWindow.dismiss();
                isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
                if (isLogin) {
                    if (bd.getIsColl() == 1) {
                        scImg.setImageResource(R.drawable.scmore);
                        NetUtils.DeleteCollecction(this, 3, productID);
                        bd.setIsColl(0);
                        Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        scImg.setImageResource(R.drawable.scmore_c);
                        NetUtils.CollectionProduct(this, 3, productID, (int) SPUtils.get(this, "shopId", 0), bd.getResourceId());
                        bd.setIsColl(1);
                        showScDialog();

                    }
                } else {
                    //跳转到登录界面
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.llVip:
                if (bd == null) {
                    return;
                }
                if (isLogin) {
                    // The VIP screen receives the product's VIP flag and the stored shop id, which
                    // defaults to 1 here.
                    int shopId = (int) SPUtils.get(ShowYpActivity.this, "shopId", 1);
                    Intent toVip = new Intent(ShowYpActivity.this, VipCenterActivity.class);
                    toVip.putExtra("isVip", bd.getIsVIP());
                    toVip.putExtra("shopId", shopId);
                    startActivity(toVip);
                } else {
                    startAcAndEnd(LoginActivity.class);
                }

                break;
            case R.id.audio_an:
                if (bd == null) {
                    return;
                }
                // Hands over to the full player screen with id, type and isCloum, announces the
                // product and finishes this screen.
                int isCloum = getIntent().getIntExtra("isCloum", 0);
                Intent item = new Intent(ShowYpActivity.this, MusicPlayActivity.class);
                item.putExtra("id", productID);
                item.putExtra("type", type);
                item.putExtra("isCloum", isCloum);
                startActivity(item);
                EventBus.getDefault().post(new MainSendEvent(productID, type, bd.getMainPhoto(), bd.getProductTitle()));
                SPUtils.put(this, "musicTag", productID);
                finish();
                break;
            case R.id.audio_more:
                if (bd == null) {
                    return;
                }
                showMorePop();
                break;
            case R.id.isDt:
                if (bd == null) {
                    return;
                }
                isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
                if (!isLogin) {
                    startAcAndEnd(LoginActivity.class);
                    return;
                }

                // Pauses playback with the same sequence used in cdPlayMusic, then opens the
                // answer page for result code 505, which onActivityResult checks.
                Intent intent = new Intent(ShowYpActivity.this, DtH5Activity.class);
                cdview.startRotation();
                cdview.stopRotation();
                cdPlay.setImageResource(R.drawable.yp_zt_sel);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isPlayer = false;
                intent.putExtra("url", bd.getAnswerAwardUrl());
                intent.putExtra("answerBatchId", bd.getAnswerBatchId());
                intent.putExtra("productId", bd.getProductId());
                startActivityForResult(intent, 505);
                break;
            case R.id.downYp:
                if (bd == null) {
                    return;
                }
                // The button is disabled right after queuing, so repeated taps cannot enqueue the
                // same download again.
                if (isLogin) {
                    downMp3();
                    downYp.setEnabled(false);
                } else {
                    startAcAndEnd(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * The poster button is disabled and the spinner shown while the QR request runs; every exit
     * path (not logged in, non-1 status, network error, parsed or unparseable result) hides the
     * spinner and re-enables the button.
     */
    private void getPosterUrl() {
        toPoster.setClickable(false);
        avi.show();
        popupWindow.dismiss();
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (!isLogin) {
            avi.hide();
            toPoster.setClickable(true);
            startActivity(new Intent(this, LoginActivity.class));
        }  else {
            OkGo.post("http://server.example/product/QRcode" + Utils.appendURL(this))
                    .tag(this)
                    .params("productId", bd.getProductId())
                    .params("resType", 2)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            int status = StatusUtils.getStatus(s);
                            if (status == 1) {
                                jsonData(s);
                            } else {
                                avi.hide();
                                toPoster.setClickable(true);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            avi.hide();
                            toPoster.setClickable(true);
                        }

                        // Reads result.productQRcode and passes it to PosterActivity; a JSON error
                        // only skips opening the poster.
                        private void jsonData(String s) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(s);
                                String img = jsonObject.getJSONObject("result").getString("productQRcode");
                                Intent intent = new Intent(ShowYpActivity.this, PosterActivity.class);
                                intent.putExtra("img",img);
                                startActivity(intent);
                                avi.hide();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            avi.hide();
                            toPoster.setClickable(true);
                        }
                    });
        }
    }

    /**
     * Returns when the popup is already showing, which prevents stacked popups. Otherwise it
     * inflates a new bottom popup and dims the window to 0.5; onDismiss restores full opacity.
     */
    private void showMorePop() {
        if (popupWindow != null && popupWindow.isShowing()) return;
        View view = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //将窗口设置为获取焦点状态,以便用户点击外部区域，可以使PopupWindow隐藏
        popupWindow.setFocusable(true);
        //设置窗口是否可以被外界触摸
        popupWindow.setOutsideTouchable(true);
        //设置窗口弹出或消失时候的动画
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        //显示在窗口底部
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(view);
        setBackgroundAlpha(0.5f);
    }

    /**
     * Rebinds the popup fields to the newly inflated views on each call, and sets the collect icon
     * from bd's current collection flag.
     */
    private void setOnPopupViewClick(View view) {
        wx1 = (LinearLayout) view.findViewById(R.id.wx1);
        wx2 = (LinearLayout) view.findViewById(R.id.wx2);
        qq1 = (LinearLayout) view.findViewById(R.id.qq1);
        wb1 = (LinearLayout) view.findViewById(R.id.wb1);
        scClick = (LinearLayout) view.findViewById(R.id.scClick);
        scImg = (ImageView) view.findViewById(R.id.scImg);
        toPoster = (LinearLayout) view.findViewById(R.id.toPoster);
        if (bd.getIsColl() == 1) {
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

    /**
     * Changes the alpha of the whole activity window, which dims the screen behind the popup.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Does nothing beyond a toast if the file already exists. Otherwise it records the download in
     * DBController under the resource URL's hashCode with type 2, then queues the URL to the same
     * rrymusic/<productId>.mp3 path that playMusic checks. A SQLException while saving the record
     * is printed and the download still proceeds.
     */
    private void downMp3() {
        File oFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "rrymusic");
        if (!oFile.exists()) {
            oFile.mkdirs();// 创建文件夹
        }
        String file = oFile.getAbsolutePath().concat("/").concat(bd.getProductId() + ".mp3");
        if (filesExists(file)) {
            Toast.makeText(this, "此音频已被下载", Toast.LENGTH_SHORT).show();
            return;
        }
        downloadManager = DownloadService.getDownloadManager(ShowYpActivity.this);
        MyBusinessInfLocal info = new MyBusinessInfLocal(bd.getResUrl().hashCode(), bd.getProductTitle(),
                bd.getMainPhoto(), bd.getResUrl(), 2, bd.getProductId());
        try {
            dbController = DBController.getInstance(ShowYpActivity.this);
            dbController.createOrUpdateMyDownloadInfo(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        File oFile1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "rrymusic");
        if (!oFile1.exists()) {
            oFile1.mkdirs();// 创建文件夹
        }
        String path = oFile1.getAbsolutePath().concat("/").concat(bd.getProductId() + ".mp3");
        DownloadInfo downloadInfo = new DownloadInfo.Builder().setUrl(bd.getResUrl()).setPath(path)
                .build();
        // Only the start and queued states show feedback; a failure is printed to the log, and the
        // download button stays disabled.
        downloadInfo.setDownloadListener(new DownloadListener() {

            @Override
            public void onStart() {
                Toast.makeText(ShowYpActivity.this, "开始下载", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onWaited() {
                Toast.makeText(ShowYpActivity.this, "加入下载队列", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onDownloading(long progress, long size) {
            }

            @Override
            public void onDownloadSuccess() {

            }

            @Override
            public void onDownloadFailed(DownloadException e) {
                e.printStackTrace();
            }

            @Override
            public void onRemoved() {

            }

        });
        downloadManager.download(downloadInfo);
    }

    private AlertDialog adialog;

    // 分享链接
    private void shareUrl(int i) {
        if (bd == null) {
            return;
        }
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        //分享之前判断是否登录
        if (!isLogin) {
            startAcAndEnd(LoginActivity.class);
            return;
        }
        UMWeb web = new UMWeb(bd.getShareUrl());
        web.setTitle(bd.getProductTitle());//标题
        String e = bd.getIntro();
        if (e.length() > 30) {
            e = e.substring(0, 30) + "...";
        }
        web.setDescription(e);//描述
        //缩略图
        UMImage thumb = new UMImage(ShowYpActivity.this, bd.getMainPhoto());
        web.setThumb(thumb);
        if (i == 1) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else if (i == 2) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else if (i == 3) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to UMShareAPI lets the share SDK finish its flow and call
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 505 is the request code from the isDt case; on success a new PlayerService object
        // replaces the one used for state queries.
        if (requestCode == 505 && resultCode == RESULT_OK) {
            playerService = new PlayerService();
        }
    }

    /**
     * Three cases. Before the first start (isPlay false), it starts playback. When playing and the
     * service confirms it, it pauses, saves the local resume position and the play record, and
     * stops the animation. When paused (isPlayer false), it posts a PREVIOES event and restores
     * the playing visuals. If isPlayer is true but the service is not playing, a tap does nothing.
     */
    private void cdPlayMusic() {
        if (!isPlay) {
            playMusic();
        } else {
            if (isPlayer) {
                if (playerService.getIsPlaying()) {
                    //结束播放的时候保存当前的播放时间数
                    cdview.startRotation();
                    cdview.stopRotation();
                    cdPlay.setImageResource(R.drawable.yp_zt_sel);
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                    isPlayer = false;
                    saveSqlite();
                    savePlayRecord();
                    ani.stop();
                }
            } else {
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PREVIOES);
                EventBus.getDefault().post(playEvent);
                cdPlay.setImageResource(R.drawable.yp_bf_style);
                cdview.startRotation();
                isPlayer = true;
                ani.start();
            }
        }
    }

    DownloadManager downloadManager;

    /**
     * Stores the current position keyed by product and resource id; serMusicCon reads it back to
     * offer resuming.
     */
    private void saveSqlite() {
        if (bd == null) {
            return;
        }
        AudioRecordUtils.saveData(new AudioRecord(bd.getProductId(), bd.getResourceId(), playerService.getCurren()));
    }

    Intent serIntent;

    /**
     * Prefers the downloaded file at rrymusic/<productID>.mp3 and otherwise uses the remote
     * resUrl. With no file and bd still null, the posted queue is empty. It also starts the
     * progress loop and marks both play flags.
     */
    private void playMusic() {
        File oFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "rrymusic");
        if (!oFile.exists()) {
            oFile.mkdirs();// 创建文件夹
        }
        String file = oFile.getAbsolutePath().concat("/").concat(productID + ".mp3");
        cdview.startRotation();
        isPlay = true;
        cdPlay.setImageResource(R.drawable.yp_bf_style);
        playEvent = new PlayEvent();
        List<Song> list = new ArrayList<>();
        //本地已下载则播放本地文件
        if (filesExists(file)) {
            list.add(getSong(file));
            getMp3Duration(file);
        } else {
            if (bd != null) {
                list.add(getSong(bd.getResUrl()));
                getMp3Duration(bd.getResUrl());
            }
        }
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setQueue(list);
        EventBus.getDefault().post(playEvent);
        handler.post(start);
        isPlayer = true;
        ani.start();
    }

    /**
     * Any exception while checking, including from the File constructor, counts as not existing.
     */
    public boolean filesExists(String path) {
        boolean exists = true;
        try {
            File file = new File(path);
            if (!file.exists()) {
                exists = false;
            }
        } catch (Exception e) {
            return false;
        }
        return exists;
    }

    private Song getSong(String file) {
        Song song = new Song();
        song.setPath(file);
        return song;
    }

    /**
     * VIP prompt: the title comes from bd's VIP description. Confirm opens the QR code screen with
     * bd's two URLs when logged in, or login otherwise. The dialog is shown only while the
     * activity is not finishing, so it is never attached to a closing window.
     */
    private void showStPop() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.no_vip_pop, null);
        builder.setView(view);
        Button cancel = (Button) view.findViewById(R.id.quxiao);
        Button ensure = (Button) view.findViewById(R.id.queding);
        TextView ypTitle = (TextView) view.findViewById(R.id.popTitle);
        TextView popTop = (TextView) view.findViewById(R.id.popTop);
        ypTitle.setText(bd.getVipDescr());
        popTop.setText("想成为VIP收听完整版吗?");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adialog.dismiss();
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adialog.dismiss();
                if (isLogin) {
                    Intent intent = new Intent(ShowYpActivity.this, MyQrCodeActivity.class);
                    intent.putExtra("codeUrl", bd.getWxUrl());
                    intent.putExtra("qqUrl", bd.getQqUrl());
                    startActivity(intent);
                } else {
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });
        adialog = builder.create();
        if (!this.isFinishing()) {
            adialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both runnables stops the one-second loop from touching views after the activity
        // is gone; the receiver and EventBus registrations made in doBusiness are undone here too.
        handler.removeCallbacks(start);
        handler.removeCallbacks(updatesb);
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
        ImmersionBar.with(this).destroy();
        cdview.stopRotation();
    }

    /**
     * Shows the centred collect confirmation; timer dismisses it when it finishes after 1000 ms.
     */
    private void showScDialog() {
        scDialog = new Dialog(this, R.style.CustomDialog);
        scDialog.setContentView(R.layout.dialog_sc);//设置布局
        Window window = scDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        scDialog.show();
        timer.start();

    }

    Dialog scDialog;
    /**
     * One shared timer; each start restarts the 1000 ms countdown. The 10 ms ticks do nothing.
     */
    CountDownTimer timer = new CountDownTimer(1000, 10) {

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            scDialog.dismiss();
        }
    };

    //请求继续听
    private void continuePlay() {
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
        boolean isCloum = getIntent().getIntExtra("isCloum", 0) == 1;
        if (isCloum) {
            shopId = (int) SPUtils.get(MyApplication.getContext(), "cloumShopId", 1);
        }
        int categoryId = (int) SPUtils.get(ShowYpActivity.this, "categoryId", 0);
        PostRequest request = OkGo.post("http://server.example/product/nextProduct" + Utils.appendURL(this)).tag(this)
                .params("productId", productID)
                .params("shopId", shopId)
                .params("resourceId", bd.getResourceId())
                .params("categoryId", categoryId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                if (status == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        jsonObject = jsonObject.getJSONObject("result");
                        if (jsonObject != null) {
                            // The parsed next product becomes bd before showUi, so the widgetClick
                            // handlers and saveSqlite act on the new product.
                            bd = GsonUtils.parseJsonWithGson(jsonObject.toString(), BookDetail.class);
                            ArrayList<ProductTagMode> plist = new ArrayList<>();
                            if (!jsonObject.isNull("tags")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("tags");
                                Type listType = new TypeToken<ArrayList<ProductTagMode>>() {
                                }.getType();
                                //创建你传解析成的数据集合
                                plist = new Gson().fromJson(jsonArray.toString(), listType);
                            }
                            showUi(bd, plist);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only status 1 is rendered. Tags are optional and give an empty list when absent, which hides
     * the tag row. A JSON error is printed and leaves bd as it was.
     */
    private void jsonYpData(String s) {
        int status = StatusUtils.getStatus(s);
        if (status == 1) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(s);
                jsonObject = jsonObject.getJSONObject("result");
                bd = GsonUtils.parseJsonWithGson(jsonObject.toString(), BookDetail.class);
                ArrayList<ProductTagMode> plist = new ArrayList<>();
                if (!jsonObject.isNull("tags")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("tags");
                    Type listType = new TypeToken<ArrayList<ProductTagMode>>() {
                    }.getType();
                    //创建你传解析成的数据集合
                    plist = new Gson().fromJson(jsonArray.toString(), listType);
                }
                showUi(bd, plist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: it announces the product and stores musicTag before finishing,
        // so the event is posted whenever bd is loaded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bd != null) {
                EventBus.getDefault().post(new MainSendEvent(productID, type, bd.getMainPhoto(), bd.getProductTitle()));
                SPUtils.put(ShowYpActivity.this, "musicTag", productID);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onEventMainThread(String str) {
        // "11" loads the next product. deletePlayTime runs before the asynchronous reply replaces
        // bd, so it deletes the record of the product that was just playing.
        if (str.equals("11")) {
            cdview.stopRotation();
            continuePlay();
            deletePlayTime();
        }
        // "2" means playback began. The play button is enabled, the saved position is offered, the
        // play record is saved and the bar's max and total are set from the service.
        if (str.equals("2")) {
            if (playerService.getIsPlaying()) {
                cdPlay.setEnabled(true);
                serMusicCon();
                savePlayRecord();
                seekBar.setMax(playerService.getMDuration());
                mp3Total.setText(turnToTime(playerService.getMDuration()));
            }
        }
        // "phone" and "audio" pause playback the same way cdPlayMusic does, but without saving the
        // resume position or the play record.
        if (str.equals("phone")) {
            cdview.startRotation();
            cdview.stopRotation();
            cdPlay.setImageResource(R.drawable.yp_zt_sel);
            playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PAUSE);
            EventBus.getDefault().post(playEvent);
            isPlayer = false;
            cdPlay.setEnabled(true);
        }
        if (str.equals("audio")) {
            cdview.startRotation();
            cdview.stopRotation();
            cdPlay.setImageResource(R.drawable.yp_zt_sel);
            playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PAUSE);
            EventBus.getDefault().post(playEvent);
            isPlayer = false;
            cdPlay.setEnabled(true);
        }
    }

    /**
     * Only for logged-in users. Progress is stored as a percentage string: position 45000 of
     * 180000 ms → 0.25 × 100 → "25%". When duration and position are both 0, the NaN cast gives
     * "0%". The user id field holds the session token, which defaults to "1".
     */
    private void savePlayRecord() {
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (isLogin) {
            if (bd == null) {
                return;
            }
            String sessionToken = (String) SPUtils.get(MyApplication.getContext(), "sessionToken", "1");
            int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
            PlayRecordMode mode = new PlayRecordMode();
            mode.setUserId(sessionToken);
            mode.setShopId(shopId);
            mode.setProductId(bd.getProductId());
            mode.setProductName(bd.getProductTitle());
            mode.setResourceId(0);
            mode.setResourceName("");
            mode.setType(1);
            mode.setMainPhoto(bd.getMainPhoto());
            mode.setPlayDate(new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis())));
            mode.setDuration((int) (playerService.getCurren() / (double) playerService.getMDuration() * 100) + "%");
            PlayRecordUtils.saveData(mode);
        }
    }

    /**
     * Opens the audio-save database, deletes the record built from this product with resource 0
     * and the current position, and closes it again.
     */
    private void deletePlayTime() {
        AudioSaveDBDao dao = new AudioSaveDBDao(this);
        dao.openDataBase();
        dao.delete(new AudioRecord(bd.getProductId(), 0, playerService.getCurren()));
        dao.closeDataBase();
    }

    /**
     * Requests the playlist for this product with type, category, isPCode, params and label. It
     * uses the column shop id when the intent's isCloum is 1. Only status 1 replies are parsed;
     * failures are ignored.
     */
    private void getAudioList() {
        int isCloum = getIntent().getIntExtra("isCloum", 0);
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
        if (isCloum == 1) {
            shopId = (int) SPUtils.get(MyApplication.getContext(), "cloumShopId", 1);
        }
        int isPCode = (int) UmenUtil.get(MyApplication.getContext(), "isPCode", 0);
        int cateId = (int) UmenUtil.get(MyApplication.getContext(), "cateId", 0);
        PostRequest request = OkGo.post("http://server.example//search/getAudioPlays" + Utils.appendURL(this)).tag
                (this).params("type", type).params("shopId", shopId).params("categoryId", cateId).params("isPCode", isPCode).params("productId", productID).params("params", params)
                .params("label", label);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (StatusUtils.getStatus(s) == 1) {
                    jsonData(s);
                }
            }

        });
    }

    /**
     * Copies the three share URLs from the result onto each playlist item, using "" where the
     * field is null or missing. A present name overwrites the audioShop value that showUi stored.
     */
    private void jsonData(String s) {
        JSONObject object = null;
        try {
            object = new JSONObject(s);
            JSONArray jsonObject1 = object.getJSONObject("result").getJSONArray("audioPlays");
            String shareUrl = "";
            String pshareUrl = "";
            String shareWxUrl = "";
            if (!object.getJSONObject("result").isNull("shareUrl")) {
                shareUrl = object.getJSONObject("result").getString("shareUrl");
            }
            if (!object.getJSONObject("result").isNull("pshareUrl")) {
                pshareUrl = object.getJSONObject("result").getString("pshareUrl");
            }
            if (!object.getJSONObject("result").isNull("wxShareUrl")) {
                shareWxUrl = object.getJSONObject("result").getString("wxShareUrl");
            }
            if (!object.getJSONObject("result").isNull("name")) {
                String name = object.getJSONObject("result").getString("name");
                UmenUtil.put(MyApplication.getContext(), "audioShop", name);
            }
            Type listType = new TypeToken<ArrayList<MusicMode>>() {
            }.getType();
            ArrayList<MusicMode> data = new Gson().fromJson(jsonObject1.toString(), listType);
            ArrayList<MusicMode> list = data;
            //遍历设置分享链接
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setShareUrl(shareUrl);
                list.get(i).setWxShareUrl(shareWxUrl);
                list.get(i).setPshareUrl(pshareUrl);
            }
            saveAudioList(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the table before inserting, so it holds only the most recent list.
     */
    private void saveAudioList(ArrayList<MusicMode> list) {
        AudioDBDao dao = new AudioDBDao(this);
        dao.openDataBase();
        dao.deleteAllData();
        dao.insertBySql(list);
        dao.closeDataBase();
    }

    /**
     * Restores full window opacity after showMorePop dimmed it, however the popup was closed.
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Hides a spinner left showing by the share or poster flow when the user returns from another
     * screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        avi.hide();
    }

    private void getMp3Duration(String url) {

    }
}
