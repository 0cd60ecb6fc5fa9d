/*
 * Form for recommending a book: required text plus an optional picture. Adding a picture checks
 * the storage permission, then opens a single-choice photo picker with a camera option. The chosen
 * image is shown, shrunk to 720x720, saved, and uploaded by PutObjectSamples, which reports the
 * resulting URL through handler into imgUrl. Submit rejects blank text, posts a JSON "data"
 * parameter with shopId, content and imgUrl, and on status 1 shows a toast, hides the keyboard and
 * closes.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.FileUtils;
import com.bratetia.xjlisten.utils.PutObjectSamples;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBookActivity extends BaseActivity {

    private ImageView back;
    private TextView submit;
    private EditText edRecom;
    /**
     * Here the cap counts raw characters, spaces included. For example, a 105-character text keeps
     * characters 0 to 99.
     */
    public static  int MAXNUM=100;
    private ImageView img;

    private static final int REQUEST_CAMERA_CODE = 11;
    /**
     * Request code for the photo picker; onActivityResult acts only on this code.
     */
    private static final int REQUEST_PREVIEW_CODE = 22;
    /**
     * Empty until the upload reports a URL. A submit made before that sends the empty string.
     */
    private String imgUrl = "";
    /**
     * Expects msg.obj to be the uploaded image URL as a String, and stores it for the next submit.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String url = (String) msg.obj;
            imgUrl = url;

            return false;
        }
    });

    @Override
    public int bindLayout() {
        return R.layout.activity_rcbook;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                closeKeyBoard();
                finish();
                break;
            case R.id.submitBtn:
                //提交推荐产品信息
                loadRecommend();
                break;
            case R.id.addImg:
                loadPicture();
                break;
        }

    }

    private void loadRecommend() {

        String conRec = edRecom.getText().toString();
        // Spaces are stripped only for the blank check. The untrimmed text is what gets sent.
        String s = conRec.replace(" ", "");
        if (TextUtils.isEmpty(s)){
            showToast("请输入荐书内容");
            return;
        }
        // The shop id comes from preferences and falls back to 1 when none is stored.
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
        JSONObject jo = new JSONObject();
        try {
            jo.put("shopId",shopId);//店铺id
            jo.put("content", edRecom.getText().toString());//内容
            jo.put("imgUrl", imgUrl);//图片

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post("http://app.example/tellMe"+Utils.appendURL(this))
                .tag(this)
                .params("data",jo.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Any status other than 1 leaves the form open with no message.
                        if(StatusUtils.getStatus(s)==1){
                            showToast("提交成功,等待审核");
                            closeKeyBoard();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showToast("网络出错");
                    }
                });

    }

    private void closeKeyBoard() {
        InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            if (getCurrentFocus()!=null) {
                if (getCurrentFocus().getWindowToken()!=null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void loadPicture() {
        // Only read-storage is checked. When it is missing, storage and camera are requested with
        // code 100, and this call does not open the picker.
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        } else {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setSelectModel(SelectModel.SINGLE);
            intent.setShowCarema(true);
            startActivityForResult(intent,REQUEST_PREVIEW_CODE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == REQUEST_PREVIEW_CODE){
            List<String> list = data.getStringArrayListExtra("select_result");
                // An empty selection leaves the current image and imgUrl as they were.
                if(list.size()!=0){
                    Glide.with(MyApplication.getContext()).load(list.get(0))
                            .error(R.drawable.head_defeaut).into(img);
                    // The image is compressed and saved before upLoadImg, which uploads from the
                    // fixed path FileUtils.IMG_PATH + "recommend.jpg".
                    FileUtils.saveRecommendImg(FileUtils.ratio(list.get(0), 720, 720));//压缩图片
                    upLoadImg();
                }

        }
    }

    private void upLoadImg() {
        // Passing handler lets the upload deliver its URL back into imgUrl.
        PutObjectSamples samples = new PutObjectSamples(this, handler);
        samples.asyncPutObjectFromLocalFile(FileUtils.IMG_PATH+"recommend.jpg");
    }

    @Override
    public void initParms(Bundle bundle) {

    }

    @Override
    public void initView(View view) {
       back = ($(R.id.back));
       submit = ($(R.id.submitBtn));
       edRecom = $(R.id.edRecom);
       img = $(R.id.addImg);

    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        img.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)
                .init();
        edRecom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Deleting from MAXNUM to the end fires the watcher once more with exactly MAXNUM
                // characters, which then does nothing.
                if (editable.length() > MAXNUM) {
                    editable.delete(MAXNUM, editable.length());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
}
