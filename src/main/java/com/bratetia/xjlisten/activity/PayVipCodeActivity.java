/*
 * Redeems a VIP code on the server for the logged-in user. The header shows the stored user name
 * and avatar, and the redeem button is enabled while the code holds any non-space text. Pressing
 * it posts the code with all spaces removed. On success the returned shop object is parsed into a
 * VipCodeMode and posted on the EventBus, and a success dialog appears; the shared CountDownTimer
 * dismisses it and closes the activity two seconds later. A failure status shows the server's
 * message as a toast.
 */
package com.bratetia.xjlisten.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.VipCodeMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayVipCodeActivity extends BaseActivity {


    private ImageView back;
    private Button payCodeBtn;
    private EditText codeEd;
    private View topView;
    private CircleImageView img;
    private TextView name;
    Dialog dialog;
    /**
     * Runs 2000 ms with 10 ms ticks; only onFinish acts, and it relies on dialog having been set
     * by showPaySuccessDialog before start.
     */
    CountDownTimer timer=new CountDownTimer(2000,10) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            dialog.dismiss();
            finish();
        }
    };
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when a focused view with a window token exists,
                // because hideSoftInputFromWindow needs that token.
                if(imm.isActive()) {
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
                break;
            case R.id.payCodeBtn:
                // All spaces are stripped, so "AB 12 CD" is sent as "AB12CD" and a code of only
                // spaces counts as empty.
                String replace = codeEd.getText().toString().replace(" ","");
                if(TextUtils.isEmpty(replace)){
                    showToast("兑换码不能为空");
                }else {
                    toPayForCode(replace);
                }
                break;
        }
    }

    private void toPayForCode(String replace) {
        PostRequest request=OkGo.post("http://app.listenapp.example/user/useVipCardByCDKey"+Utils.appendURL(this)).tag(this);
        // The code travels as the "code" form parameter.
        request.params("code",replace).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            // Status 1 means redeemed: result.shop is turned back into a string so GsonUtils can
            // map it onto VipCodeMode. Status 0 shows the server's message; other statuses are
            // ignored, and a malformed body is only logged.
            private void jsonData(String s) {
                int status=StatusUtils.getStatus(s);
                if(status==1){
                    try {
                        JSONObject jb=new JSONObject(s);
                        JSONObject result=jb.getJSONObject("result");
                        JSONObject shop=result.getJSONObject("shop");
                        String a=shop.toString();
                        VipCodeMode mode= GsonUtils.parseJsonWithGson(a,VipCodeMode.class);
                        showUi(mode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(status==0){
                    showToast(StatusUtils.getMessage(s));
                }
            }
        });
    }

    /**
     * The dialog is shown before posting, so subscribers receive the mode while this screen is
     * still open.
     */
    private void showUi(VipCodeMode mode){
        //dialog提示成功
        showPaySuccessDialog();
        EventBus.getDefault().post(mode);
    }

    private void showPaySuccessDialog() {
        dialog=new Dialog(PayVipCodeActivity.this,R.style.CustomDialog);
        dialog.setContentView(R.layout.dilog_vip_layout);
        Window window = dialog.getWindow();
        //设置居中
        WindowManager.LayoutParams wl = window.getAttributes();
        // Centres the dialog on screen; the layout params are set back unchanged.
        window.setGravity(Gravity.CENTER);//居中
        window.setAttributes(wl);
        dialog.show();
        // Starting the timer here is what closes both the dialog and the activity after two
        // seconds; without it the dialog stays until dismissed by hand.
        timer.start();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same keyboard hiding and finishing as the back button and consumes
        // the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm.isActive()) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            finish();
        return true;
    } else
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void initView(View view) {
        back=(ImageView) $(R.id.back);
        payCodeBtn= (Button) $(R.id.payCodeBtn);
        topView= $(R.id.topView);
        codeEd= (EditText) $(R.id.codeEd);
        img= (CircleImageView) $(R.id.userImg);
        name= (TextView) $(R.id.userName);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        payCodeBtn.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // topView is shown and the status bar styled only on versions newer than KitKat; older
        // versions keep the default bar and a hidden topView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            topView.setVisibility(View.VISIBLE);
            ImmersionBar.with(this)
                    .transparentStatusBar()  //透明状态栏，不写默认透明色
                    .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                    .init();
        }
        // Name and avatar come from shared preferences, with empty strings as defaults; a failed
        // avatar load shows the default head image.
        String userName=(String)SPUtils.get(PayVipCodeActivity.this,"userName","");
        String headImg=(String)SPUtils.get(PayVipCodeActivity.this,"headPicture","");
        name.setText(userName);
        Glide.with(MyApplication.getContext())
                .load(headImg)
                .error(R.drawable.head_defeaut)
                .into(img);
        codeEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same space stripping as the submit path, so the button state matches
                // what would be sent.
                String stringEd= s.toString().replace(" ","");
                if (TextUtils.isEmpty(stringEd)) {
                    payCodeBtn.setEnabled(false);
                }else {
                    payCodeBtn.setEnabled(true);
                }
            }
        });

    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_payvipcode;
    }

    @Override
    public View bindView() {
        return null;
    }
}
