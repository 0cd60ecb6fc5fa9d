/*
 * Runs the personal-profile screen, where the user edits nickname, sex, birthday, job and avatar,
 * starting from the values cached in SPUtils. getSpData fills the views and keeps snapshots of
 * four texts, and exitClick later compares against those snapshots to decide whether to ask before
 * leaving. Sex and job come from bottom-sheet dialogs, the birthday from a date picker, and
 * nickname and custom job from child activities whose results arrive in onActivityResult. Saving
 * posts the four texts to the server and caches them only on success. The avatar is saved locally,
 * uploaded through PutObjectSamples, and its resulting URL comes back through the Handler and is
 * then posted with loadImg.
 */
package com.bratetia.xjlisten.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bumptech.glide.Glide;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.UserReadCard;
import com.bratetia.xjlisten.utils.FileUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PutObjectSamples;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kr.co.namee.permissiongen.PermissionGen;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 */
public class PersonDataActivity extends BaseActivity {


    /**
     * Clickable rows that open the nickname, sex, birthday and job editors; setListener registers
     * each with this activity.
     */
    private LinearLayout toChangeName, toChangeSex, toChangeBirth, toChangeJob;
    private TextView userName, userPhone;
    private ImageView back;
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;
    private CircleImageView img_head;
    private TextView sex, birthday, job;
    /**
     * Check marks of the four fixed job options; reassigned from each newly inflated job dialog in
     * ChangeJobView, so they always point at the latest dialog's views.
     */
    private ImageView j1, j2, j3, j4;
    private LinearLayout l1, l2, l3, l4, l5;
    private TextView saveData;
    /**
     * Snapshots of the sex, birthday, job and nickname texts taken in getSpData, used by exitClick
     * to detect unsaved edits.
     */
    private String sex1, birth1, job1, name1;
    /**
     * Kept as a field so the custom layout's buttons can call returnData and dismiss on the picker
     * built in selecBir.
     */
    private TimePickerView pvTime;

