/*
 * Drives the settings screen: it shows account, text-size, about, feedback and version entries and
 * routes their clicks through widgetClick by view id. It also offers a sleep timer and an app
 * update. doBusiness runs the setup: it reads the installed version name and the isLogin flag,
 * then asks the server for the latest version; the parsed reply is kept in vm and later compared
 * by versionClick. The sleep-timer popup stores the chosen option as closeTag and restarts
 * QuitTimer. The update path downloads a package, accepts it only if its package name and signing
 * certificates match the installed app, then hands it to the system installer; logging out stops
 * playback, wipes local records and preferences, and posts EventBus events.
 */
package com.bratetia.xjlisten.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.QuitTimer;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.AddressBean;
import com.bratetia.xjlisten.mode.BookShlfMode;
import com.bratetia.xjlisten.mode.StudyTimeMode;
import com.bratetia.xjlisten.mode.VersionMode;
import com.bratetia.xjlisten.utils.AudioRecordUtils;
import com.bratetia.xjlisten.utils.CacheUtils;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.NotificationUtil;
import com.bratetia.xjlisten.utils.PlayRecordDBDao;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.BasePopupWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kr.co.namee.permissiongen.PermissionGen;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    /**
     * Marker shown only when the server's version string differs from the installed versionName;
     * showVersion toggles it.
     */
    private TextView hasNewVersion;

    private LinearLayout exit;
    /**
     * Read from preferences in doBusiness. It decides whether the profile and security rows open
     * their own screens or the login screen, and whether the logout row is shown.
     */
    private boolean isLogin = false;
    private LinearLayout toPersonData;
    private ImageView back;
    private LinearLayout toSafe;
    private LinearLayout toChangeTextSize;
    private LinearLayout toAboutUs;
    private LinearLayout vClick;
    private LinearLayout dsbf;
    private LinearLayout yjClick;

    @Override
    public int bindLayout() {
        return R.layout.activity_setting;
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
        toPersonData = (LinearLayout) $(R.id.toPersonData);
        back = (ImageView) $(R.id.back);
        toSafe = (LinearLayout) $(R.id.toSafe);
        toChangeTextSize = (LinearLayout) $(R.id.toChangeTextSize);
        exit = (LinearLayout) $(R.id.exit);
        toAboutUs = (LinearLayout) $(R.id.toAboutUs);
        vClick = (LinearLayout) $(R.id.vClick);
        hasNewVersion = (TextView) $(R.id.hasNewVison);
        dsbf = (LinearLayout) $(R.id.dsbf);
        yjClick = (LinearLayout) $(R.id.yjClick);
    }

    @Override
    public void setListener() {
        // Each row registers this activity as its click listener; widgetClick below tells them
        // apart by view id.
        toPersonData.setOnClickListener(this);
        back.setOnClickListener(this);
        toSafe.setOnClickListener(this);
        toChangeTextSize.setOnClickListener(this);
        exit.setOnClickListener(this);
        toAboutUs.setOnClickListener(this);
        vClick.setOnClickListener(this);
        dsbf.setOnClickListener(this);
        yjClick.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Returns RESULT_OK with an empty intent before closing, as exitApp also does
                // after logout.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.toPersonData:
                // Network is checked before login state, so an offline user gets a toast rather
                // than the login screen.
                if (NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    if (isLogin) {
                        this.startActivity(PersonDataActivity.class);
                    } else {
                        this.startActivity(LoginActivity.class);
                    }
                } else {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                }
                break;
            case R.id.toSafe:
                if (NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    if (isLogin) {
                        this.startActivity(SafeManagerActivity.class);
                    } else {
                        this.startActivity(LoginActivity.class);
                    }
                } else {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                }

                break;
            case R.id.toChangeTextSize:
                this.startActivity(ChangeTextSizeActivity.class);
                break;
            case R.id.exit:
                exitUser();
                break;
            case R.id.toAboutUs:
                this.startActivity(AboutUsActivity.class);
                break;
            case R.id.vClick:
                versionClick();
                break;
            case R.id.dsbf:
                showTzbf();
                break;
            case R.id.yjClick:
                this.startActivity(FeedBackActivity.class);
                break;
        }
    }

    /**
     * Views of the sleep-timer popup, each row paired with a check-mark image; all are reassigned
     * every time showTzbf inflates a fresh layout.
     */
    LinearLayout noOpen;
    ImageView inoOpen;
    LinearLayout tiem1;
    ImageView itiem1;
    LinearLayout tiem2;
    ImageView itiem2;
    LinearLayout tiem3;
    ImageView itiem3;
    LinearLayout tiemDiy;
    ImageView itimeDiy;

    /**
     * Builds the sleep-timer popup and marks the current choice from closeTag: 0 off, 1 ten
     * minutes, 2 thirty, 3 sixty, and anything else, including 4, the custom time. Choosing a row
     * saves the new tag and restarts QuitTimer with the duration in milliseconds; the off row
     * passes 0L.
     */
    private void showTzbf() {
        // Starts PlayerService before any timer is chosen; if the service is already running,
        // Android only delivers another start request.
        this.startService(new Intent(MyApplication.getContext(), PlayerService.class));
        View popupView = LayoutInflater.from(this).inflate(R.layout.item_showtzbf, null);
        noOpen = (LinearLayout) popupView.findViewById(R.id.noOpen);
        inoOpen = (ImageView) popupView.findViewById(R.id.inoOpen);

        tiem1 = (LinearLayout) popupView.findViewById(R.id.tiem1);
        itiem1 = (ImageView) popupView.findViewById(R.id.itiem1);

        tiem2 = (LinearLayout) popupView.findViewById(R.id.tiem2);
        itiem2 = (ImageView) popupView.findViewById(R.id.itiem2);

        tiem3 = (LinearLayout) popupView.findViewById(R.id.tiem3);
        itiem3 = (ImageView) popupView.findViewById(R.id.itiem3);
        tiemDiy = (LinearLayout) popupView.findViewById(R.id.tiemDiy);
        itimeDiy = (ImageView) popupView.findViewById(R.id.itimeDiy);

        // The stored value comes back as an Object and is unboxed to int; the default 0 means no
        // timer.
        int i = (int) UmenUtil.get(MyApplication.getContext(), "closeTag", 0);
        if (i==0) {
            inoOpen.setVisibility(View.VISIBLE);
            itiem1.setVisibility(View.INVISIBLE);
            itiem2.setVisibility(View.INVISIBLE);
            itiem3.setVisibility(View.INVISIBLE);
            itimeDiy.setVisibility(View.INVISIBLE);
        } else if (i==1) {
            inoOpen.setVisibility(View.INVISIBLE);
            itiem1.setVisibility(View.VISIBLE);
            itiem2.setVisibility(View.INVISIBLE);
            itiem3.setVisibility(View.INVISIBLE);
            itimeDiy.setVisibility(View.INVISIBLE);
        } else if (i==2) {
            inoOpen.setVisibility(View.INVISIBLE);
            itiem1.setVisibility(View.INVISIBLE);
            itiem2.setVisibility(View.VISIBLE);
            itiem3.setVisibility(View.INVISIBLE);
            itimeDiy.setVisibility(View.INVISIBLE);
        } else if (i==3) {
            inoOpen.setVisibility(View.INVISIBLE);
            itiem1.setVisibility(View.INVISIBLE);
            itiem2.setVisibility(View.INVISIBLE);
            itiem3.setVisibility(View.VISIBLE);
            itimeDiy.setVisibility(View.INVISIBLE);
        }else {
            inoOpen.setVisibility(View.INVISIBLE);
            itiem1.setVisibility(View.INVISIBLE);
            itiem2.setVisibility(View.INVISIBLE);
            itiem3.setVisibility(View.INVISIBLE);
            itimeDiy.setVisibility(View.VISIBLE);
        }

        noOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmenUtil.put(MyApplication.getContext(), "closeTag", 0);
                QuitTimer.getInstance().start(0L);
                // popupWindow is read when the row is clicked, after it has been assigned further
                // down, so these listeners can refer to it before it exists.
                popupWindow.dismiss();
            }
        });
        tiem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("设置成功，将于10分钟后关闭");
                UmenUtil.put(MyApplication.getContext(), "closeTag", 1);
                // 10 * 60 * 1000L = 600,000 ms; the L suffix keeps the product in long arithmetic.
                QuitTimer.getInstance().start(10 * 60 * 1000L);
                popupWindow.dismiss();
            }
        });
        tiem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("设置成功，将于30分钟后关闭");
                UmenUtil.put(MyApplication.getContext(), "closeTag", 2);
                QuitTimer.getInstance().start(30 * 60 * 1000L);
                popupWindow.dismiss();
            }
        });
        tiem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("设置成功，将于60分钟后关闭");
                UmenUtil.put(MyApplication.getContext(), "closeTag", 3);
                QuitTimer.getInstance().start(60 * 60 * 1000L);
                popupWindow.dismiss();
            }
        });
        tiemDiy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the picker opens; closeTag changes only if the picker
                // then reports at least one minute.
                popupWindow.dismiss();
                showDiyTime();
            }
        });
        popupWindow = new BasePopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    private TimePickerView pvTime;

    /**
     * Shows an hours-and-minutes picker and reads the chosen time of day as a duration: hours
     * times 60 plus minutes. The range is limited to 01:01 through 02:59, so picks inside it span
     * 61 to 179 minutes.
     */
    private void showDiyTime() {
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2017, 10, 17,1,01);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2017, 10, 17,2,59);
        //时间选择器 ，自定义布局
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Example: picking 01:30 gives 1 * 60 + 30 = 90 minutes, so QuitTimer gets
                // 5,400,000 ms and closeTag becomes 4.
                if (getTime(date)>=1) {
                    UmenUtil.put(MyApplication.getContext(), "closeTag", 4);
                    QuitTimer.getInstance().start(getTime(date) * 60 * 1000L);
                    showToast("设置成功，将于" + getTime(date) + "分钟后关闭");
                }
            }
        })
                .setDate(selectedDate)
                .setType(TimePickerView.Type.HOURS_MINS)
                .setRangDate(startDate, endDate)
                .setContentSize(20)
                .setLabel("", "", "", "", "", "")
                .setLayoutRes(R.layout.pickview_bf_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel value to onTimeSelect above;
                                // the cancel icon only dismisses and saves nothing.
                                pvTime.returnData(v);
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.dismiss();
                            }
                        });
                    }
                })
                .setDividerColor(Color.BLACK)
                .build();

        // Positions the wheels at 00:01 after build, replacing the current-time position given to
        // the builder.
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.set(2017, 10, 17,0,01);
        pvTime.setDate(nowCalendar);
        pvTime.show();
    }

    /**
     * Formats hour and minute separately in the default time zone and combines them; 02:05 gives 2
     * * 60 + 5 = 125.
     */
    private int getTime(Date date) {//时分换算为分钟数
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        return Integer.parseInt(hourFormat.format(date)) * 60 + Integer.parseInt(minuteFormat.format(date));
    }

    /**
     * Shared by the version dialog and the logout dialog; the button listeners dismiss whichever
     * one was created last.
     */
    private AlertDialog dialog;

    /**
     * Does nothing until the latest-version request has filled vm. Equal version strings mean up
     * to date; any difference at all, older or newer, opens the update dialog.
     */
    private void versionClick() {
        if (vm == null)
            return;
        if (version.equals(vm.getVersion())) {
            showToast("已是最新版本");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_version, null);
            builder.setView(v);//自定义dialog
            TextView title = (TextView) v.findViewById(R.id.dVersion);
            title.setText("V" + vm.getVersion() + " 版本");
            TextView content = (TextView) v.findViewById(R.id.versionContent);
            // Turns each two-character backslash-n sequence in the server text into a real line
            // break.
            content.setText(vm.getDescription().replace("\\n", "\n"));
            Button btnUpdata = (Button) v.findViewById(R.id.btnUpdata);
            btnUpdata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without read permission only the request is made, with code 100; the
                    // download starts on a later tap once permission is held.
                    if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionGen.with(SettingActivity.this).addRequestCode(100).permissions(Manifest.permission.READ_EXTERNAL_STORAGE).request();
                    } else {
                        showToast("App更新中···");
                        upNewVersion(vm.getUrl(), vm.getVersion());
                        dialog.dismiss();
                    }
                }
            });

            dialog = builder.create();
            dialog.show();
        }
    }

    private NotificationUtil mNotificationUtil;

    /**
     * Downloads the package under this activity's tag and shows progress in notification id 100.
     * On success it checks the signature before launching the installer.
     */
    private void upNewVersion(String u, final String versionName) {
        GetRequest getRequest = OkGo.get(u).tag(this);
        getRequest.execute(new FileCallback() {
            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                mNotificationUtil.showNotification(100, versionName);
                // Progress is multiplied by 100 and truncated, so 0.427 shows as 42.
                mNotificationUtil.updateProgress(100, (int) (progress * 100));
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                // A package that fails the check is deleted and never passed to the installer.
                if (!isSignedAsThisApp(file)) {
                    file.delete();
                    showToast("安装包校验失败");
                    return;
                }
                Intent intent = new Intent();
                //从非Activity的回调中启动，需要将flag设置为FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                //判断是否是AndroidN以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.bratetia.xjlisten.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and its signing
     * certificates equal the installed ones as a set. Comparing sets ignores order but not extra
     * or missing entries: installed {A} against archive {A, B} fails. Any missing piece or failed
     * lookup yields false.
     */
    private boolean isSignedAsThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            Set<Signature> expected = new HashSet<>();
            for (Signature s : installed.signatures) {
                expected.add(s);
            }
            Set<Signature> actual = new HashSet<>();
            for (Signature s : archive.signatures) {
                actual.add(s);
            }
            return expected.equals(actual);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks for confirmation; only the confirm button runs exitApp, after closing the dialog.
     */
    private void exitUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_del_layout, null);
        builder.setView(v);//自定义dialog
        Button quxiao = (Button) v.findViewById(R.id.quxiao);
        Button queding = (Button) v.findViewById(R.id.queding);
        TextView popTitle = (TextView) v.findViewById(R.id.popTitle);
        popTitle.setText("是否退出当前账号");
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitApp();
            }
        });
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Logs out locally in a fixed order: stop playback and the float switch, clear play records,
     * caches, audio records and study-time rows, send the logout request, then clear all
     * preferences. The request's result is ignored, and the cleanup does not wait for it.
     */
    private void exitApp() {
        PlayerService playerService = new PlayerService();
        if (playerService.getIsPlaying()) {
            playerService.stop();
            stopService(new Intent(this, PlayerService.class));
            SPUtils.put(MyApplication.getContext(), "floatSwitch", false);
        }
        PlayRecordDBDao playRecordDBDao = new PlayRecordDBDao(this);
        // The DAO is opened before deleting and closed right after.
        playRecordDBDao.openDataBase();
        playRecordDBDao.deleteAllData();
        playRecordDBDao.closeDataBase();
        CacheUtils.deleteAllCache();
        AudioRecordUtils.deletAll();
        DataSupport.deleteAll(StudyTimeMode.class);
        PostRequest stringPostRequest = OkGo.post("http://app.example/user/Logout" + Utils.appendURL(this)).tag(this);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
        // Clears every stored preference, including the isLogin flag that doBusiness reads.
        SPUtils.clear(this);
        setResult(RESULT_OK, new Intent());
        // Posts empty AddressBean and BookShlfMode events to any subscribers registered for those
        // types before the screen closes.
        EventBus.getDefault().post(new AddressBean());
        EventBus.getDefault().post(new BookShlfMode());
        finish();
    }

    /**
     * Latest version reported by the server; it stays null until a successful reply, and while
     * null versionClick does nothing.
     */
    private VersionMode vm;

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();

        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // Must exist before any download starts, since downloadProgress calls it directly.
        mNotificationUtil = new NotificationUtil(this);
        PackageInfo pi = getPackageInfo(this);
        version = pi.versionName + "";
        isLogin = (boolean) SPUtils.get(this, "isLogin", false);
        // The logout row is visible only when logged in.
        if (isLogin) {
            exit.setVisibility(View.VISIBLE);
        } else {
            exit.setVisibility(View.GONE);
        }
        PostRequest stringPostRequest = OkGo.post("http://app.example/api/getLatestVersion" + Utils.appendURL(this)).tag(this);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        jsonObject = jsonObject.getJSONObject("result");

                        vm = GsonUtils.parseJsonWithGson(jsonObject.toString(), VersionMode.class);
                        showVersion(vm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    /**
     * Installed versionName, set in doBusiness and again in showVersion, and compared as a plain
     * string.
     */
    String version;

    /**
     * Shows the marker whenever the strings differ; no ordering of versions is attempted.
     */
    private void showVersion(VersionMode mode) {
        PackageInfo pi = getPackageInfo(this);
        version = pi.versionName + "";
        if (version.equals(mode.getVersion())) {
            hasNewVersion.setVisibility(View.INVISIBLE);
        } else {
            hasNewVersion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取程序信息
     *
     * @param context
     * @return
     */
    private static PackageInfo getPackageInfo(Context context) {
        // Returns null if the lookup throws; the exception is only printed.
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * The sleep-timer popup, replaced by a new BasePopupWindow on each showTzbf call.
     */
    PopupWindow popupWindow;

}
