/*
 * Runs the feedback screen, where the user types text capped at MAXNUM characters and may attach
 * one picture before posting both to the feedback endpoint. A picture picked in the photo picker
 * comes back in onActivityResult, is previewed, saved as a resized local file and uploaded in the
 * background by PutObjectSamples. The upload result reaches the screen through handler, which
 * stores it in imgUrl. The imgUrl field is shared by handler, deleteImg and submitCotent, so a
 * submit sends whatever URL has arrived by that moment, or an empty string.
 */
package com.bratetia.xjlisten.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.FileUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PutObjectSamples;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 反馈页面
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Character limit enforced in afterTextChanged; it is public and static, so the value is
     * shared by every instance.
     */
    public static int MAXNUM = 400;
    private EditText ed;
    private TextView textSize;
    private TextView btn;
    private ImageView back;
    /**
     * Holds the uploaded picture's URL once handler receives it, and is reset to empty by
     * deleteImg; it is sent as the "img" parameter on submit.
     */
    String imgUrl = "";
    private ImageView addImg, imgDelete;

    @Override
    public int bindLayout() {
        return R.layout.activity_feedback;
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
        ed = (EditText) $(R.id.question_ed);
        textSize = (TextView) $(R.id.ed_size);
        btn = (TextView) $(R.id.tellBtn);
        back = (ImageView) $(R.id.back);
        addImg = (ImageView) $(R.id.addImg);
        imgDelete = (ImageView) $(R.id.imgDelete);
    }

    @Override
    public void setListener() {
        // Each view registered here has a matching case in widgetClick.
        btn.setOnClickListener(this);
        back.setOnClickListener(this);
        addImg.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Only warns: the screen still opens and submitting is not blocked when offline.
        if (!NetUtils.isNetworkConnected(FeedBackActivity.this)) {
            showToast("无网络连接，请检查网络");
        }
        ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int tempNum = arg0.length();
                // Pasting text that makes the length 410 runs delete(400, 410), leaving 400; that
                // edit fires this watcher again, where 400 is not over the limit, so it stops
                // there.
                if (tempNum > MAXNUM) {
                    //删除超出最大字数的字符
                    arg0.delete(MAXNUM, arg0.length());
                }

                //显示已经输入的字数
                textSize.setText(String.valueOf(arg0.length()));
                // Keeps the submit button disabled whenever the box is empty, including after the
                // user clears it.
                if (TextUtils.isEmpty(arg0.toString())) {
                    btn.setEnabled(false);
                } else {
                    btn.setEnabled(true);
                }

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // 点击提交反馈
            case R.id.tellBtn:
                submitCotent();
                break;
            case R.id.back:
                downSoftInput();
                finish();
                break;
            case R.id.addImg:
                loadPicture();
                break;
            case R.id.imgDelete:
                deleteImg();
                break;
        }
    }

    private void deleteImg() {
        // Clearing imgUrl means a later submit sends an empty "img" value; the picker icon is
        // restored so another picture can be chosen.
        imgUrl = "";
        imgDelete.setVisibility(View.GONE);
        addImg.setImageResource(R.drawable.addimg);
    }

    private void loadPicture() {
        // 缺少权限时, 请求权限
        if (ContextCompat.checkSelfPermission(FeedBackActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionGen.with(FeedBackActivity.this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        } else {
            PhotoPickerIntent intent = new PhotoPickerIntent(FeedBackActivity.this);
            // Single-select mode, so at most one path comes back in "select_result".
            intent.setSelectModel(SelectModel.SINGLE);
            intent.setShowCarema(true); // 是否显示拍照
            startActivityForResult(intent, FeedBackActivity.REQUEST_PREVIEW_CODE);
        }
    }

    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;

    /**
     * 选择图片后回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and any other request code.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PREVIEW_CODE) {
            List<String> imgs = data.getStringArrayListExtra("select_result");
            //先保存图片到本地，再异步上传
            if (imgs.size() != 0) {
                // Glide shows the chosen file in the add button, falling back to the default
                // drawable if loading fails.
                Glide.with(MyApplication.getContext()).load(imgs.get(0)).error(R.drawable.head_defeaut).into(addImg);
                // The upload reads the fixed file name "recommend.jpg" under FileUtils.IMG_PATH,
                // so it relies on this save finishing first; the 720 values are the bounds handed
                // to FileUtils.ratio.
                FileUtils.saveRecommendImg(FileUtils.ratio(imgs.get(0), 720, 720));
                upLoadImg();
            }
        }
    }

    private void upLoadImg() {
        PutObjectSamples samples = new PutObjectSamples(this, handler);
        // Makes sure IMG_PATH exists as a directory before the upload reads from it.
        makeRootDirectory();
        // The call returns at once; the resulting URL arrives later on handler.
        samples.asyncPutObjectFromLocalFile(FileUtils.IMG_PATH + "recommend.jpg");

    }

    /**
     * 创建根缓存目录
     */
    public static void makeRootDirectory() {
        String file_path = FileUtils.IMG_PATH;
        File file = null;
        try {
            file = new File(file_path);
            if (!file.exists()) {
                // mkdirs also creates missing parent folders; its result and any exception are
                // ignored.
                file.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    private InputMethodManager imm;

    /**
     * 收起键盘
     */
    private void downSoftInput() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token lets this hide the keyboard whichever field has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 提交反馈
     */
    private void submitCotent() {
        String url = "https://app.service.example/user/feedback";
        // Tagging the request with the activity groups it under that tag in OkGo; Utils.appendURL
        // supplies a suffix added to the endpoint.
        PostRequest post = OkGo.post(url + Utils.appendURL(FeedBackActivity.this)).tag(this);
        post.params("content", ed.getText().toString());
        post.params("img", imgUrl);
        post.cacheMode(CacheMode.NO_CACHE);
        // Both callbacks leave the screen unchanged, so the server's reply is not shown to the
        // user.
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
        // The toast, keyboard hiding and finish run right after the request is queued, without
        // waiting for the reply.
        Toast.makeText(FeedBackActivity.this, "提交成功,等待审核", Toast.LENGTH_SHORT).show();
        downSoftInput();
        finish();
    }

    /**
     * 上传图片返回
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast to String, so the sender must put the URL string there; the delete
            // button only appears once an upload has reported back.
            imgUrl = (String) msg.obj;
            imgDelete.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the keyboard is hidden before the screen closes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            downSoftInput();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
