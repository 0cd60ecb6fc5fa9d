/*
 * Handles login by phone number and password, and third-party login through Umeng for WeChat, QQ
 * and Weibo. doBusiness sets up the status bar, the Umeng share API and text watchers that keep
 * the login button enabled only while both fields hold text, and that cap the password at 20
 * characters. The login button runs clickLogin, which posts the credentials. A social button asks
 * Umeng for platform info, and umAuthListener hands the result to loginThree. On success the
 * user's profile is saved through SPUtils under fixed keys, isLogin is set true and HomeActivity
 * is opened, while the spinner avi and the button's enabled state track each request.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.HomeActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.bean.UserBean;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginByPwdActivity extends BaseActivity {

    private TextView login_byphone, regist, forget_pwd;//验证码登陆，去注册，忘记密码
    private EditText phoneEd, pwdEd;//手机号，密码
    private Button loginBtn;//登陆按钮
    private ImageView phoneLine, verifyLine;//手机号下面分割线，密码下面分割线
    /**
     * Filled once in doBusiness with the text from Utils.NowTime().
     */
    private TextView nowTime;
    private ImageView back, wxLogin, qqLogin, wbLogin;//返回按钮，微信登陆按钮，qq登陆按钮，微博登陆按钮
    /**
     * Stays null until doBusiness assigns it, so the social login clicks in widgetClick depend on
     * doBusiness having run first.
     */
    private UMShareAPI mShareApi = null;//UMeng第三方分享
    /**
     * Holds the last platform picked in widgetClick; the umAuthListener callbacks receive their
     * own platform argument, which shadows this field inside them.
     */
    private SHARE_MEDIA platform = null;//第三方平台枚举类，QQ,微信，微博
    private AVLoadingIndicatorView avi;//菊花

    @Override
    public int bindLayout() {
        return R.layout.activity_loginbypwd;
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
        login_byphone = $(R.id.login_byphone);
        regist = $(R.id.btn_toregist);
        forget_pwd = $(R.id.forget_pwd);
        phoneEd = $(R.id.edit_phone);
        pwdEd = $(R.id.edit_pwd);
        loginBtn = $(R.id.btn_login);
        phoneLine = $(R.id.phone_line);
        verifyLine = $(R.id.verify_line);
        // Both edit fields share one focus listener, which switches the matching underline's
        // colour.
        phoneEd.setOnFocusChangeListener(onFocusChangeListener);
        pwdEd.setOnFocusChangeListener(onFocusChangeListener);
        nowTime = $(R.id.nowTime);
        back = $(R.id.back);
        wxLogin = $(R.id.wxLogin);
        qqLogin = $(R.id.qqLogin);
        wbLogin = $(R.id.wbLogin);
        avi = $(R.id.avi);
    }

    @Override
    public void setListener() {
        login_byphone.setOnClickListener(this);
        regist.setOnClickListener(this);
        forget_pwd.setOnClickListener(this);
        back.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wbLogin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up by the init call in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context context) {
        // Makes the status bar transparent with dark icons and text, to suit a light page
        // background.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true)
                .init();
        // The spinner starts hidden and is shown only while a login or authorization is running.
        avi.hide();
        // Only warns the user; no control is disabled, so the user can still press login.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        //----------------第三方登录开始-------------------------
        UMShareConfig config = new UMShareConfig();
        // Sets the shared Umeng config before the instance is stored in mShareApi, so every later
        // getPlatformInfo call uses this setting.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        mShareApi = UMShareAPI.get(this);
        //----------------第三方登录结束-------------------------
        nowTime.setText(Utils.NowTime());
        // The button starts disabled because the watchers below only react to text changes, and
        // both fields start empty.
        loginBtn.setEnabled(false);
        Utils.setEditTextInhibitInputSpeChat(pwdEd);
        phoneEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks its own text and also the other field, so typing "138" into
                // the phone field with the password empty keeps the button off until the password
                // gets a character.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(pwdEd.getText().toString())) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
        pwdEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEd.getText().toString())) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
                // 密码最多20位，超出部分截掉
                Editable editable = pwdEd.getText();
                // Input is first accepted at any length and then trimmed here, so pasted text is
                // handled too.
                int len = editable.length();
                if (len > 20) {
                    // The caret position is saved so it can be restored after the text is
                    // replaced.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, 20);
                    // setText calls afterTextChanged again, but that pass sees length 20 and skips
                    // this block, so it does not loop; it also re-runs the enable check.
                    pwdEd.setText(newStr);
                    // The text is fetched again because setText swaps in a new buffer, and the
                    // selection must be set on that one.
                    editable = pwdEd.getText();
                    int newLen = editable.length();
                    // Example: pasting into a 15-character password gives 25 with the caret at 25;
                    // the text is cut to 20 and the caret is moved to 20. A caret at 10 stays at
                    // 10.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.login_byphone://验证码登陆
                // Switches to code login through startAcAndEnd.
                startAcAndEnd(LoginActivity.class);
                break;
            case R.id.btn_toregist://注册
                // Going to registration also finishes this screen.
                startActivity(RegistActivity.class);
                finish();
                break;
            case R.id.forget_pwd://忘记密码
                // Password recovery is opened without finishing, so going back returns here.
                startActivity(FindPwdActivity.class);
                break;
            case R.id.back:
                downBaseSoftInput();
                finish();
                break;
            case R.id.btn_login:
                clickLogin();
                break;
            case R.id.wxLogin:
                platform = SHARE_MEDIA.WEIXIN;
                // The result arrives in umAuthListener; for apps that return through an activity
                // result, onActivityResult below must pass it on to Umeng.
                mShareApi.getPlatformInfo(LoginByPwdActivity.this, platform, umAuthListener);
                break;
            case R.id.qqLogin:
                platform = SHARE_MEDIA.QQ;
                mShareApi.getPlatformInfo(LoginByPwdActivity.this, platform, umAuthListener);
                break;
            case R.id.wbLogin:
                platform = SHARE_MEDIA.SINA;
                mShareApi.getPlatformInfo(LoginByPwdActivity.this, platform, umAuthListener);
                break;

        }
    }

    //第三方授权监听
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            avi.show();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Values are read from Umeng's result map by key; a missing key gives null, which is
            // passed on to loginThree as it is.
            String openId = data.get("openid");
            String unionId = data.get("uid");
            String userName = data.get("name");
            String iconUrl = data.get("iconurl");
            int actionType = Utils.getLoginType(platform.toString());
            // When Utils.getLoginType gives 3, the uid value is sent as both openid and unionid.
            if (actionType == 3) {
                openId = unionId;
            }
            // The spinner shown in onStart stays up; the loginThree callbacks hide it.
            loginThree(openId, userName, iconUrl, actionType, unionId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
            avi.hide();
        }
    };

    /**
     * 适配第三方登陆
     */
    private void loginThreeNoBind(final String openID, final String userName, final String iconUrl, final int actionType, final String unionid) {
        // Builds one JSON object with the third-party identity and posts it as a single "data"
        // form field. A status of -1 does nothing, 0 shows the server message, and anything else
        // parses "result" as a UserBean and logs in.
        JSONObject json = new JSONObject();
        try {
            json.put("unionid", unionid);
            json.put("openid", openID);
            json.put("actionType", actionType);
            json.put("userName", userName);
            json.put("iconUrl", iconUrl);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever was added.
            e.printStackTrace();
        }
        OkGo.<String>post("http://app.service.example/user/getThirdLoginData" + Utils.appendURL(this))
                .tag(this)
                .params("data", json.toString())
                .execute((new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        if (status != -1) {
                            if (status == 0) {//返回0说明有异常
                                showToast(StatusUtils.getMessage(s));
                            } else {//返回1说明没有问题
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String result = json.getString("result");
                                    Gson gson = new Gson();
                                    UserBean entity = gson.fromJson(result, UserBean.class);
                                    // The session token saved is the openId taken from the
                                    // returned user.
                                    SPUtils.put(LoginByPwdActivity.this, "sessionToken", entity.getOpenId());//将token存入sp
                                    SPUtils.put(LoginByPwdActivity.this, "userName", entity.getUserName());
                                    SPUtils.put(LoginByPwdActivity.this, "headPicture", entity.getHeadPicture());
                                    SPUtils.put(LoginByPwdActivity.this, "userLevel", entity.getUserLevel());
                                    SPUtils.put(LoginByPwdActivity.this, "userPurse", entity.getUserPurse());
                                    SPUtils.put(LoginByPwdActivity.this, "userPoints", entity.getUserPoints());
                                    SPUtils.put(LoginByPwdActivity.this, "userJob", entity.getUserWork());
                                    SPUtils.put(LoginByPwdActivity.this, "userBirth", entity.getUserBirth());
                                    SPUtils.put(LoginByPwdActivity.this, "userSex", entity.getSex());
                                    // Reads the stored Umeng token, defaulting to "", and passes
                                    // it to NetUtils.changeUmengToken for the logged-in user.
                                    String s1 = (String) UmenUtil.get(LoginByPwdActivity.this, "umenToken", "");
                                    NetUtils.changeUmengToken(LoginByPwdActivity.this, s1);
                                    SPUtils.put(LoginByPwdActivity.this, "isLogin", true);//将登录状态设置为true
                                    startAcAndEnd(HomeActivity.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                }));
    }

    //第三方登陆
    private void loginThree(final String openID, final String userName, final String iconUrl, final int actionType, final String unionid) {
        // Unlike the password login, each value is sent as its own form field rather than inside
        // one JSON "data" field.
        OkGo.<String>post("http://app.service.example/user/thirdLogin" + Utils.appendURL(this))
                .tag(this)
                .params("openid", openID)
                .params("unionid", unionid)
                .params("actionType", actionType)
                .params("userName", userName)
                .params("iconUrl", iconUrl)
                .execute((new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Hiding the spinner first means every success-branch outcome clears it,
                        // including the binding redirect and a parse failure.
                        avi.hide();
                        int status = StatusUtils.getStatus(s);
                        if (status == 1) {
                            try {
                                JSONObject json = new JSONObject(s);
                                JSONObject re = json.getJSONObject("result");
                                // The server's "isNeedBanding" flag picks between the
                                // phone-binding screen and a direct login.
                                boolean isNeedBanding = re.getBoolean("isNeedBanding");
                                if (isNeedBanding) {
                                    // BiandPhone receives all five identity values so it can
                                    // finish the third-party login after binding. This activity is
                                    // not finished, so going back returns here.
                                    Intent i = new Intent(LoginByPwdActivity.this, BiandPhone.class);
                                    i.putExtra("openid", openID);
                                    i.putExtra("unionid", unionid);
                                    i.putExtra("userName", userName);
                                    i.putExtra("iconUrl", iconUrl);
                                    i.putExtra("actionType", actionType);
                                    startActivity(i);
                                } else {
                                    Gson gson = new Gson();
                                    // When no binding is needed, the user record is the "user"
                                    // object nested inside "result".
                                    JSONObject object = re.getJSONObject("user");
                                    UserBean entity = gson.fromJson(object.toString(), UserBean.class);
                                    SPUtils.put(LoginByPwdActivity.this, "sessionToken", entity.getOpenId());//将token存入sp
                                    SPUtils.put(LoginByPwdActivity.this, "userName", entity.getUserName());
                                    SPUtils.put(LoginByPwdActivity.this, "headPicture", entity.getHeadPicture());
                                    SPUtils.put(LoginByPwdActivity.this, "userLevel", entity.getUserLevel());
                                    SPUtils.put(LoginByPwdActivity.this, "userPurse", entity.getUserPurse());
                                    SPUtils.put(LoginByPwdActivity.this, "userPoints", entity.getUserPoints());
                                    SPUtils.put(LoginByPwdActivity.this, "userJob", entity.getUserWork());
                                    SPUtils.put(LoginByPwdActivity.this, "userBirth", entity.getUserBirth());
                                    SPUtils.put(LoginByPwdActivity.this, "userSex", entity.getSex());
                                    String s1 = (String) UmenUtil.get(LoginByPwdActivity.this, "umenToken", "");
                                    NetUtils.changeUmengToken(LoginByPwdActivity.this, s1);
                                    // Of the two third-party paths shown, only this one saves
                                    // userMobile.
                                    SPUtils.put(LoginByPwdActivity.this, "userMobile", entity.getUserMobile());//将手机号存入sp
                                    SPUtils.put(LoginByPwdActivity.this, "isLogin", true);//将登录状态设置为true
                                    startAcAndEnd(HomeActivity.class);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any status other than 1, including 0, shows this fixed message
                            // instead of the server's own message.
                            showToast("连接不到服务器");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The spinner is cleared on transport errors too; the social buttons stay
                        // usable.
                        avi.hide();
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result back to Umeng, because authorization through the WeChat, QQ or Weibo
        // apps returns here, and without this umAuthListener would not be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void clickLogin() {
        avi.show();
        // Disabling the button blocks repeat taps while the request runs; every response branch
        // enables it again.
        loginBtn.setEnabled(false);
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view has focus and is attached to a window, because
        // hideSoftInputFromWindow needs its token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        String phoneTxt = phoneEd.getText().toString();
        String verifyTxt = pwdEd.getText().toString();
        JSONObject json = new JSONObject();
        try {
            // The typed mobile number and password go under the keys "mobile" and "sessionPwd" and
            // are sent as one JSON string in the "data" field.
            json.put("mobile", phoneTxt);
            json.put("sessionPwd", verifyTxt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // NO_CACHE makes OkGo always call the network and never answer from a cached response.
        OkGo.<String>post("http://app.service.example/user/login" + Utils.appendURL(this))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("data", json.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // StatusUtils.getStatus sorts the reply into -1 (treated as a network
                        // error), 0 (the server's error message is shown) or anything else
                        // (success).
                        int state = StatusUtils.getStatus(s);
                        if (state == -1) {
                            avi.hide();
                            loginBtn.setEnabled(true);
                            showToast("网络出错");
                        } else if (state == 0) {//返回0，提示服务器返回的错误信息
                            showToast(StatusUtils.getMessage(s));
                            avi.hide();
                            loginBtn.setEnabled(true);
                        } else {//返回1，登录成功
                            try {
                                //登陆成功，直接进入主页面
                                JSONObject json = new JSONObject(s);
                                // The user fields are inside the "result" object, not at the top
                                // level of the reply.
                                json = json.getJSONObject("result");
                                //用GSON解析用户数据
                                UserBean entity = GsonUtils.parseJsonWithGson(json.toString(), UserBean.class);
                                // As on the third-party paths, the session token is the openId of
                                // the returned user, and the keys match the ones used there.
                                SPUtils.put(LoginByPwdActivity.this, "sessionToken", entity.getOpenId());//将token存入sp
                                SPUtils.put(LoginByPwdActivity.this, "userName", entity.getUserName());
                                SPUtils.put(LoginByPwdActivity.this, "userMobile", entity.getUserMobile());
                                SPUtils.put(LoginByPwdActivity.this, "headPicture", entity.getHeadPicture());
                                SPUtils.put(LoginByPwdActivity.this, "userLevel", entity.getUserLevel());
                                SPUtils.put(LoginByPwdActivity.this, "userPurse", entity.getUserPurse());
                                SPUtils.put(LoginByPwdActivity.this, "userPoints", entity.getUserPoints());
                                SPUtils.put(LoginByPwdActivity.this, "userJob", entity.getUserWork());
                                SPUtils.put(LoginByPwdActivity.this, "userBirth", entity.getUserBirth());
                                SPUtils.put(LoginByPwdActivity.this, "userSex", entity.getSex());
                                // isLogin is set last inside the try, after the profile fields.
                                SPUtils.put(LoginByPwdActivity.this, "isLogin", true);//将登录状态设置为true
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even if parsing failed, so the Umeng token is still sent.
                            String s1 = (String) UmenUtil.get(LoginByPwdActivity.this, "umenToken", "");
                            NetUtils.changeUmengToken(LoginByPwdActivity.this, s1);
                            // 隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive() && getCurrentFocus() != null) {
                                if (getCurrentFocus().getWindowToken() != null) {
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                            avi.hide();
                            // The button is enabled again before leaving, the same as in the
                            // failure branches.
                            loginBtn.setEnabled(true);
                            startAcAndEnd(HomeActivity.class);//进入首页
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        avi.hide();
                        loginBtn.setEnabled(true);
                        // Transport failures show the same message as a -1 status.
                        showToast("网络出错");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and finishes this screen; returning true consumes the key so the
        // default back handling does not run as well.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            downBaseSoftInput();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The matching underline turns to edit_line_color while its field has focus and goes back to
     * lineColor when focus leaves; other view ids are ignored.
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
                case R.id.edit_pwd:
                    if (hasFocus) {
                        verifyLine.setImageResource(R.color.edit_line_color);
                    } else {
                        verifyLine.setImageResource(R.color.lineColor);
                    }
                    break;
            }
        }
    };

}
