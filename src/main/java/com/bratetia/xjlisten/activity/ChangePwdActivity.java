/*
 * Password change for the logged-in user. The stored userMobile is shown and used for both the
 * code request and the change, so there is no phone field. A successful change finishes with
 * RESULT_OK and no data. Failures show the server's message or a network error and keep the screen
 * open.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.CountDownTimerUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 修改密码：向绑定的手机发验证码，验证后设置新密码，成功返回 RESULT_OK
 */
public class ChangePwdActivity extends BaseActivity {
    private TextView getYzm;
    private EditText verifyEd, pwdEd;
    private String phone;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_pwd;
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
        getYzm = $(R.id.getYzm);
        verifyEd = $(R.id.edit_verify);
        pwdEd = $(R.id.edit_pwd);
    }

    @Override
    public void setListener() {
        $(R.id.back).setOnClickListener(this);
        $(R.id.btn_ok).setOnClickListener(this);
        getYzm.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // An empty default means no stored number, which getVerifyCode later refuses.
        phone = (String) SPUtils.get(this, "userMobile", "");
        ((TextView) $(R.id.phone)).setText("当前手机号：" + phone);
        // Applies Utils.setEditTextInhibitInputSpeChat to the password field, as the registration
        // screen does.
        Utils.setEditTextInhibitInputSpeChat(pwdEd);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getYzm:
                getVerifyCode();
                break;
            case R.id.btn_ok:
                // The password is not trimmed, so spaces count toward its length.
                String pwd = pwdEd.getText().toString();
                if (verifyEd.getText().length() < 4) {
                    showToast("验证码错误");
                } else if (pwd.length() < 6 || pwd.length() > 20) {
                    showToast("密码为6-20位");
                } else {
                    changePwd(pwd);
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // The check happens here rather than at click time, and its toast appears when the code
        // button is tapped.
        if (TextUtils.isEmpty(phone)) {
            showToast("未绑定手机号");
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phone);
            obj.put("conditions", "0");
        } catch (Exception e) {
        }
        OkGo.<String>post("https://app.service.example/sms/forgetPwdGetSMSCode" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("data", obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // A status of -1 shows a network error, 0 shows the server's message, and
                        // any other value counts as sent.
                        int status = StatusUtils.getStatus(s);
                        if (status == -1) {
                            showToast("网络出错");
                        } else if (status == 0) {
                            showToast(StatusUtils.getMessage(s));
                        } else {
                            showToast("验证码已发送到手机，请查收");
                            // The 60-second countdown on the code button starts only after the
                            // server has accepted the request.
                            new CountDownTimerUtils(getYzm, 60000, 1000).start();
                        }
                    }
                });
    }

    /**
     * 修改密码
     */
    private void changePwd(String pwd) {
        // Sends the stored number, the typed code and the new password as separate form
        // parameters.
        OkGo.<String>post("http://app.service.example/user/chanagePwd" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile", phone)
                .params("verifyCode", verifyEd.getText().toString())
                .params("sessionPwd", pwd)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Same status mapping as the code request; only a success sets the result.
                        int status = StatusUtils.getStatus(s);
                        if (status == -1) {
                            showToast("网络出错");
                        } else if (status == 0) {
                            showToast(StatusUtils.getMessage(s));
                        } else {
                            // The caller learns of success only through the result code.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}
