/*
 * Runs the home screen: four fragments sit in a NoScrollViewPager that the bottom buttons switch
 * through changeBtn, and a floating bar shows and controls playback. doBusiness sets up the pager,
 * EventBus and Aria, then calls initOther at once if agreePrivacy is stored, else only after
 * PrivacyActivity returns agreement. initOther starts PlayerService, requests permissions,
 * registers screen-off and connectivity receivers and sends OkGo requests for a version check, an
 * ad image saved through Aria and a popup. Playback commands go out as PlayEvent objects on
 * EventBus, with isPlay and isStop tracking the bar button, while string events and ScrollEvent
 * update the bar.
 */
package com.bratetia.xjlisten;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.activity.PrivacyActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioPlayActivity;
import com.bratetia.xjlisten.adapter.DwmmAPter;
import com.bratetia.xjlisten.fragment.sfragment.FirstFragment;
import com.bratetia.xjlisten.fragment.sfragment.FourthFragment;
import com.bratetia.xjlisten.fragment.sfragment.RrtFragment;
import com.bratetia.xjlisten.fragment.sfragment.ThirdFragment;
import com.bratetia.xjlisten.mode.BookShlfMode;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.mode.ScrollEvent;
import com.bratetia.xjlisten.mode.ShopMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.mode.UserReadCard;
import com.bratetia.xjlisten.mode.VersionMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.NotificationUtil;
import com.bratetia.xjlisten.utils.PlayListCacheUtils;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.PopUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.StudyTimeUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.NoScrollViewPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity {
    /**
     * changeBtn gives exactly one of these the selected text color and the other three the normal
     * color, matching the chosen position 1 to 4.
     */
    private TextView t1, t2, t3, t4;
    /**
     * Paired with t1 to t4: changeBtn sets the drawable ending in 1 on the selected one and the
     * one ending in 0 on the other three.
     */
    private ImageView i1, i2, i3, i4;
    /**
     * Holds the four fragments through adapter; changeBtn moves it to page position minus one, so
     * button 1 shows fragments[0].
     */
    private NoScrollViewPager pager;
    /**
     * audioFloat is the floating player bar; its visibility is set in onResume, showAudioFloat,
     * showFloat, widgetClick and the float and SPECIAL string events.
     */
    private LinearLayout m1, m2, m3, m4,audioFloat,floatQx;
    private DwmmAPter adapter;
    private ImageView floatBtn,floatImg;
    private TextView floatTitle,floatShop;
    /**
     * Both are set only in netFoucs, which runs only through initOther; onDestroy therefore
     * unregisters networkChangeReceiver only when it is non-null.
     */
    private IntentFilter intentFilter;
    private NetworkChangeReceiver networkChangeReceiver;
    private ImmersionBar mImmersionBar;
    private NotificationUtil mNotificationUtil;
    /**
     * Registered and unregistered only through registScreen and unregistScreen, which use
     * mReceiverTag to keep it registered at most once.
     */
    private ScreenReceiver screenReceiver;
    /**
     * Made with its constructor in doBusiness and asked for getIsPlaying, getCurren and
     * getMDuration throughout; finishApp makes a second, local PlayerService of its own.
     */
    private PlayerService service;

    /**
     * Array order is page order: FirstFragment is page 0 and FourthFragment page 3, which
     * changeBtn relies on.
     */
    private Fragment[] fragments = {
            new FirstFragment(),new RrtFragment(),new ThirdFragment(),new FourthFragment()
    };
    /**
     * Shared by every sender below, each of which assigns a fresh PlayEvent before setting its
     * action and posting it.
     */
    PlayEvent playEvent;
    @Override
    public int bindLayout() {
        return R.layout.activity_home;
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
        pager = $(R.id.mainPager);

        t1 = $(R.id.t1);
        t2 = $(R.id.t2);
        t3 = $(R.id.t3);
        t4 = $(R.id.t4);

        m1 = $(R.id.m1);
        m2 = $(R.id.m2);
        m3 = $(R.id.m3);
        m4 = $(R.id.m4);

        i1 = $(R.id.i1);
        i2 = $(R.id.i2);
        i3 = $(R.id.i3);
        i4 = $(R.id.i4);

        audioFloat = $(R.id.audioFloat);
        floatTitle = $(R.id.floatTitle);
        floatBtn = $(R.id.floatBtn);
        floatQx = $(R.id.floatQx);
        floatImg = $(R.id.floatImg);
        floatShop = $(R.id.floatShop);
    }

    @Override
    public void setListener() {
        // These ids are the ones widgetClick switches on; m1 to m4 lead to changeBtn 1 to 4.
        m1.setOnClickListener(this);
        m2.setOnClickListener(this);
        m3.setOnClickListener(this);
        m4.setOnClickListener(this);
        floatBtn.setOnClickListener(this);
        audioFloat.setOnClickListener(this);
        floatQx.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The ImmersionBar kept in mImmersionBar is destroyed again in onDestroy.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.transparentStatusBar().init();

        // DwmmAPter is given the fragments as a list in array order, so page i is fragments[i].
        ArrayList<Fragment> myFragment = new ArrayList<>();
        for (int i = 0; i < fragments.length;i++){
            myFragment.add(fragments[i]);
        }
        adapter = new DwmmAPter(getSupportFragmentManager(), myFragment);
        pager.setAdapter(adapter);

        // Registers showFloat and onEventMainThread as subscribers; the matching unregister is in
        // onDestroy, tying both to this activity's lifetime.
        EventBus.getDefault().register(this);
        mNotificationUtil = new NotificationUtil(this);
        // Registration lets HomeActivity$$DownloadListenerProxy forward Aria callbacks for
        // downloads started from this activity to running and taskComplete.
        Aria.download(this)
                .register();

        service = new PlayerService();
        // The stored flag defaults to false, so a first launch goes to PrivacyActivity before
        // anything in initOther runs.
        boolean agree = (boolean) SPUtils.get(this, "agreePrivacy", false);//是否同意了《隐私权协议》
        if (agree){
            initOther();
        } else {//弹出隐私协议权限
            // onActivityResult does not check request code 1; it acts on any RESULT_OK result.
            startActivityForResult(new Intent(this, PrivacyActivity.class),1);
        }
    }

    /**
     * Runs only after agreement is known, from doBusiness or onActivityResult; nothing it sets up
     * exists before then, which is why onDestroy checks networkChangeReceiver for null. The popup,
     * read-card check and study-time upload run only for a logged-in user, each testing
     * SimpleUtils.checkLogin separately.
     */
    private void initOther() {
        //启动播放服务
        Intent intent = new Intent(HomeActivity.this,PlayerService.class);
        startService(intent);

        //申请权限
        PermissionGen.with(HomeActivity.this).addRequestCode(100).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();

        //监听屏幕关闭
        registScreen();
        //监听网络
        netFoucs();
        //记录启动app的次数
        SimpleUtils.startApp();
        //检查app更新
        chechVesion();
        //获取首页广告
        getPic();
        //获取首页弹层数据
        if (SimpleUtils.checkLogin()){
            showPopup();
        }
        if (SimpleUtils.checkLogin()){//读卡签到
            // shopId defaults to 1 when none is stored; the stored value is cast to int.
            SimpleUtils.checkReadCard((int)SPUtils.get(MyApplication.getContext(),"shopId",1));
        }
        //删除文件夹里的文件
        PlayListCacheUtils.deleteAllCache();
        //记录听课时长
        if (SimpleUtils.checkLogin()){
            StudyTimeUtils.upStudyTime();
        }
    }

    //开启 监听屏幕关闭的广播
    private void registScreen(){
        // mReceiverTag stops a second registration; without it a repeated call would register a
        // new ScreenReceiver and lose the reference to the old one.
        if (!mReceiverTag) {
            screenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
            mReceiverTag = true;
        }
    }

    //关闭 监听屏幕关闭的广播
    private void unregistScreen(){
        if (mReceiverTag) {
            if (screenReceiver != null) {
                // The flag is cleared before unregistering, so the later calls from finishApp,
                // exitHasMusic and onDestroy skip unregisterReceiver once it has run.
                mReceiverTag = false;
                unregisterReceiver(screenReceiver);
            }
        }
    }


    private void showPopup() {
        String url = "http://app.audiohome.example/popup" + Utils.appendURL(this);
        OkGo.<String>post(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }
                    private void jsonData(String s) {
                        // Only a response that StatusUtils.getIsStatus accepts is parsed; a JSON
                        // error prints a stack trace and no popup is shown.
                        if (StatusUtils.getIsStatus(s)){
                            try {
                                JSONObject js = new JSONObject(s);
                                // The result object is turned back into a string for GsonUtils,
                                // which maps it onto PopupMode.
                                String rs = js.getJSONObject("result").toString();
                                PopupMode pm = GsonUtils.parseJsonWithGson(rs, PopupMode.class);
                                showPopupDialog(pm);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    private void showPopupDialog(final PopupMode pm){
        if (pm == null) return;
        if (!pm.isDisplayPopupExpand()) return;
        // The image is loaded once as a bitmap only to learn its width and height, which
        // showPopBywh needs to size the view; the dialog then loads the image again.
        Glide.with(MyApplication.getContext())
                .load(pm.getImg())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Stores the size in the width and height fields before passing it on;
                        // showPopBywh uses its own parameters of the same names.
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        showPopBywh(width,height,pm);
                    }
                });
    }

    /**
     * Written only by the bitmap callback in showPopupDialog; inside showPopBywh the parameters
     * shadow them.
     */
    int width = 0,height = 0;

    //根据图片高宽 显示弹出框
    private void showPopBywh(final int width, final int height, final PopupMode pm){
        // The bitmap arrives asynchronously, so the activity may already be finishing; no dialog
        // is built then.
        if (isFinishing()) return;
        // dlog is replaced on each call, and the close and image listeners dismiss whichever
        // dialog dlog holds when tapped.
        dlog = new Dialog(this, R.style.dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.showcode_pop,null);
        final ImageView img = inflate.findViewById(R.id.iv_img);
        LinearLayout close = inflate.findViewById(R.id.ll_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
        // Keeps the image's aspect ratio at four fifths of the screen width: for a 1080 px screen
        // and a 600 by 900 image, vv is 1.5, lp.width is 1080 - 216 = 864 and lp.height is 864 *
        // 1.5 = 1296.
        double vv = (double) height/width;
        lp.width = SimpleUtils.getScreenWidth() - SimpleUtils.getScreenWidth()/5;
        lp.height = (int) ((SimpleUtils.getScreenWidth() - SimpleUtils.getScreenWidth()/5) * vv);
        // The 50 px side margins are raw pixels, not scaled by screen density.
        lp.setMargins(50,0,50,0);
        img.setLayoutParams(lp);
        Glide.with(MyApplication.getContext())
                .load(pm.getImg())
                .skipMemoryCache(true)
                .into(img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image hands the PopupMode to PopUtils.jump, then closes the dialog.
                PopUtils pu = new PopUtils(MyApplication.getContext(),pm);
                pu.jump();
                dlog.dismiss();
            }
        });
        dlog.setContentView(inflate);
        Window dialogWindow = dlog.getWindow();
        // The window's attributes are read and written back unchanged; only the centered gravity
        // is set.
        WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp2);
        dlog.show();
    }


    /**
     * Last ad image URL read in getPic; taskComplete stores it under saveImg when Aria reports the
     * download finished.
     */
    String aImg = "";
    private void getPic() {
        // Unlike the version and popup requests, this URL gets no Utils.appendURL suffix.
        String url = "http://app.audiohome.example/indexAdvertising";
        OkGo.<String>post(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    private void jsonData(String s) {
                        // Only status 1 is handled; any other status leaves aImg unchanged and
                        // starts no download.
                        int i = StatusUtils.getStatus(s);
                        if (i == 1){
                            try {
                                JSONObject js = new JSONObject(s);
                                // Skips the download both when indexAdvertising is JSON null and
                                // when it is the literal string null.
                                if (!js.getJSONObject("result").isNull("indexAdvertising") && !js.getJSONObject("result").get("indexAdvertising").equals("null")){
                                    aImg = js.getJSONObject("result").getString("indexAdvertising");
                                    saveImg(aImg);
                                }
                            } catch (JSONException e) {}
                        }
                    }
                });
    }

    private void saveImg(String url){
        // Keeps the URL's last segment with its leading slash: a URL ending in /banner.png gives
        // /rryPic/banner.png.
        String filePath = "/rryPic" + url.substring(url.lastIndexOf("/"));
        // The folder is created before Aria gets the path, since the file is written inside it.
        makeRootDirectory();
        String path = Environment.getExternalStorageDirectory() + filePath;
        // create() starts the download; completion reaches taskComplete through the listener proxy
        // registered in doBusiness.
        Aria.download(this)
                .load(url)     //读取下载地址
                .setFilePath(path) //设置文件保存的完整路径
                .create();   //启动下载
    }

    /**
     * Empty, but HomeActivity$$DownloadListenerProxy calls it on every running update, so it has
     * to exist.
     */
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
    }
    /**
     * Stores aImg, not a value taken from task, so it records whatever URL getPic set last.
     */
    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        SPUtils.put(MyApplication.getContext(),"saveImg",aImg);
    }

    /**
     * Static and needs no instance; mkdir creates only the last folder level, and any exception is
     * swallowed so the caller goes on.
     */
    public static void makeRootDirectory() {
        String url = Environment.getExternalStorageDirectory() + "/rryPic";
        File file = null;
        try {
            file = new File(url);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set from the latest version response; showVersion receives it as a parameter of the same
     * name.
     */
    private VersionMode vm;
    private void chechVesion(){
        String url = "http://app.audiohome.example/api/getLatestVersion"+Utils.appendURL(this);
        OkGo.<String>post(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s) {
                        // Only status 1 is parsed; the result object becomes a VersionMode passed
                        // to showVersion.
                        int i = StatusUtils.getStatus(s);
                        if (i == 1){
                            try {
                                JSONObject json = new JSONObject(s);
                                JSONObject rs = null;
                                rs = json.getJSONObject("result");
                                vm = GsonUtils.parseJsonWithGson(rs.toString(), VersionMode.class);
                                showVersion(vm);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    String version;
    private void showVersion(VersionMode vm){
        // Concatenating with an empty string turns a null versionName into the text null instead
        // of a null reference.
        version = "" + getPackageInfo(this).versionName;
        // A plain string comparison: any difference from the server version, older or newer, shows
        // the dialog.
        if (!version.equals(vm.getVersion())){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.dialog_version,null);
            builder.setView(view);
            TextView v = view.findViewById(R.id.dVersion);
            v.setText("V"+vm.getVersion()+" 版本");
            TextView v2 = view.findViewById(R.id.versionContent);
            // Turns literal backslash-n pairs in the description into real line breaks.
            v2.setText(vm.getDescription().replace("\\n","\n"));
            Button btnUpdata = view.findViewById(R.id.btnUpdata);
            btnUpdata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without read permission the tap only requests it and leaves the dialog open;
                    // the download starts on a later tap once permission is held.
                    if (ContextCompat.checkSelfPermission(MyApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionGen.with(HomeActivity.this).addRequestCode(100).permissions( Manifest.permission.READ_EXTERNAL_STORAGE).request();
                    } else {
                        showToast("App更新中···");
                        upNewVersion(vm.getUrl(),vm.getVersion());
                        // After the download starts the dialog closes; progress then shows only in
                        // the notification.
                        dialog.dismiss();
                    }
                }
            });
            // dialog is shared with exitHasMusic; the update button dismisses whatever dialog
            // holds at tap time.
            dialog = builder.create();
            dialog.show();
        }
    }

    private void upNewVersion(final String url,final String newVersion){
        // OkGo saves the response to a file; onSuccess installs it only after the signature check,
        // and downloadProgress drives the notification.
        OkGo.<File>get(url).tag(this).execute(new FileCallback() {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                // A file not signed like this app is dropped silently, with no install and no
                // message.
                if (!isSignedLikeThisApp(MyApplication.getContext(), file)) {
                    return;
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri apkUri = FileProvider.getUriForFile(MyApplication.getContext(), "com.bratetia.xjlisten.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else if (Build.VERSION.SDK_INT < 19) {
                    Intent intent3 = new Intent();
                    intent3.setAction(Intent.ACTION_VIEW);
                    intent3.setData(Uri.parse(url));
                    startActivity(intent3);
                    return;
                } else {
                    intent.setDataAndType(Uri.parse("file://" + file.toString()),"application/vnd.android.package-archive");
                }
                startActivity(intent);
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                // Runs on every progress update: notification 100 is shown and given a percentage,
                // so progress 0.42 becomes 42.
                mNotificationUtil.showNotification(100,newVersion);
                mNotificationUtil.updateProgress(100,(int) (progress*100));
            }
        });
    }

    /**
     * Reads the signatures of the downloaded archive and of the installed app; missing data, a
     * different package name or any exception gives false. Signatures are compared as sets, so
     * order and repeats do not matter, but both sides must hold exactly the same certificates.
     */
    private static boolean isSignedLikeThisApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            if (!context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the lookup fails, after printing the stack trace.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public void widgetClick(View v) {
        // Each case matches an id registered in setListener; any other id does nothing.
        switch (v.getId()){
            case R.id.floatBtn:
                playClick();
                break;
            case R.id.m1:
                changeBtn(1);
                break;
            case R.id.m2:
                changeBtn(2);
                break;
            case R.id.m3:
                changeBtn(3);
                break;
            case R.id.m4:
                changeBtn(4);
                break;
            case R.id.audioFloat://跳转播放界面
                startActivity(AudioPlayActivity.class);
                break;
            case R.id.floatQx:
                // Playback is paused only if the service reports it is playing; the bar is hidden
                // and floatSwitch set to false either way, so onResume keeps it hidden unless
                // playback is on.
                if (service.getIsPlaying()){
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                }
                audioFloat.setVisibility(View.GONE);
                UmenUtil.put(MyApplication.getContext(),"floatSwitch",false);
                break;
        }
    }

    AlertDialog dialog;
    Dialog dlog;

    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true without calling super, so finishApp alone decides what happens.
        if ( KeyEvent.KEYCODE_BACK == keyCode){
            finishApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private  void finishApp(){
        // While playing, back opens exitHasMusic instead; otherwise two presses within 2000 ms
        // exit: a press at 10000 ms then one at 11500 ms exits, while a second press at 12500 ms
        // only shows the toast again and restarts the window.
        if (service.getIsPlaying()){
            exitHasMusic();
        } else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - exitTime) > 2000){
                showToast("再按一次退出程序");
                exitTime = currentTime;
            } else {
                // Exit order: stop PlayerService, record the exit time for a logged-in user,
                // unregister the screen receiver, stop the service again, close all activities,
                // then end the process.
                stopService(new Intent(MyApplication.getContext(), PlayerService.class));
                // This local instance shadows the service field; only it is asked about playback
                // here.
                PlayerService service = new PlayerService();
                if (service.getIsPlaying()){
                    service.stop();
                }
                //如果用户登录，则记录退出app的时间
                if (SimpleUtils.checkLogin()){
                    StudyTimeUtils.saveExit();
                }

                unregistScreen();
                stopService(new Intent(this, PlayerService.class));
                finishAll();
                System.exit(0);
            }
        }
    }

    /**
     * Shown when back is pressed during playback. quxiao only closes the dialog, bfexit finishes
     * this activity without stopping PlayerService, and queding records the exit time, stops the
     * service and ends the process.
     */
    private void exitHasMusic(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_m_layout,null);
        builder.setView(view);
        Button quxiao = view.findViewById(R.id.quxiao);
        Button queding = view.findViewById(R.id.queding);
        Button bfexit = view.findViewById(R.id.bfexit);
        TextView popTitle = view.findViewById(R.id.popTitle);
        popTitle.setText("请确认是否退出");
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bfexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unregistScreen();
                // Only this activity finishes; the process and PlayerService are not stopped here.
                HomeActivity.this.finish();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果用户登录，则记录退出app的时间
                if (SimpleUtils.checkLogin()){
                    // As in finishApp, the exit time is saved only for a logged-in user, before
                    // the service stops.
                    StudyTimeUtils.saveExit();
                }
                dialog.dismiss();

                unregistScreen();

                Intent intent = new Intent(HomeActivity.this, PlayerService.class) ;
                stopService(intent) ;

                finishAll();
                System.exit(0);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The bar is shown if floatSwitch is already true or playback is on, and the switch is
        // then saved as true; otherwise it is hidden and saved as false. Showing it also sets
        // isPlay, so the next playClick takes the pause or resume branch.
        if ((boolean) UmenUtil.get(this,"floatSwitch",false) || service.getIsPlaying()){
            UmenUtil.put(this,"floatSwitch",true);
            audioFloat.setVisibility(View.VISIBLE);
            floatBtn.setImageResource(R.drawable.fzt);
            // showAudioFloat may hide the bar again right away when playback is off, the network
            // is down or no user is logged in.
            showAudioFloat();
            isPlay = true;
        } else {
            audioFloat.setVisibility(View.GONE);
            floatBtn.setImageResource(R.drawable.fbf);
            UmenUtil.put(this,"floatSwitch",false);
        }
        // isShow is set true here and false in onPause and onStop.
        isShow = true;
    }

    private void showAudioFloat(){
        // Stricter than onResume: the bar stays visible only while playing, connected and logged
        // in. The title, shop name and image are still filled from PlayUtils.findIsPlay when the
        // bar is hidden.
        if (service.getIsPlaying() && NetUtils.isNetworkConnected(MyApplication.getContext()) && SimpleUtils.checkLogin()){
            SPUtils.put(MyApplication.getContext(),"floatSwitch",true);
            audioFloat.setVisibility(View.VISIBLE);
            floatBtn.setImageResource(R.drawable.fzt);
        } else {
            floatBtn.setImageResource(R.drawable.fbf);
            audioFloat.setVisibility(View.GONE);
        }
        PlayMode pm = PlayUtils.findIsPlay();
        if (pm == null) return;
        // Falls back to the product title when the resource has no title.
        floatTitle.setText(pm.getResourceTitle()==null?pm.getProductTitle():pm.getResourceTitle());
        floatShop.setText(pm.getName());
        Glide.with(MyApplication.getContext())
                .load(pm.getMainPhoto())
                .into(floatImg);
    }

    private void changeBtn(int position){
        // Being offline only adds a toast; the tab still switches.
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        // Positions other than 1 to 4 change nothing.
        switch (position){
            case 1:
                t1.setTextColor(getResources().getColor(R.color.home_bottom_txt_sel_color));
                t2.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t3.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t4.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                i1.setImageResource(R.drawable.home11);
                i2.setImageResource(R.drawable.home20);
                i3.setImageResource(R.drawable.home30);
                i4.setImageResource(R.drawable.home40);
                pager.setCurrentItem(0);
                break;
            case 2:
                t1.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t2.setTextColor(getResources().getColor(R.color.home_bottom_txt_sel_color));
                t3.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t4.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                i1.setImageResource(R.drawable.home10);
                i2.setImageResource(R.drawable.home21);
                i3.setImageResource(R.drawable.home30);
                i4.setImageResource(R.drawable.home40);
                pager.setCurrentItem(1);
                break;
            case 3:
                t1.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t2.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t3.setTextColor(getResources().getColor(R.color.home_bottom_txt_sel_color));
                t4.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                i1.setImageResource(R.drawable.home10);
                i2.setImageResource(R.drawable.home20);
                i3.setImageResource(R.drawable.home31);
                i4.setImageResource(R.drawable.home40);
                pager.setCurrentItem(2);
                break;
            case 4:
                t1.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t2.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t3.setTextColor(getResources().getColor(R.color.home_bottom_txt_nor_color));
                t4.setTextColor(getResources().getColor(R.color.home_bottom_txt_sel_color));
                i1.setImageResource(R.drawable.home10);
                i2.setImageResource(R.drawable.home20);
                i3.setImageResource(R.drawable.home30);
                i4.setImageResource(R.drawable.home41);
                pager.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume for the analytics session.
        MobclickAgent.onPause(this);
        isShow = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShow = false;
    }

    // singleTask：登录后回到这个首页，“我的”和书架按新的登录重新加载
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getDefault().post(new UserReadCard());
        EventBus.getDefault().post(new BookShlfMode());
    }

    @Override
    protected void onDestroy() {
        // Releases what doBusiness and initOther set up; the network receiver is non-null only if
        // initOther ran.
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        EventBus.getDefault().unregister(this);
        unregistScreen();
        if (networkChangeReceiver != null){
            unregisterReceiver(networkChangeReceiver);
        }
    }

    /**
     * isPlay is false until the first play through playClick or until onResume shows the bar;
     * isStop true means the next playClick pauses if playing, false means it posts PREVIOES. The
     * audio and phone events flip isStop rather than setting it.
     */
    boolean isPlay = false;
    boolean isStop = true;

    /**
     * Wraps a URL in a Song with only its path set; each queue sent to the service below holds one
     * such song.
     */
    private Song getSong(String url){
        Song song = new Song();
        song.setPath(url);
        return song;
    }

    /**
     * 滑动事件
     * @param event 1：上滑，显示悬浮播放条；其他：隐藏
     */
    @Subscribe
    public void showFloat(ScrollEvent event){
        // Nothing slides unless floatSwitch is on, the network is connected and the user is logged
        // in; otherwise the bar is hidden without animation. The visibility checks stop the same
        // animation from replaying on repeated scroll events.
        if ((boolean) UmenUtil.get(MyApplication.getContext(),"floatSwitch",false) && NetUtils.isNetworkConnected(MyApplication.getContext()) && SimpleUtils.checkLogin()){
            if (event.getScrollOrention() == 1){
                if (audioFloat.getVisibility() == View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.float_in);
                    audioFloat.setVisibility(View.VISIBLE);
                    audioFloat.startAnimation(animation);
                    audioFloat.setEnabled(true);
                    audioFloat.setClickable(true);
                }
            } else {
                if (audioFloat.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.float_out);
                    audioFloat.setVisibility(View.GONE);
                    audioFloat.startAnimation(animation);
                    audioFloat.setEnabled(false);
                    audioFloat.setClickable(false);
                }
            }
        } else {
            audioFloat.setVisibility(View.GONE);
        }
    }

    boolean isShow = true;//是否在当前界面

    //根据设置的播放模式决定播放的音频及UI
    private void changeNextAudio(){
        // When isCompeletion is true, playback does not advance and the button keeps the paused
        // icon its caller set.
        if ((boolean)UmenUtil.get(MyApplication.getContext(),"isCompeletion",false))return;
        //判断播放模式，用于显示UI
        int xhMode = (int) SPUtils.get(MyApplication.getContext(),"xhMode",1);
        if (xhMode == 1){//顺序播放为下一首
            PlayMode pm = PlayUtils.getNextAudio();
            // PlayUtils.setAudioPlay receives the product and resource ids before showPlayUI marks
            // the same item.
            PlayUtils.setAudioPlay(pm.getProductId(),pm.getResourceId());
            showPlayUI(pm);
        } else {//单曲循环或随机播放都为当前一首
            PlayMode pm = PlayUtils.findIsPlay();
            PlayUtils.setAudioPlay(pm.getProductId(),pm.getResourceId());
            showPlayUI(pm);
        }
    }

    //刷新底部UI
    private void showPlayUI(PlayMode pm){
        // Called only from changeNextAudio; it also sends the PLAY event itself, so its caller
        // posts nothing.
        PlayUtils.setThisPlay(pm.getProductId(),pm.getResourceId());//改变播放的音频为下一首
        List<Song> queue = new ArrayList<>();
        //通知service播放下一首
        queue.add(getSong(pm.getAudioUrl()));
        playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setQueue(queue);
        EventBus.getDefault().post(playEvent);
        //刷新底部UI，主要是换标题和图片，播放按钮默认已经是播放状态了
        showBaseUi(pm);
    }

    //底部UI
    private void showBaseUi(PlayMode pm){
        // Same title fallback as showAudioFloat: product title when the resource title is null.
        floatTitle.setText(pm.getResourceTitle()==null?pm.getProductTitle():pm.getResourceTitle());
        floatShop.setText(pm.getName());
        Glide.with(MyApplication.getContext())
                .load(pm.getMainPhoto())
                .into(floatImg);
    }

    //播放或暂停
    private void playClick(){

        PlayMode pm = PlayUtils.findIsPlay();
        if (pm == null) return;
        //如果服务没开启则开启
        if (!isServiceRunning("com.bratetia.xjlisten.PlayerService")){
            Intent intent = new Intent(HomeActivity.this, PlayerService.class);
            startService(intent);
        }
        // Three states: isPlay false posts PLAY and sets isPlay; isPlay and isStop true pause if
        // playing, saving the position, or post PLAY if not; isPlay true with isStop false posts
        // PREVIOES and sets isStop back to true. From onResume with playback on, taps go pause,
        // PREVIOES, pause and so on while the service reports playing.
        playEvent = new PlayEvent();
        if (isPlay){
            if (isStop){
                if (service.getIsPlaying()){
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                    isStop = !isStop;
                    floatBtn.setImageResource(R.drawable.fbf);
                    // Saves the service's current position and duration at the moment of pausing.
                    PlayUtils.savePlayRecor(service.getCurren(),service.getMDuration());
                }else {
                    List<Song> queue = new ArrayList<>();
                    queue.add(getSong(pm.getAudioUrl()));
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PLAY);
                    playEvent.setQueue(queue);
                    EventBus.getDefault().post(playEvent);
                    // isPlay is already true on this branch; isStop stays true, so the next tap
                    // pauses.
                    isPlay = true;
                    floatBtn.setImageResource(R.drawable.fzt);
                }
            }else {
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PREVIOES);
                EventBus.getDefault().post(playEvent);
                isStop = !isStop;
                floatBtn.setImageResource(R.drawable.fzt);
            }
        } else {
            // First tap from a fresh state: a PLAY event with a one-song queue, and isPlay flips
            // to true.
            List<Song> queue = new ArrayList<>();
            queue.add(getSong(pm.getAudioUrl()));
            playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PLAY);
            playEvent.setQueue(queue);
            EventBus.getDefault().post(playEvent);
            isPlay = !isPlay;
            floatBtn.setImageResource(R.drawable.fzt);
        }
    }

    /**
     * Acts only when the screen is off: ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired,
     * and the lock, given a 15000 ms timeout, is released straight after.
     */
    public static void  wakeUpAndUnlock(){
        PowerManager pm = (PowerManager) MyApplication.getContext().getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()){
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "service");
            wl.acquire(15000); //点亮屏幕
            wl.release(); //任务结束后释放
        }
    }

    /**
     * getRunningServices with Integer.MAX_VALUE asks for every running service; a null or empty
     * list gives false, as does no class-name match.
     */
    private boolean isServiceRunning(String serviceName) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceName.equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while screenReceiver is registered; only registScreen and unregistScreen change it.
     */
    private boolean mReceiverTag = false;

    /**
     * Has no threadMode, so EventBus delivers it on the posting thread; the method name does not
     * change that. Strings not listed are ignored.
     */
    @Subscribe
    public void onEventMainThread(String url){
        switch (url){
            case "11":
                // 11 saves the current position, shows the paused icon and moves on per xhMode
                // through changeNextAudio.
                PlayUtils.savePlayRecor(service.getCurren(),service.getMDuration());
                floatBtn.setImageResource(R.drawable.fbf);
                changeNextAudio();
                break;
            case "float":
                // float makes the bar match the stored floatSwitch.
                boolean isOpen = (boolean)UmenUtil.get(MyApplication.getContext(),"floatSwitch",false);
                if (isOpen){//显示播放控制
                    audioFloat.setVisibility(View.VISIBLE);
                } else {
                    audioFloat.setVisibility(View.GONE);
                }
                break;
            case "audio":
                floatBtn.setImageResource(R.drawable.fbf);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                // Flipped, not set: two pauses in a row leave isStop where it started.
                isStop = !isStop;
                break;
            case "phone":
                floatBtn.setImageResource(R.drawable.fbf);
                playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.PAUSE);
                EventBus.getDefault().post(playEvent);
                isStop = !isStop;
                break;
            case "2":
                // 2 refreshes the bar through showAudioFloat, then forces the switch on and the
                // playing icon even if showAudioFloat just hid the bar.
                showAudioFloat();
                UmenUtil.put(this,"floatSwitch",true);
                floatBtn.setImageResource(R.drawable.fzt);
                PlayUtils.savePlayRecor(service.getCurren(),service.getMDuration());
                break;
            case "SPECIAL":
                // SPECIAL always hides the bar, and pauses playback unless isSpecial is stored as
                // true.
                boolean iszt = (boolean) SPUtils.get(MyApplication.getContext(),"isSpecial",false);
                audioFloat.setVisibility(View.GONE);
                if (!iszt){
                    playEvent = new PlayEvent();
                    playEvent.setAction(PlayEvent.Action.PAUSE);
                    EventBus.getDefault().post(playEvent);
                }
                break;

        }
    }

    /**
     * Called once from initOther. A CONNECTIVITY_ACTION registration gets the current state right
     * away, which is why the receiver ignores its first connected callback.
     */
    private void netFoucs(){
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver,intentFilter);
    }

    /**
     * Cleared by the first broadcast, connected or not; a loss of network also clears it, so the
     * next reconnect posts ShopMode.
     */
    boolean isFirst = true;
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtils.isNetworkConnected(MyApplication.getContext())){
                if (isFirst){
                    isFirst = false;
                } else {
                    // Each reconnect after the first broadcast posts ShopMode(true) on EventBus.
                    EventBus.getDefault().post(new ShopMode(true));
                }
            } else {
                isFirst = false;
                showToast("无网络连接，请检查网络");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving PrivacyActivity with back, keeps the
        // home screen up without running initOther.
        if (resultCode == Activity.RESULT_OK) {
            // An OK result without agreement closes the activity; agreement starts initOther.
            boolean boo = data.getBooleanExtra("agreePrivacy",false);
            if (boo){
                initOther();
            } else {
                finish();
            }
        }
    }

}
