/*
 * Runs the audio player screen: it shows the current track from PlayUtils, sends PLAY, PAUSE and
 * PREVIOES commands to the player as PlayEvent posts on the default EventBus, and reads position,
 * duration and buffer from the PlayerService field. A one-second Timer posts through the static
 * MyHandler to setAudioStatus, which moves the seek bar and time label on the handler's thread.
 * The flags isPlaying and isStop hold the toggle state used by toPlay, and EventBus string events
 * such as "11", "phone" or "screenPause" change playback and those flags from outside. Loop mode,
 * play order and the sleep-timer choice live in SPUtils and UmenUtil preferences, which the popups
 * write and showBaseUi reads back.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayEvent;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.QuitTimer;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DsbfAdapter;
import com.bratetia.xjlisten.adapter.adapter_3.AudioListAdapter;
import com.bratetia.xjlisten.down.DBController;
import com.bratetia.xjlisten.down.MyBusinessInfLocal;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.DsMode;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.utils.AudioRecordUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.PopUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioPlayActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    ImageView playBtn, nextBtn, lastBtn, showMusicList, xhBtn, dsBtn, downAudio, fxClick, musicImg, back, cgb,gbInro;
    SeekBar seekBar;
    TextView seekTime, audioDuration, title, music_shop, dsTimeStr, tvContent, advertisingTx;
    ImageView kjBtn, ktBtn;
    /**
     * isPlaying and isStop together decide what the next play-button tap sends: after
     * getPlayStatus or setPlayStatus both are true, so a tap pauses, and the next tap sends
     * PREVIOES.
     */
    boolean isPlay = false, isPlaying = false, isStop = true;
    private PlayEvent playEvent;
    PlayerService service;
    private PopupWindow popupWindow;
    /**
     * Static, so each doBusiness call replaces it; closeTimer clears every message it still has
     * queued.
     */
    private static MyHandler mHandler;
    private PopupWindow dsPopWindow;
    private ListView dsLv;
    private DsbfAdapter dsAdapter;
    DownloadManager downloadManager;
    private DBController dbController;
    LinearLayout music_wg, advertising, cgbGroup;
    CircleImageView advertisingImg;
    PopupMode popupMode;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The progress timer is stopped before finishing so its one-second ticks stop
                // reaching setAudioStatus.
                closeTimer();
                finish();
                break;
            case R.id.music_wg:
                PlayMode playMode = PlayUtils.findIsPlay();
                if (playMode != null) {
                    Intent intent = new Intent(this, WgActivity.class);
                    intent.putExtra("type", playMode.getType());
                    intent.putExtra("resId", playMode.getResourceId());
                    intent.putExtra("productId",playMode.getProductId());
                    startActivity(intent);
                }
                break;
            case R.id.playBtn:
                toPlay();
                break;
            case R.id.nextBtn:
                playNext();
                break;
            case R.id.lastBtn:
                playLast();
                break;
            case R.id.kjBtn:
                starRotate(kjBtn, 1);
                break;
            case R.id.ktBtn:
                starRotate(ktBtn, 2);
                break;
            case R.id.showMusicList:
                toShowAudioList();
                break;
            case R.id.xhBtn:
                changeXh();
                break;
            case R.id.dsBtn:
                showDs();
                break;
            case R.id.downAudio:
                downUrl();
                break;
            case R.id.fxclick:
                shareTo();
                break;
            case R.id.sxclick:
                // playSx flips between 1 and 2; setOnPopupViewClick shows 1 as sequential order
                // and any other value as reverse order.
                int sxMode = (int) SPUtils.get(MyApplication.getContext(), "playSx", 1);
                if (sxMode == 1) {
                    SPUtils.put(MyApplication.getContext(), "playSx", 2);
                } else {
                    SPUtils.put(MyApplication.getContext(), "playSx", 1);
                }
                showToast("播放顺序更改成功");
                // The sxclick row lives inside the track-list popup, so that popup is shown
                // whenever this case runs.
                popupWindow.dismiss();
                break;
            case R.id.advertising:
                //跳转
                popupMode= PlayUtils.findAdvertising();
                PopUtils popUtils=new PopUtils(this,popupMode);
                popUtils.jump();
                break;
        }
    }

    /**
     * Builds a web share of the current item's share URL with title, intro and thumbnail, and
     * offers four platforms; null title or intro are sent as empty strings.
     */
    private void shareTo() {
        PlayMode playMode = PlayUtils.findIsPlay();
        if (playMode == null) return;

        //分享
        UMWeb web = new UMWeb(playMode.getWxShareUrl());
        web.setTitle(playMode.getProductTitle()==null?"":playMode.getProductTitle());//标题
        web.setDescription(playMode.getIntro()==null?"":playMode.getIntro());//描述
        UMImage image = new UMImage(this, playMode.getMainPhoto());//缩略图
        web.setThumb(image);
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();

    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            PlayMode playMode = PlayUtils.findIsPlay();
            int shopId = (int) SPUtils.get(AudioPlayActivity.this, "shopId", -1);
            // Reports the share as soon as it starts, with the stored shopId (-1 when none was
            // saved) and the platform's name.
            NetUtils.shareT(AudioPlayActivity.this, shopId, playMode.getProductId(), platform.toString(), 1);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so that it can finish its flows with the
        // platforms.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void downUrl() {
        PlayMode playMode = PlayUtils.findIsPlay();
        if (playMode == null) return;
        int productId = playMode.getProductId();
        int type = playMode.getType();
        // Disabled at once so a second tap cannot queue the same download again. Only
        // onDownloadSuccess changes the icon, and the button is enabled again when the download
        // fails or when showBaseUi finds no file.
        downAudio.setEnabled(false);
        downloadManager = DownloadService.getDownloadManager(this);
        // The row id is the audio URL's hashCode, so the same URL maps to the same row and
        // createOrUpdateMyDownloadInfo updates it.
        MyBusinessInfLocal st = new MyBusinessInfLocal(playMode.getAudioUrl().hashCode(), title.getText().toString(),
                playMode.getMainPhoto(), playMode.getAudioUrl(), type, productId);
        try {
            dbController = DBController.getInstance(this);
            dbController.createOrUpdateMyDownloadInfo(st);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        File myPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "rrymusic");
        if (!myPath.exists()) {
            myPath.mkdirs();
        }
        String url = playMode.getAudioUrl();
        String appDir = myPath.getAbsolutePath();
        // The file is named by product id, e.g. product 42 is saved as rrymusic/42.mp3; showBaseUi
        // checks this same path to decide the download icon.
        String packageFilePath = appDir.concat("/").concat(productId + ".mp3");
        DownloadInfo downloadInfo = new DownloadInfo.Builder().setUrl(url)
                .setPath(packageFilePath)
                .build();
        downloadInfo.setDownloadListener(new DownloadListener() {
            /**
             * 下载开始
             */
            @Override
            public void onStart() {
                showToast("开始下载");
            }

            /**
             * 等待下载
             */
            @Override
            public void onWaited() {
                showToast("加入下载队列");
            }

            /**
             * 下载中
             */
            @Override
            public void onDownloading(long totalBytes, long downloadBytes) {

            }

            /**
             * 下载暂停
             */
            @Override
            public void onPaused() {
            }

            /**
             * 下载成功
             */
            @Override
            public void onDownloadSuccess() {
                showToast("下载成功");
                downAudio.setImageResource(R.drawable.m_xz2);
            }

            /**
             * 下载失败
             */
            @Override
            public void onDownloadFailed(DownloadException e) {
                e.printStackTrace();
                downAudio.setEnabled(true);
            }

            /**
             * 下载删除
             */
            @Override
            public void onRemoved() {

            }
        }); //设置下载监听

        downloadManager.download(downloadInfo);
    }

    private void showDs() {
        // Returns while the sleep-timer popup is open, so repeated taps cannot stack copies.
        if (dsPopWindow != null && dsPopWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.ds_item_layout, null);
        dsPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dsPopWindow.setBackgroundDrawable(new BitmapDrawable());
        dsPopWindow.setFocusable(true);
        dsPopWindow.setOutsideTouchable(true);
        dsPopWindow.setAnimationStyle(R.style.PopupWindow);
        dsPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        dsPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        setOnDsPopupViewClick(view);
        // Dims the activity window to half opacity; the dismiss listener set above brings it back
        // to 1.
        setBackgroundAlpha(0.5f);
    }

    private void setOnDsPopupViewClick(View view) {
        dsLv = (ListView) view.findViewById(R.id.ds_listLv);
        final ArrayList<DsMode> dlist = getDlsit();
        // closeTag is the list position chosen last time; the adapter gets it together with the
        // list, e.g. 2 for "30分钟".
        int closeTag = (int) UmenUtil.get(MyApplication.getContext(), "closeTag", 0);
        dsAdapter = new DsbfAdapter(this, dlist, closeTag);
        dsLv.setAdapter(dsAdapter);
        dsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored for every choice, including 0, so showBaseUi hides the
                // label after the timer is turned off.
                UmenUtil.put(MyApplication.getContext(), "closeTag", position);
                if (position == 0) {
                    dsBtn.setImageResource(R.drawable.m_ds_sel);
                    dsTimeStr.setVisibility(View.GONE);
                    // Position 0 is the "不开启" entry, which stops the quit timer and hides the
                    // countdown label.
                    QuitTimer.getInstance().stop();
                } else {
                    dsBtn.setImageResource(R.drawable.m_ds_sel2);
                    dsTimeStr.setVisibility(View.VISIBLE);
                    dsTimeStr.setText(dlist.get(position).getTimeStr());
                    UmenUtil.put(MyApplication.getContext(), "closeTag", position);
                    // closeTime is the whole-minute number of the chosen entry, e.g. 45;
                    // showBaseUi later prints it as the label text.
                    UmenUtil.put(MyApplication.getContext(), "closeTime", dlist.get(position).getCloseTime());
                    QuitTimer.getInstance().start(dlist.get(position).getStopTime());
                    showToast("定时停止开启");
                }
                dsPopWindow.dismiss();
            }
        });
    }

    private ArrayList<DsMode> getDlsit() {
        // The order sets the positions that closeTag stores: 0 means off, and 1 to 5 are the timed
        // entries. Each entry carries milliseconds, e.g. 45 * 60 * 1000 = 2,700,000 for 45
        // minutes.
        ArrayList<DsMode> list = new ArrayList<>();
        list.add(new DsMode("不开启", 0L));
        list.add(new DsMode("10分钟", 10 * 60 * 1000L, "10", 10));
        list.add(new DsMode("30分钟", 30 * 60 * 1000L, "30", 30));
        list.add(new DsMode("45分钟", 45 * 60 * 1000L, "45", 45));
        list.add(new DsMode("60分钟", 60 * 60 * 1000L, "60", 60));
        list.add(new DsMode("90分钟", 90 * 60 * 1000L, "90", 90));
        return list;
    }

    private void changeXh() {
        // xhMode 1 is list loop and 2 is single-track loop; each tap flips it and the toast names
        // the new mode.
        int xhMode = (int) SPUtils.get(MyApplication.getContext(), "xhMode", 1);
        if (xhMode == 1) {
            showToast("当前为单曲循环");
            xhBtn.setImageResource(R.drawable.m_xh_sel2);
            SPUtils.put(MyApplication.getContext(), "xhMode", 2);
        } else {
            showToast("当前为列表循环");
            xhBtn.setImageResource(R.drawable.m_xh_sel1);
            SPUtils.put(MyApplication.getContext(), "xhMode", 1);
        }
    }

    private void toShowAudioList() {
        // Returns while the track list is already open, so a second tap does not open another
        // copy.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_musiclist, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The activity itself is the dismiss listener; its onDismiss restores full window opacity.
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(view);
        setBackgroundAlpha(0.5f);
    }

    private void setOnPopupViewClick(View view) {
        ListView musicListLv = (ListView) view.findViewById(R.id.music_listLv);
        TextView listNumTx = (TextView) view.findViewById(R.id.listNum);
        TextView popXhTx = (TextView) view.findViewById(R.id.popXhtx);
        TextView popShop = (TextView) view.findViewById(R.id.popShop);
        popShop.setText(music_shop.getText().toString());
        int xhMode = (int) SPUtils.get(MyApplication.getContext(), "xhMode", 1);
        if (xhMode == 1) {
            popXhTx.setText("列表循环");
        } else {
            popXhTx.setText("单曲循环");
        }
        final ImageView sxImg = (ImageView) view.findViewById(R.id.sxImg);
        final TextView sxTx = (TextView) view.findViewById(R.id.sxTx);
        int sxMode = (int) SPUtils.get(MyApplication.getContext(), "playSx", 1);
        if (sxMode == 1) {
            sxImg.setImageResource(R.drawable.audio_zx);
            sxTx.setText("顺序播放");
        } else {
            sxImg.setImageResource(R.drawable.audio_dx);
            sxTx.setText("倒序播放");
        }
        // Without a list the popup stays open with its header filled but no rows and no
        // order-toggle handler.
        final List<PlayMode> playModeList = PlayUtils.findAll();
        if (playModeList == null) return;
        listNumTx.setText("(" + playModeList.size() + ")");
        musicListLv.setAdapter(new AudioListAdapter(this, playModeList));
        // Scrolls to the row marked as playing (isPlay == 1); if several are marked, the last one
        // wins.
        for (int i = 0; i < playModeList.size(); i++) {
            if (playModeList.get(i).getIsPlay() == 1) {
                musicListLv.setSelection(i);
            }
        }
        musicListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayMode playMode = playModeList.get(position);
                // Marks the tapped entry as current before showPlayUI posts PLAY for its URL.
                PlayUtils.setAudioPlay(playMode.getProductId(), playMode.getResourceId());
                showPlayUI(playMode);
                popupWindow.dismiss();
            }
        });
        LinearLayout sxclick = (LinearLayout) view.findViewById(R.id.sxclick);
        // The order toggle goes to the activity's own click handling, which flips playSx and
        // dismisses this popup.
        sxclick.setOnClickListener(this);
    }

    /**
     * m == 1 skips forward and any other value skips backward; the spin animation then runs on the
     * tapped view either way.
     */
    private void starRotate(ImageView iv, int m) {
        if (m == 1) {
            service.forWard();
        } else {
            service.backWard();
        }
        Animation operatingAnim = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.music_kj_kt_ani);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_audio_play;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View view) {
        title = $(R.id.music_title);
        tvContent = $(R.id.tvContent);
        playBtn = $(R.id.playBtn);
        seekBar = $(R.id.seekBar);
        seekTime = $(R.id.seekTime);
        nextBtn = $(R.id.nextBtn);
        lastBtn = $(R.id.lastBtn);
        kjBtn = $(R.id.kjBtn);
        ktBtn = $(R.id.ktBtn);
        musicImg = $(R.id.musicImg);
        audioDuration = $(R.id.audioDuration);
        music_shop = $(R.id.music_shop);
        advertising = $(R.id.advertising);
        advertisingImg = $(R.id.advertisingImg);
        advertisingTx = $(R.id.advertisingTx);
        cgb = $(R.id.cgb);
        cgbGroup = $(R.id.cgbGroup);
        showMusicList = $(R.id.showMusicList);
        xhBtn = $(R.id.xhBtn);
        dsBtn = $(R.id.dsBtn);
        dsTimeStr = $(R.id.dsTimeStr);
        downAudio = $(R.id.downAudio);
        fxClick = $(R.id.fxclick);
        back = $(R.id.back);
        music_wg = $(R.id.music_wg);
        gbInro= $(R.id.gbInro);
    }

    @Override
    public void setListener() {
        playBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
        kjBtn.setOnClickListener(this);
        ktBtn.setOnClickListener(this);
        gbInro.setOnClickListener(this);
        showMusicList.setOnClickListener(this);
        xhBtn.setOnClickListener(this);
        dsBtn.setOnClickListener(this);
        downAudio.setOnClickListener(this);
        fxClick.setOnClickListener(this);
        back.setOnClickListener(this);
        music_wg.setOnClickListener(this);
        advertising.setOnClickListener(this);
        // Progress values are in the same units as service.getMDuration(), because setPlayStatus
        // sets that as the bar's max, so the seek needs no conversion.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only once the user lets go, not on every progress change, so dragging
                // sends one seek.
                service.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        setTranspantBar();
        startService(new Intent(this, PlayerService.class));
        mHandler = new MyHandler(this);
        playEvent = new PlayEvent();
        service = new PlayerService();
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
        startTimer();
    }

    private void init() {
        // With no current item nothing is drawn and getPlayStatus is skipped, so isPlaying stays
        // false.
        PlayMode playMode = PlayUtils.findIsPlay();
        if (playMode == null) return;
        // Type 9 shows the "歌词" label; all other types show "文稿".
        if (playMode.getType() == 9) {
            tvContent.setText("歌词");
        } else {
            tvContent.setText("文稿");
        }
        popupMode = PlayUtils.findAdvertising();
        // The banner shows only when an ad record exists and the current item has hasAdvertising
        // equal to 1; otherwise it is hidden.
        if(popupMode!=null && playMode.getHasAdvertising()==1){
            advertising.setVisibility(View.VISIBLE);
            advertisingTx.setText(popupMode.getTitle());
            Glide.with(MyApplication.getContext()).load(popupMode.getImg()).into(advertisingImg);
        }else{
            advertising.setVisibility(View.GONE);
        }
        showBaseUi(playMode);
        getPlayStatus(playMode);//初始化时获取播放状态
    }

    //设置ui
    private void showBaseUi(PlayMode playMode) {
        // Falls back to the product title when the item has no resource title.
        title.setText(playMode.getResourceTitle()==null?playMode.getProductTitle():playMode.getResourceTitle());
        Glide.with(MyApplication.getContext()).load(playMode.getMainPhoto()).placeholder(R.drawable.book_def).into(musicImg);
        music_shop.setText(playMode.getName());
        audioDuration.setText(playMode.getDuration());
        // goodBookType 1, 2 and 3 each pick their own badge image; any other value hides the badge
        // group.
        if (playMode.getGoodBookType() == 1) {
            cgbGroup.setVisibility(View.VISIBLE);
            cgb.setImageResource(R.drawable.cgb_nb);
        } else if (playMode.getGoodBookType() == 2) {
            cgbGroup.setVisibility(View.VISIBLE);
            cgb.setImageResource(R.drawable.cgb_yb);
        }else if(playMode.getGoodBookType() == 3){
            cgbGroup.setVisibility(View.VISIBLE);
            cgb.setImageResource(R.drawable.cgb_rw);
        }else{
            cgbGroup.setVisibility(View.GONE);
        }
        if(playMode.getGoodBooksSymbol()==1){
            gbInro.setVisibility(View.VISIBLE);
        }else{
            gbInro.setVisibility(View.GONE);
        }
        int xhMode = (int) SPUtils.get(MyApplication.getContext(), "xhMode", 1);//循环
        if (xhMode == 1) {
            xhBtn.setImageResource(R.drawable.m_xh_sel1);
        } else {
            xhBtn.setImageResource(R.drawable.m_xh_sel2);
        }
        //停止播放标示位
        int closeTag = (int) UmenUtil.get(MyApplication.getContext(), "closeTag", 0);
        int closeTime = (int) UmenUtil.get(MyApplication.getContext(), "closeTime", 0);
        // closeTag 0 means no sleep timer; any other value shows the stored minute count, e.g.
        // closeTime 30 is shown as "30".
        if (closeTag == 0) {
            dsBtn.setImageResource(R.drawable.m_ds_sel);
            dsTimeStr.setVisibility(View.GONE);
        } else {
            dsBtn.setImageResource(R.drawable.m_ds_sel2);
            dsTimeStr.setVisibility(View.VISIBLE);
            dsTimeStr.setText(closeTime + "");
        }
        File myPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "rrymusic");
        if (!myPath.exists()) {
            myPath.mkdirs();
        }
        String packageFilePath = myPath.getAbsolutePath().concat("/").concat(playMode.getProductId() + ".mp3");
        // An existing file means the item was downloaded, so the button shows the done icon and
        // stays disabled; otherwise it is enabled again.
        if (Utils.isFile(packageFilePath)) {
            downAudio.setImageResource(R.drawable.m_xz2);
            downAudio.setEnabled(false);
        } else {
            downAudio.setImageResource(R.drawable.m_xz1);
            downAudio.setEnabled(true);
        }
    }

    private void getPlayStatus(PlayMode playMode) {
        // If the service is playing this same product and resource, only the controls are synced;
        // otherwise a PLAY with a one-track queue starts the item.
        if (service.getIsPlaying() && PlayUtils.isThisPlay(playMode.getProductId(), playMode.getResourceId())) {
            setPlayStatus();
        } else {
            playEvent = new PlayEvent();
            List<Song> list = new ArrayList<>();
            list.add(getSong(playMode.getAudioUrl()));
            playEvent.setAction(PlayEvent.Action.PLAY);
            playEvent.setQueue(list);
            EventBus.getDefault().post(playEvent);
        }
        // Set on both branches, so the first play-button tap after entering takes the pause or
        // resume path of toPlay.
        isPlaying = true;
        PlayUtils.setThisPlay(playMode.getProductId(), playMode.getResourceId());//启动初始化当前记录
    }
    private void toPlay(){
        // isPlay is flipped on every tap; the choice below uses only isPlaying and isStop.
        isPlay = !isPlay;
        PlayMode playMode = PlayUtils.findIsPlay();
        if (playMode == null) return;
        // Trace from entry with audio playing: isPlaying and isStop are true, so the tap posts
        // PAUSE and isStop becomes false; the next tap posts PREVIOES and isStop is true again.
        if (isPlaying) {
            if(isStop){
                if (service.getIsPlaying()) {
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                    playBtn.setImageResource(R.drawable.m_bf_sel);
                    isStop=!isStop;
                } else {//说明从没有播放过，则点击进行播放
                    //播放操作
                    List<Song> list = new ArrayList<>();
                    list.add(getSong(playMode.getAudioUrl()));
                    // This branch reuses the event held in playEvent and replaces its action and
                    // queue before posting.
                    playEvent.setAction(PlayEvent.Action.PLAY);
                    playEvent.setQueue(list);
                    EventBus.getDefault().post(playEvent);
                    playBtn.setImageResource(R.drawable.m_bf_sel);
                    // isPlaying turns false here, so the next tap takes the outer else branch and
                    // posts PLAY again.
                    isPlaying=!isPlaying;
                }
            }else{
                //暂停
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PREVIOES);
                EventBus.getDefault().post(playEvent);
                playBtn.setImageResource(R.drawable.m_zt_sel);
                isStop=!isStop;
            }
        } else {
            //暂停时点击播放
            List<Song> list = new ArrayList<>();
            list.add(getSong(playMode.getAudioUrl()));
            playEvent.setAction(PlayEvent.Action.PLAY);
            playEvent.setQueue(list);
            EventBus.getDefault().post(playEvent);
            playBtn.setImageResource(R.drawable.m_bf_sel);
            isPlaying=!isPlaying;
        }
        // Every tap saves the service's current position and duration, whichever branch ran.
        PlayUtils.savePlayRecor(service.getCurren(), service.getMDuration());//进行进度保存
    }

    private Song getSong(String url) {
        Song song = new Song();
        song.setPath(url);
        return song;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // isCompeletion is true only between onResume and onDestroy of this screen.
        UmenUtil.put(MyApplication.getContext(), "isCompeletion", false);
        closeTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmenUtil.put(MyApplication.getContext(), "isCompeletion", true);
        MobclickAgent.onResume(this);
    }

    private void changeNextAudio() {
        int xhMode = (int) SPUtils.get(MyApplication.getContext(), "xhMode", 1);
        // In list-loop mode the next item plays; when PlayUtils has no next item nothing happens.
        // In single-loop mode the current item is posted again from the start.
        if (xhMode == 1) {//下一首
            PlayMode playMode = PlayUtils.getNextAudio();//下一个
            if (playMode == null) return;
            PlayUtils.setAudioPlay(playMode.getProductId(), playMode.getResourceId());
            showPlayUI(playMode);
        } else {//循环
            PlayMode playMode = PlayUtils.findIsPlay();//当前一个
            PlayUtils.setAudioPlay(playMode.getProductId(), playMode.getResourceId());
            showPlayUI(playMode);
        }
    }

    private void playNext() {
        PlayMode playMode = PlayUtils.getNextAudio();//下一个
        if (playMode == null)
            return;
        // The button is disabled for 1000 ms so rapid taps cannot advance several tracks at once.
        nextBtn.setEnabled(false);
        PlayUtils.setAudioPlay(playMode.getProductId(), playMode.getResourceId());
        showPlayUI(playMode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextBtn.setEnabled(true);
            }
        }, 1000);
    }

    private void playLast() {
        PlayMode playMode = PlayUtils.getLastAudio();//上一个
        if (playMode == null)
            return;
        // Same 1000 ms lock as playNext, for the previous-track button.
        lastBtn.setEnabled(false);
        PlayUtils.setAudioPlay(playMode.getProductId(), playMode.getResourceId());
        showPlayUI(playMode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lastBtn.setEnabled(true);
            }
        }, 1000);
    }

    private void showPlayUI(PlayMode playMode) {
        // Marks the item as current first, so later findIsPlay calls and the progress record point
        // to it.
        PlayUtils.setThisPlay(playMode.getProductId(), playMode.getResourceId());
        //播放操作
        List<Song> list = new ArrayList<>();
        list.add(getSong(playMode.getAudioUrl()));
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setQueue(list);
        EventBus.getDefault().post(playEvent);
        playBtn.setImageResource(R.drawable.m_bf_sel);
        showBaseUi(playMode);
    }

    private String turnToTime(double current) {
        // Milliseconds are turned into seconds and rounded half up, e.g. 125400 becomes 125.4,
        // rounds to 125, and formats as "02:05"; 59500 rounds to 60 and gives "01:00".
        BigDecimal tempCurrent = new BigDecimal("" + current / 1000d);
        int time = Integer.parseInt(tempCurrent.setScale(0, BigDecimal.ROUND_HALF_UP).toString());//四舍五入取整
        int cent = time / 60;
        int sec = time % 60;
        // Minutes and seconds are padded to two digits; 100 minutes or more print with three
        // digits.
        String centStr = cent == 0 ? "00" : cent < 10 ? "0" + cent : "" + cent;
        String secStr = sec == 0 ? "00" : sec < 10 ? "0" + sec : "" + sec;
        return centStr + ":" + secStr;

    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha below 1 dims the whole activity window behind a popup; 1f restores it.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }


    @Subscribe
    public void onEventMainThread(String str) {
        switch (str) {
            // On audio focus loss, playback is paused, progress is saved and the service is
            // started again.
            case "audio":
               //失去音频
                playBtn.setImageResource(R.drawable.m_bf_sel);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                PlayUtils.savePlayRecor(service.getCurren(), service.getMDuration());
                startService(new Intent(this, PlayerService.class));
                break;
            case "phone":
                //来电话啦
                playBtn.setImageResource(R.drawable.m_bf_sel);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                PlayUtils.savePlayRecor(service.getCurren(), service.getMDuration());
                break;
            // When the service is playing, playback jumps to the saved position and the controls
            // are synced.
            case "2":
                if (service.getIsPlaying()) {
                    continuePlay();
                    setPlayStatus();
                }
                break;
            // When a track finishes, its saved position is deleted so it starts from zero next
            // time, and the next track is picked by loop mode.
            case "11":
                //播放完成->下一首
                PlayMode playModes = PlayUtils.findIsPlay();
                if (playModes != null) {
                    AudioRecordUtils.deleteData(new AudioRecord(playModes.getProductId(), playModes.getResourceId()));
                }
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    showToast("无网络连接，请检查网络");
                }
                changeNextAudio();
                if (popupWindow != null && popupWindow.isShowing()) {
                    // The open track list is dismissed, because its highlighted row no longer
                    // matches the new current track.
                    popupWindow.dismiss();
                }
                break;
            // Playback paused from outside this screen: isStop goes false so the next tap posts
            // PREVIOES.
            case "screenPause":
                isPlaying = true;
                isStop=false;
                playBtn.setImageResource(R.drawable.m_bf_sel);
                break;
            case "screenPre":
                // Playback resumed from outside: isStop goes true so the next tap posts PAUSE.
                isStop = true;
                playBtn.setImageResource(R.drawable.m_zt_sel);
                break;
        }
    }

    //继续进度
    private void continuePlay() {
        PlayMode playMode = PlayUtils.findIsPlay();
        if (playMode == null)
            return;
        // Seeks only when a saved record exists for this product and resource; the saved time is
        // cast to int before seeking.
        if (AudioRecordUtils.isSave(new AudioRecord(playMode.getProductId(), playMode.getResourceId()))) {
            AudioRecord audioRecord = AudioRecordUtils.findRecord(new AudioRecord(playMode.getProductId(), playMode.getResourceId()));
            if (audioRecord != null) {
                int time = (int) audioRecord.getSaveTime();
                service.seekTo(time);
            }
        }
    }


    private void setPlayStatus() {
        playBtn.setImageResource(R.drawable.m_zt_sel);
        isPlaying = true;
        isStop = true;
        // The bar's max is the duration, so getCurren() can be used as progress as is.
        seekBar.setMax(service.getMDuration());
        audioDuration.setText(turnToTime(service.getMDuration()));
        PlayUtils.savePlayRecor(service.getCurren(), service.getMDuration());
    }

    Timer timer = null;
    TimerTask task = null;

    //开启进度刷新
    private void startTimer() {
        // Any earlier timer and task are cancelled first, so repeated calls never leave two timers
        // ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        //进度控制
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it only sends an empty message;
                    // the handler does the view updates on its looper's thread.
                    mHandler.sendEmptyMessage(0);
                }
            };
        }
        if (timer != null && task != null) {
            // Starts at once and repeats every 1000 ms, which sets how often the seek bar and time
            // label refresh.
            timer.schedule(task, 0, 1000);
        }
    }

    private static class MyHandler extends Handler {
        /**
         * The activity is held weakly so queued ticks do not keep a finished activity in memory;
         * ticks arriving after it is collected are dropped.
         */
        private WeakReference<AudioPlayActivity> mWeakReference;

        public MyHandler(AudioPlayActivity activity) {
            mWeakReference = new WeakReference<AudioPlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.setAudioStatus();
        }
    }

    //设置播放状态,主要同步进行进度控制，更新ui上各种状态
    private void setAudioStatus() {
        seekBar.setProgress(service.getCurren());
        seekTime.setText(turnToTime(service.getCurren()));
        if (service.getIsPlaying()) {
            // Buffer percent becomes secondary progress, e.g. duration 200000 at 50 percent gives
            // 100000; it is only updated while playing.
            double percent = service.getMPercent();
            seekBar.setSecondaryProgress((int) (service.getMDuration() * (percent / 100)));
        }
    }

    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // A null token removes every pending tick message, so none reaches setAudioStatus after
        // the timer stops.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
