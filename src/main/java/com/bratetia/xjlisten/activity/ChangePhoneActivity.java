/*
 * Two-step phone change. A verification code is first requested for the number typed in, and the
 * number and code are then posted together. A successful code request starts a 60-second countdown
 * on the code button. A successful change stores the new number under userMobile so other screens
 * can read it locally.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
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
 * 更换绑定手机：向新手机号发验证码，验证后更换
 */
public class ChangePhoneActivity extends BaseActivity {
    private TextView getYzm;
    private EditText phoneEd, verifyEd;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_phone;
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
        phoneEd = $(R.id.edit_phone);
        verifyEd = $(R.id.edit_verify);
    }

    @Override
    public void setListener() {
        $(R.id.back).setOnClickListener(this);
        $(R.id.btn_ok).setOnClickListener(this);
        getYzm.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getYzm:
                // Only the length is checked: any 11 characters pass, while a 10-digit number is
                // rejected locally.
                if (phoneEd.getText().length() != 11) {
                    showToast("请输入正确的手机号");
                } else {
                    getVerifyCode();
                }
                break;
            case R.id.btn_ok:
                // At least 4 characters are required before the code reaches the server.
                if (verifyEd.getText().length() < 4) {
                    showToast("验证码错误");
                } else {
                    changePhone();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        JSONObject obj = new JSONObject();
        try {
            // The code request sends mobile and conditions inside a JSON string in the data
            // parameter.
            obj.put("mobile", phoneEd.getText().toString());
            obj.put("conditions", "0");
        } catch (Exception e) {
        }
        OkGo.<String>post("http://app.audio-service.example/sms/bandGetSMSCode2" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("data", obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        // A status of -1 is shown as a network error, 0 shows the server's
                        // message, and any other value counts as sent.
                        if (status == -1) {
                            showToast("网络出错");
                        } else if (status == 0) {
                            showToast(StatusUtils.getMessage(s));
                        } else {
                            showToast("验证码已发送到手机，请查收");
                            // Counts down 60000 ms in 1000 ms steps on the code button.
                            new CountDownTimerUtils(getYzm, 60000, 1000).start();
                        }
                    }
                });
    }

    /**
     * 更换手机号
     */
    private void changePhone() {
        // The number is read again at submit time, so editing it after the code was sent changes
        // what is posted.
        final String phone = phoneEd.getText().toString();
        // Unlike the code request, these values go as separate form parameters rather than a JSON
        // data string.
        OkGo.<String>post("http://app.server.example/user/changeMobile" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile", phone)
                .params("verifyCode", verifyEd.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getStatus(s) == 1) {
                            SPUtils.put(ChangePhoneActivity.this, "userMobile", phone);
                            showToast("手机号修改成功");
                            finish();
                        } else if (StatusUtils.getCode(s) == 300) {
                            SPUtils.put(ChangePhoneActivity.this, "isLogin", false);
                            startAcAndEnd(LoginActivity.class);
                        } else {
                            showToast(StatusUtils.getMessage(s));
                        }
                    }
                });
    }
}