    /**
     * Dispatches clicks from the seven views registered in setListener; request code 102 must
     * match the case handled in onActivityResult for the new nickname.
     */
    @Override
    public void widgetClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.back:
                exitClick();
                break;
            case R.id.toChangename: //修改昵称
                startActivityForResult(new Intent(this, ChangeNameActivity.class), 102);
                break;
            case R.id.image_head: //修改头像
                loadPicture();
                break;
            case R.id.toChangeSex:  //修改性别
                selecSex();
                break;
            case R.id.toChangeBir: //修改生日
                selecBir();
                break;
            case R.id.toChangeJob:  //修改职业
                selecJob();
                break;
            case R.id.saveData:  //保存资料
                // The saveData case has no break and falls into default, which only breaks, so
                // nothing more runs.
                saveUserData();
            default:
                break;
        }
    }

    //退出
    private void exitClick() {
        // Unchanged only if all four texts equal their snapshots; for example, if sex1 is "男" and
        // the user picked "女", this is false and the confirm dialog shows. The avatar is not part
        // of this check.
        if (sex.getText().toString().equals(sex1) && birthday.getText().toString().equals(birth1) && job.getText().toString().equals(job1) && userName.getText().toString().equals(name1)) {
            //发送更改消息
            EventBus.getDefault().post(new UserReadCard());
            finish();
        } else {
            // Builds the confirm dialog from a custom layout; the buttons are wired before create,
            // but their listeners only read adialog when clicked, by which time it has been
            // assigned.
            AlertDialog.Builder builder = new AlertDialog.Builder(PersonDataActivity.this);
            View dialog = LayoutInflater.from(PersonDataActivity.this).inflate(R.layout.dialog_del_layout, null);
            builder.setView(dialog);
            Button qx = dialog.findViewById(R.id.quxiao);
            Button qd = dialog.findViewById(R.id.queding);

            TextView titles = dialog.findViewById(R.id.popTitle);
            titles.setText("请确认是否保存后退出");
            qx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog and keeps the user on the page with the edits
                    // intact.
                    adialog.dismiss();
                }
            });
            qd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm closes the dialog, posts the refresh event and finishes the
                    // activity; saveUserData is not called on this path.
                    adialog.dismiss();
                    EventBus.getDefault().post(new UserReadCard());
                    finish();
                }
            });
            adialog = builder.create();
            adialog.show();
        }
    }

    /**
     * Dialog created by exitClick; the button listeners refer to this field, so it must be set
     * before any click can happen.
     */
    private AlertDialog adialog;

    //保存资料
    private void saveUserData() {
        // Collects the four displayed values; sex is sent as whatever Utils.getSex returns for the
        // displayed text. A JSONException is only printed, and the partially filled object is
        // still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userNick", userName.getText().toString());
            obj.put("userBirth", birthday.getText().toString());
            obj.put("userWork", job.getText().toString());
            obj.put("sex", Utils.getSex(sex.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is sent as a single "data" form parameter, with Utils.appendURL adding its
        // query to the URL; the request is tagged with the activity.
        OkGo.post("http://app.example/user/setUserData" + Utils.appendURL(PersonDataActivity.this))
                .tag(this)
                .params("data", obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Any status other than 1 shows the server's message and returns before
                        // the local cache is touched, so a failed save leaves SPUtils unchanged.
                        if (StatusUtils.getStatus(s) != 1) {
                            Toast.makeText(PersonDataActivity.this, StatusUtils.getMessage(s), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The texts are read again at response time, so edits made while the
                        // request was in flight are cached as well; userSex is stored as
                        // Utils.getSex's result, which getSpData reads back as an int.
                        SPUtils.put(PersonDataActivity.this, "userName", userName.getText().toString());
                        SPUtils.put(PersonDataActivity.this, "userBirth", birthday.getText().toString());
                        SPUtils.put(PersonDataActivity.this, "userJob", job.getText().toString());
                        SPUtils.put(PersonDataActivity.this, "userSex", Utils.getSex(sex.getText().toString()));
                        Toast.makeText(PersonDataActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(PersonDataActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The job dialog shared between selecJob and onJobClick; each call of selecJob replaces it
     * with a new instance.
     */
    Dialog dialog;

    //修改职业页面
    private void selecJob() {
        // Creates a full-width bottom sheet with zero decor padding and a custom animation, then
        // binds the option rows through ChangeJobView before showing it.
        dialog = new Dialog(PersonDataActivity.this, R.style.Theme_Light_Dialog);
        View sel_layout = LayoutInflater.from(PersonDataActivity.this).inflate(R.layout.job_sel_layout, null);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        win.setWindowAnimations(R.style.dialogStyle); // 添加动画
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.setContentView(sel_layout);
        ChangeJobView(dialog, sel_layout);
        dialog.show();
    }

    //职业按钮点击事件
    View.OnClickListener onJobClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.l1: //计算机、互联网、通信
                    // Vimage shows its first argument and hides the other three, so for l3 the
                    // call order j3, j2, j1, j4 makes only j3 visible.
                    Vimage(j1, j2, j3, j4);
                    AutoCloseDialog(dialog);
                    job.setText("计算机/互联网/通信");
                    break;
                case R.id.l2: //生产、工艺、制造
                    Vimage(j2, j1, j3, j4);
                    AutoCloseDialog(dialog);
                    job.setText("生产/工艺/制造");
                    break;
                case R.id.l3: //医药、护理、制药
                    Vimage(j3, j2, j1, j4);
                    AutoCloseDialog(dialog);
                    job.setText("医药/护理/制药");
                    break;
                case R.id.l4: //学生
                    Vimage(j4, j2, j3, j1);
                    AutoCloseDialog(dialog);
                    job.setText("学生");
                    break;
                case R.id.l5: //其他
                    // Request code 101 is matched in onActivityResult, which sets the job text
                    // from the "job" extra; this dialog closes immediately rather than after the
                    // delay.
                    startActivityForResult(new Intent(PersonDataActivity.this, OtherJobActivity.class), 101);
                    dialog.dismiss();
                    break;
            }
        }
    };

    //只显示选中项的标记
    private void Vimage(ImageView y1, ImageView m1, ImageView m2, ImageView m3) {
        y1.setVisibility(View.VISIBLE);
        m1.setVisibility(View.INVISIBLE);
        m2.setVisibility(View.INVISIBLE);
        m3.setVisibility(View.INVISIBLE);
    }

    //修改职业view
    private void ChangeJobView(Dialog dialog, View view) {
        j1 = view.findViewById(R.id.j1);
        j2 = view.findViewById(R.id.j2);
        j3 = view.findViewById(R.id.j3);
        j4 = view.findViewById(R.id.j4);
        l1 = view.findViewById(R.id.l1);
        l2 = view.findViewById(R.id.l2);
        l3 = view.findViewById(R.id.l3);
        l4 = view.findViewById(R.id.l4);
        l5 = view.findViewById(R.id.l5);
        l1.setOnClickListener(onJobClick);
        l2.setOnClickListener(onJobClick);
        l3.setOnClickListener(onJobClick);
        l4.setOnClickListener(onJobClick);
        l5.setOnClickListener(onJobClick);
    }

    //选择生日页面
    private void selecBir() {
        // The picker opens at today; the allowed range is 1 January 1900 to 30 December 2050,
        // because Calendar months are zero-based and 11 means December.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 11, 30);
        //时间选择器
        pvTime = new TimePickerView.Builder(PersonDataActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Called when returnData is invoked from the custom finish button; the chosen date
                // is formatted by getTime.
                birthday.setText(getTime(date));
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setContentSize(20)
                .setLabel("", "", "", "", "", "")
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData makes the picker deliver the current wheel values to
                                // onTimeSelect.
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
        // Resets the selection to the current time once more before showing the picker.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    //格式化时间
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Formats as year-month-day with zero padding; for example, a date of 5 March 1990 becomes
        // "1990-03-05", which is also the string sent as userBirth.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    //选择性别
    private void selecSex() {
        // Uses a local dialog, unlike selecJob, and passes it to ChangeSexView, whose click
        // handlers capture it for AutoCloseDialog.
        Dialog dialog = new Dialog(PersonDataActivity.this, R.style.Theme_Light_Dialog);
        View sel_layout = LayoutInflater.from(PersonDataActivity.this).inflate(R.layout.sex_sel_layout, null);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        win.setWindowAnimations(R.style.dialogStyle); // 添加动画
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.setContentView(sel_layout);
        ChangeSexView(sel_layout, dialog);
        dialog.show();
    }

    /**
     * Sex option rows and their check marks, reassigned from each newly inflated sex dialog.
     */
    LinearLayout s_m, s_w, s_bm;
    ImageView m_r, w_r, bm_r;

    //性别选择
    private void ChangeSexView(View sel_layout, Dialog dialog) {
        s_m = sel_layout.findViewById(R.id.s_m);
        s_w = sel_layout.findViewById(R.id.s_w);
        s_bm = sel_layout.findViewById(R.id.s_bm);

        m_r = sel_layout.findViewById(R.id.m_r);
        w_r = sel_layout.findViewById(R.id.w_r);
        bm_r = sel_layout.findViewById(R.id.bm_r);
        // Each of the three rows shows only its own check mark, schedules the dialog to close and
        // sets the sex text that exitClick and saveUserData read.
        s_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_r.setVisibility(View.VISIBLE);
                w_r.setVisibility(View.INVISIBLE);
                bm_r.setVisibility(View.INVISIBLE);
                AutoCloseDialog(dialog);
                sex.setText("男");
            }
        });
        s_w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_r.setVisibility(View.INVISIBLE);
                w_r.setVisibility(View.VISIBLE);
                bm_r.setVisibility(View.INVISIBLE);
                AutoCloseDialog(dialog);
                sex.setText("女");
            }
        });
        s_bm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_r.setVisibility(View.INVISIBLE);
                w_r.setVisibility(View.INVISIBLE);
                bm_r.setVisibility(View.VISIBLE);
                AutoCloseDialog(dialog);
                sex.setText("保密");
            }
        });
    }

    //dialog消失
    private void AutoCloseDialog(Dialog dialog) {
        // Each call creates its own single-thread scheduler that dismisses the dialog 400 ms
        // later, leaving the check mark visible briefly.
        ScheduledExecutorService myScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        myScheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 400, TimeUnit.MILLISECONDS);
        // shutdown stops new tasks but still lets the already-scheduled delayed dismiss run, after
        // which the thread ends.
        myScheduledExecutorService.shutdown();

    }

    //加载图片页面
    private void loadPicture() {
        //自动获取相机权限
        if (ContextCompat.checkSelfPermission(PersonDataActivity.this, Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only read-storage is checked, but storage and camera are both requested with code
            // 100; in this branch the picker is not opened.
            PermissionGen.with(PersonDataActivity.this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        } else {
            // Single-selection photo picker with a camera entry; the result comes back under
            // REQUEST_PREVIEW_CODE.
            PhotoPickerIntent intent = new PhotoPickerIntent(PersonDataActivity.this);
            intent.setSelectModel(SelectModel.SINGLE);
            intent.setShowCarema(true); // 是否显示拍照
            startActivityForResult(intent, REQUEST_PREVIEW_CODE);
        }
    }

    //上传后的头像地址
    String imgUrl = "";

    //上传头像图片
    private void loadImg(String head_img) {
        // Sends the avatar URL as the "portrait" field; on status 1 the same URL is cached as
        // headPicture, which getSpData loads on the next visit.
        JSONObject obj = new JSONObject();
        try {
            obj.put("portrait", head_img);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post("http://app.example/user/setPortrait" + Utils.appendURL(PersonDataActivity.this))
                .tag(this)
                .params("data", obj.toString())
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        if (status == 1) {
                            SPUtils.put(PersonDataActivity.this, "headPicture", head_img);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Errors are passed to the base callback only, with no message to the user
                        // and no change to the cached headPicture.
                        super.onError(call, response, e);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child results are ignored for all request codes, so data is read
        // only when the result is RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                case REQUEST_PREVIEW_CODE:  //上传头像
                    List<String> photos = data.getStringArrayListExtra("select_result");
                    // The first selected path is shown at once through Glide, falling back to the
                    // default head drawable if it fails to load.
                    if (photos.size() != 0) {
                        Glide.with(MyApplication.getContext()).load(photos.get(0)).error(R.drawable.head_defeaut).into(img_head);

                        // The picked image is scaled with FileUtils.ratio at 720 by 720 and saved
                        // before upLoadImg runs, so the upload has a local head file to read.
                        FileUtils.saveHeadImg(FileUtils.ratio(photos.get(0), 720, 720));  //压缩后保存为本地头像文件

                        upLoadImg();
                    }
                    break;
                case 101:
                    job.setText(data.getStringExtra("job")); //得到其他职业返回的数据
                    break;
                case 102:
                    userName.setText(data.getStringExtra("name"));  //修改用户名字
                    break;
            }
        }
    }


    //上传头像
    private void upLoadImg() {
        // PutObjectSamples receives the Handler and reports the upload result to it; the local
        // file path is IMG_PATH plus head.jpg.
        PutObjectSamples putObjectSamples = new PutObjectSamples(PersonDataActivity.this, handler);
        putObjectSamples.asyncPutObjectFromLocalFile(FileUtils.IMG_PATH + "head.jpg");
    }

    //接受上传结果
    private Handler handler = new Handler() {
        // Receives the upload result, with the status in what and the URL in obj; a status of -1
        // stops the chain, and any other value posts the URL to the server through loadImg.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int status = msg.what;
            imgUrl = (String) msg.obj;
            if (status != -1) {
                loadImg(imgUrl);//上传后台
            }
        }
    };


    /**
     * Binds the page's views; these must exist before setListener and getSpData use them.
     */
    @Override
    public void initView(View view) {
        back = $(R.id.back);
        toChangeName = $(R.id.toChangename);
        img_head = $(R.id.image_head);
        toChangeSex = $(R.id.toChangeSex);
        sex = $(R.id.data_sex);
        toChangeBirth = $(R.id.toChangeBir);
        birthday = $(R.id.data_bir);
        toChangeJob = $(R.id.toChangeJob);
        job = $(R.id.data_job);
        userName = $(R.id.userName);
        userPhone = $(R.id.userPhone);
        saveData = $(R.id.saveData);
    }

    @Override
    public void setListener() {
        // Registers the activity as the click listener for all seven clickable views, including
        // the avatar and the save button.
        back.setOnClickListener(this);
        toChangeName.setOnClickListener(this);
        img_head.setOnClickListener(this);
        toChangeSex.setOnClickListener(this);
        toChangeBirth.setOnClickListener(this);
        toChangeJob.setOnClickListener(this);
        saveData.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state that doBusiness set up with init.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context context) {
        // Makes the status bar transparent with dark icons before the page content is filled in.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        // A missing connection only produces a toast; the cached data is still loaded and the page
        // stays usable.
        if (!NetUtils.isNetworkConnected(PersonDataActivity.this)) {
            showToast("无网络连接，请检查网络");
        }
        // FileUtils.creatImageFile runs before any avatar can be picked and saved locally.
        FileUtils.creatImageFile();
        getSpData();
    }

    //填充个人资料
    private void getSpData() {
        // Fills every field from SPUtils, with empty strings as defaults, and 3 as the default for
        // userSex.
        userName.setText((String) SPUtils.get(PersonDataActivity.this, "userName", ""));
        userPhone.setText((String) SPUtils.get(PersonDataActivity.this, "userMobile", "") + "");
        Glide.with(MyApplication.getContext()).load((String) SPUtils.get(this, "headPicture", "")).error(R.drawable.head_defeaut).into(img_head);
        int userSex = (int) SPUtils.get(this, "userSex", 3);
        sex.setText(Utils.getSex(userSex));
        job.setText((String) SPUtils.get(this, "userJob", ""));
        birthday.setText((String) SPUtils.get(this, "userBirth", ""));
        // Takes the exitClick snapshots from the same cached values, so an unedited page compares
        // equal; the sex snapshot uses the same Utils.getSex conversion as the displayed text.
        name1 = (String) SPUtils.get(this, "userName", "");
        sex1 = Utils.getSex(userSex);
        job1 = (String) SPUtils.get(this, "userJob", "");
        birth1 = (String) SPUtils.get(this, "userBirth", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same unsaved-changes check as the back icon, and
        // returning true keeps the default finish from running.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int bindLayout() {
        // Supplies the layout resource for this screen, while bindView returns null.
        return R.layout.activity_person_data;
    }

    @Override
    public View bindView() {
        return null;
    }
}
