/*
 * Registers a new account by phone. Tapping the code button requests an SMS code and keeps the
 * returned temporary sessionToken in SPUtils, and the register button posts the number, code and
 * password. A successful registration writes the returned user profile into SPUtils and marks the
 * user as logged in. It then sends the stored umenToken through NetUtils.changeUmengToken, opens
 * HomeActivity in place of this screen and posts the string event toMe.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.HomeActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.bean.LoginBean;
import com.bratetia.xjlisten.bean.UserBean;
import com.bratetia.xjlisten.utils.CountDownTimerUtils;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册：短信验证码 + 登录密码，注册后直接登录
 */
public class RegistActivity extends BaseActivity {
    private TextView getYzm;
    private EditText phoneEd, verifyEd, pwdEd;

    @Override
    public int bindLayout() {
        return R.layout.activity_regist;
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
        pwdEd = $(R.id.edit_pwd);
    }

    @Override
    public void setListener() {
        $(R.id.back).setOnClickListener(this);
        $(R.id.btn_regist).setOnClickListener(this);
        getYzm.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        Utils.setEditTextInhibitInputSpeChat(pwdEd);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getYzm:
                // Length check only: any 11 characters pass.
                if (phoneEd.getText().length() != 11) {
                    showToast("请输入正确的手机号");
                } else {
                    getVerifyCode();
                }
                break;
            case R.id.btn_regist:
                // The checks run in order, so only the first failing rule is reported.
                int len = pwdEd.getText().length();
                if (verifyEd.getText().length() < 4) {
                    showToast("验证码错误");
                } else if (len < 6 || len > 20) {
                    showToast("密码为6-20位");
                } else if (SPUtils.get(this, "sessionToken", "1").equals("1")) {
                    showToast("验证码已过期，请重新获取");
                } else {
                    regist();
                }
                break;
        }
    }

    /**
     * 获取验证码，返回的临时 sessionToken 随注册请求带上
     */
    private void getVerifyCode() {
        // Both requests wrap their fields in a JSON string sent as the data parameter.
        JSONObject j = new JSONObject();
        try {
            j.put("mobile", phoneEd.getText().toString());
            j.put("conditions", "0");
        } catch (Exception e) {
        }
        OkGo.<String>post("http://api.example/sms/getSMSCode" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("data", j.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        if (status == -1) {
                            showToast("网络出错");
                        } else if (status == 0) {
                            showToast(StatusUtils.getMessage(s));
                        } else {
                            showToast("验证码已发送，请注意查收");
                            // The countdown starts before the token is parsed from the same
                            // response.
                            new CountDownTimerUtils(getYzm, 60000, 1000).start();
                            LoginBean loginBean = GsonUtils.parseJsonWithGson(s, LoginBean.class);
                            // The temporary token is saved under the same key that later holds the
                            // logged-in openId.
                            SPUtils.put(RegistActivity.this, "sessionToken", loginBean.getResult().getSessionToken());
                        }
                    }
                });
    }

    /**
     * 注册并保存登录信息
     */
    private void regist() {
        JSONObject j = new JSONObject();
        try {
            j.put("mobile", phoneEd.getText().toString());
            j.put("verifyCode", verifyEd.getText().toString());
            j.put("sessionPwd", pwdEd.getText().toString());
        } catch (Exception e) {
        }
        OkGo.<String>post("http://api.example/user/mobileRegister" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("data", j.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        if (status == -1) {
                            showToast("网络出错");
                        } else if (status == 0) {
                            showToast(StatusUtils.getMessage(s));
                        } else {
                            try {
                                // The result field is read as a string and parsed a second time
                                // with Gson into a UserBean.
                                UserBean u = new Gson().fromJson(new JSONObject(s).getString("result"), UserBean.class);
                                Context c = RegistActivity.this;
                                // After registration the sessionToken key holds the account's
                                // openId instead of the temporary SMS token.
                                SPUtils.put(c, "sessionToken", u.getOpenId());
                                SPUtils.put(c, "userName", u.getUserName());
                                SPUtils.put(c, "userMobile", u.getUserMobile());
                                SPUtils.put(c, "headPicture", u.getHeadPicture());
                                SPUtils.put(c, "userLevel", u.getUserLevel());
                                SPUtils.put(c, "userPurse", u.getUserPurse());
                                SPUtils.put(c, "userPoints", u.getUserPoints());
                                SPUtils.put(c, "userJob", u.getUserWork());
                                SPUtils.put(c, "userBirth", u.getUserBirth());
                                SPUtils.put(c, "userSex", u.getSex());
                                // isLogin is written last, after all profile fields.
                                SPUtils.put(c, "isLogin", true);
                            } catch (JSONException e) {
                                // After a parse failure the toast, token upload and move to
                                // HomeActivity below still run, with whatever fields were saved
                                // before the failure.
                                e.printStackTrace();
                            }
                            // Sends the push token kept under umenToken, or an empty string if
                            // none was stored.
                            NetUtils.changeUmengToken(RegistActivity.this, (String) UmenUtil.get(RegistActivity.this, "umenToken", ""));
                            showToast("注册成功");
                            // startAcAndEnd opens HomeActivity and finishes this screen; the toMe
                            // event is posted after that call.
                            startAcAndEnd(HomeActivity.class);
                            EventBus.getDefault().post("toMe");
                        }
                    }
                });
    }
}
