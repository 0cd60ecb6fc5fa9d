/*
 * Verifies a phone number by SMS code as the first step of a password reset. The user enters a
 * phone number and taps getYzm, which posts the number as JSON to request a code and starts a
 * 60-second countdown on that view when the server accepts. Two text watchers keep okBtn enabled
 * only while the phone is non-empty and the code has four characters. Pressing okBtn posts the
 * phone and code for validation; a status of 1 opens SetNewPwdActivity, passing both values along.
 * A focus listener recolours each field's underline.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.CountDownTimerUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 找回密码验证
 */
public class FindPwdActivity extends BaseActivity {

    private EditText phoneEd, verifyEd;
    private Button okBtn;
    private ImageView back;
    /**
     * Underline images for the two fields, swapped between colours by onFocusChangeListener.
     */
    private ImageView phoneLine, verifyLine;
    private TextView getYzm;

    @Override
    public int bindLayout() {
        return R.layout.activity_findpwd;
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
        phoneEd = (EditText) $(R.id.edit_phone);
        verifyEd = (EditText) $(R.id.edit_verify);
        okBtn = (Button) $(R.id.btn_ok);
        back = (ImageView) $(R.id.back);
        phoneLine = (ImageView) $(R.id.phone_line);
        verifyLine = (ImageView) $(R.id.verify_line);
        getYzm = (TextView) $(R.id.getYzm);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        phoneEd.setOnFocusChangeListener(onFocusChangeListener);
        verifyEd.setOnFocusChangeListener(onFocusChangeListener);
        getYzm.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Starts disabled because both fields are empty; after that the watchers decide.
        okBtn.setEnabled(false);
        phoneEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // This needs the phone non-empty and the code exactly four characters, as in the
                // verifyEd watcher.
                if(!TextUtils.isEmpty(arg0.toString()) && verifyEd.getText().length() == 4){
                    okBtn.setEnabled(true);
                }else{
                    okBtn.setEnabled(false);
                }
            }
        });
        verifyEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the same rule as the phone watcher, so editing either field recomputes the
                // state: phone filled with code "12" disables the button, and "1234" enables it.
                if(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEd.getText().toString())){
                    if(s.length() == 4){
                        okBtn.setEnabled(true);
                    }else{
                        okBtn.setEnabled(false);
                    }
                }else{
                    okBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                btnClick();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.getYzm:
                // Only emptiness is checked before requesting a code; the number's format is not
                // checked here.
                if (TextUtils.isEmpty(phoneEd.getText().toString())) {
                    showToast("手机号不能为空！");
                } else {
                    getVerifyCode();
                }
                break;
        }
    }

    /**
     * One listener serves both fields and picks the underline by view id; any other id is ignored.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.edit_phone:
                    if (hasFocus) {
                        phoneLine.setImageResource(R.color.edit_line_color);
                    } else {
                        phoneLine.setImageResource(R.color.lineColor);
                    }
                    break;
                case R.id.edit_verify:
                    if (hasFocus) {
                        verifyLine.setImageResource(R.color.edit_line_color);
                    } else {
                        verifyLine.setImageResource(R.color.lineColor);
                    }
                    break;
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        String phone = phoneEd.getText().toString();
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phone);
            // Exceptions from building the JSON are swallowed, so a failure would send a partial
            // object.
            obj.put("conditions", "0");
        } catch (Exception e) {

        }
        String url = "https://app.service.example/sms/forgetPwdGetSMSCode";
        PostRequest post = OkGo.post(url + Utils.appendURL(FindPwdActivity.this)).tag(this);
        post.cacheMode(CacheMode.NO_CACHE);
        // The whole request goes as one "data" form field holding JSON text, unlike btnClick,
        // which sends separate fields.
        post.params("data", obj.toString());
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                int status = StatusUtils.getStatus(s);
                switch (status) {
                    // Status -1 shows a network error, 0 shows the server's message, and any other
                    // value counts as sent.
                    case -1:
                        showToast("网络出错");
                        break;
                    case 0:
                        showToast(StatusUtils.getMessage(s));
                        break;
                    default:
                        showToast("验证码已发送到手机，请查收");
                        // Counts down 60000 ms in 1000 ms steps on the getYzm view.
                        new CountDownTimerUtils(getYzm, 60000, 1000).start();
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * 忘记密码短信验证
     */
    private void btnClick() {
        String url = "https://app.service.example/user/forgetPasswordValidateSms";
        PostRequest post = OkGo.post(url + Utils.appendURL(FindPwdActivity.this)).tag(this);
        // The current field contents are sent, so editing them after the code arrives changes what
        // is validated.
        post.params("mobile", phoneEd.getText().toString());
        post.params("verifyCode", verifyEd.getText().toString());
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                int status = StatusUtils.getStatus(s);
                switch (status) {
                    // Only status 1 moves on; the same phone and code are forwarded so the next
                    // screen can use them, and this screen stays on the back stack.
                    case 1:
                        Intent intent = new Intent(FindPwdActivity.this, SetNewPwdActivity.class);
                        intent.putExtra("phone", phoneEd.getText().toString());
                        intent.putExtra("code", verifyEd.getText().toString());
                        startActivity(intent);
                        break;
                    // Status 0 shows the server's message; any other status leaves the screen
                    // unchanged.
                    case 0:
                        showToast(StatusUtils.getMessage(s));
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });

    }
}
