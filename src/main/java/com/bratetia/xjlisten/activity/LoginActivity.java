/*
 * Login screen that signs a user in by phone number plus SMS code, or through a third-party
 * account via UMShareAPI. The phone path has two steps. getVerifyCode stores the sessionToken the
 * server returns. LoginSubimit refuses to send unless such a token is stored, then posts mobile
 * and code. The third-party path runs from a platform button through umAuthListener.onComplete
 * into loginThree. That either opens BiandPhone to bind a phone or logs in directly. Every
 * successful login writes the user profile to SPUtils, sets isLogin, re-sends the stored umenToken
 * and replaces this screen with HomeActivity.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.bratetia.xjlisten.PlayerService;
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
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Text link that leaves this screen for LoginByPwdActivity.
     */
    private TextView login_byPwd;
    private TextView regist;
    private Button loginBtn;
    /**
     * Phone and code inputs. Both must be non-empty for loginBtn to be enabled.
     */
    private EditText phoneEd, verifyEd;
    /**
     * phoneLine and verifyLine are the underline images recoloured by onFocusChangeListener; the
     * three platform icons start third-party login.
     */
    private ImageView phoneLine, verifyLine, back, wxLogin, qqLogin, wbLogin;
    /**
     * getYzm requests an SMS code and is disabled while that request is in flight; nowTime shows
     * Utils.NowTime().
     */
    private TextView getYzm, nowTime;
    /**
     * Loading spinner shown during code requests and third-party authorization, and hidden again
     * in each callback branch that ends them.
     */
    private AVLoadingIndicatorView avi;

    /**
     * Assigned in doBusiness, so the three platform click handlers rely on doBusiness having run
     * first.
     */
    private UMShareAPI mShareApi = null;
    /**
     * Set by each platform click handler before authorization starts; onComplete reads its own
     * platform argument instead.
     */
    private SHARE_MEDIA platform = null;

    @Override
    public void initParms(Bundle parms) {
        // Turns off the base class's steep status bar; the transparent bar is set up with
        // ImmersionBar in doBusiness instead.
        setSteepStatusBar(false);

    }

    @Override
    public View bindView() {
        // Returns null, so the screen's content comes from the layout id given by bindLayout.
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(View view) {
        // Binds every view this activity touches; these fields must be set before setListener and
        // doBusiness use them.
        login_byPwd = $(R.id.login_bypwd);
        regist = $(R.id.btn_toregist);

        loginBtn = $(R.id.btn_login);
        phoneEd = $(R.id.edit_phone);
        verifyEd = $(R.id.edit_verify);
        phoneLine = $(R.id.phone_line);
        verifyLine = $(R.id.verify_line);
        getYzm = $(R.id.getYzm);
        nowTime = $(R.id.nowTime);
        back = $(R.id.back);
        wxLogin = $(R.id.wxLogin);
        qqLogin = $(R.id.qqLogin);
        wbLogin = $(R.id.wbLogin);

        avi = $(R.id.avi);
    }

    @Override
    public void setListener() {
        // Click listeners point at this activity so that widgetClick can dispatch by view id; the
        // two inputs get the focus listener instead.
        login_byPwd.setOnClickListener(this);
        regist.setOnClickListener(this);
        getYzm.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        phoneEd.setOnFocusChangeListener(onFocusChangeListener);
        verifyEd.setOnFocusChangeListener(onFocusChangeListener);
        back.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wbLogin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up with init in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so that a third-party authorization returning through
        // another activity can reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doBusiness(Context mContext) {
        //沉浸式状态栏
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // The spinner starts hidden and is only shown by getVerifyCode or by
        // umAuthListener.onStart.
        avi.hide();
        PlayerService playerService = new PlayerService();
        if (playerService.getIsPlaying()) {
            playerService.stop();
        }
        // Only warns when offline; the screen still loads and each request checks or fails on its
        // own.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // Setting isNeedAuthOnGetUserInfo(true) makes getPlatformInfo authorize each time a
        // platform button is used; the config must be applied before mShareApi is fetched and
        // used.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        mShareApi = UMShareAPI.get(this);
        nowTime.setText(Utils.NowTime());
        // A fresh screen has both fields empty, so no watcher has fired yet to set this state.
        loginBtn.setEnabled(false); // 初始登录按钮不可点
        // 监听验证码框，如果验证码框和手机号框都不为空，则登录键可点击。否则登录键不可点
        verifyEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks its own text together with the other field, so the button
                // state is right whichever field changes last. For example, typing a code while
                // the phone field is empty keeps the button disabled.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEd.getText().toString())) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        phoneEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the code-field watcher, with the roles of the two fields swapped.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(verifyEd.getText().toString())) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        // Routes clicks from the views registered in setListener by id; ids with no case are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                LoginSubimit();
                break;
            case R.id.back:
                // Hides the keyboard before closing so it does not remain over the previous
                // screen.
                downBaseSoftInput();
                finish();
                break;
            case R.id.wbLogin:
                wbLoginClick();
                break;
            case R.id.qqLogin:
                qqLoginClick();
                break;
            case R.id.wxLogin:
                wxLoginClick();
                break;
            case R.id.login_bypwd:
                startAcAndEnd(LoginByPwdActivity.class);
                break;
            case R.id.btn_toregist:
                // 注册界面
                startActivity(RegistActivity.class);
                break;
            case R.id.getYzm:
                //获取验证码
                InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //隐藏软键盘
                if (methodManager.isActive() && getCurrentFocus() != null) {
                    // The window token is checked as well, since hideSoftInputFromWindow needs the
                    // focused view to be attached.
                    if (getCurrentFocus().getWindowToken() != null) {
                        methodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Only emptiness is checked here; any number format is left to the server's reply
                // in getVerifyCode.
                String phoneNum = phoneEd.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("手机号不能为空");
                } else {
                    // The request is made only when NetUtils reports a connection; otherwise only
                    // a toast is shown.
                    if (NetUtils.isNetworkConnected(this)) {
                        //验证码
                        getVerifyCode();
                    } else {
                        showToast("网络异常，请检查网络");
                    }
                }
                break;


            default:
                break;


        }
    }

    /**
     * 回退键监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果按下的是回退键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 隐藏系统键盘
            downBaseSoftInput();
            // Handles the back key the same way as the back button: hide the keyboard, then
            // finish. Returning true stops the default back handling from also running.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 微博 登录操作
     */
    private void wbLoginClick() {
        // Each platform handler sets its constant and starts authorization with the shared
        // umAuthListener, which receives the user data.
        platform = SHARE_MEDIA.SINA;
        mShareApi.getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * QQ 函数登录
     */
    private void qqLoginClick() {
        // Same flow as wbLoginClick, with the QQ constant.
        platform = SHARE_MEDIA.QQ;
        mShareApi.getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * 微信登录操作
     */
    private void wxLoginClick() {
        // Same flow as wbLoginClick, with the WEIXIN constant.
        platform = SHARE_MEDIA.WEIXIN;
        mShareApi.getPlatformInfo(this, platform, umAuthListener);
    }


    /**
     * 第三方登录，直接保存用户信息并进入首页
     *
     * @param openId
     * @param name
     * @param headUrl
     */
    private void loginThreeNoBind(final String openId, final String name, final String headUrl, final int type, final String unionid) {
        // Unlike loginThree, which sends each value as its own form field, this packs the five
        // values into one JSON string posted as the data field. A put failure is only logged, so
        // the JSON sent may lack fields.
        JSONObject json = new JSONObject();
        try {
            json.put("unionid", unionid);
            json.put("openid", openId);
            json.put("actionType", type);
            json.put("userName", name);
            json.put("iconUrl", headUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // tag(this) ties the request to this activity in OkGo's request registry.
        OkGo.<String>post("http://api.example/user/getThirdLoginData" + Utils.appendURL(this)).tag(this)
                .params("data", json.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Status -1 does nothing and status 0 shows the server message. Any other
                        // status parses result as a UserBean and logs in without a phone-bind
                        // check.
                        int status = StatusUtils.getStatus(s);
                        if (status == -1) {

                        } else if (status == 0) {
                            showToast(StatusUtils.getMessage(s));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String user = jsonObject.getString("result");
                                Gson gson = new Gson();
                                UserBean u = gson.fromJson(user, UserBean.class);
                                SPUtils.put(LoginActivity.this, "sessionToken", u.getOpenId());
                                SPUtils.put(LoginActivity.this, "userName", u.getUserName());
                                SPUtils.put(LoginActivity.this, "headPicture", u.getHeadPicture());
                                SPUtils.put(LoginActivity.this, "userLevel", u.getUserLevel());
                                SPUtils.put(LoginActivity.this, "userPurse", u.getUserPurse());
                                SPUtils.put(LoginActivity.this, "userPoints", u.getUserPoints());
                                SPUtils.put(LoginActivity.this, "userJob", u.getUserWork());
                                SPUtils.put(LoginActivity.this, "userBirth", u.getUserBirth());
                                SPUtils.put(LoginActivity.this, "userSex", u.getSex());
                                String umToken = (String) UmenUtil.get(LoginActivity.this, "umenToken", "");
                                NetUtils.changeUmengToken(LoginActivity.this, umToken);
                                SPUtils.put(LoginActivity.this, "isLogin", true);
                                startAcAndEnd(HomeActivity.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * 第三方登录，无绑定手机跳转绑定界面
     *
     * @param openId
     * @param name
     * @param headUrl
     */
    private void loginThree(final String openId, final String name, final String headUrl, final int type, final String unionid) {
        // The result must carry isNeedBanding, which decides between phone binding and a direct
        // login.
        OkGo.<String>post("http://api.example/user/thirdLogin" + Utils.appendURL(this)).tag(this)
                .params("openid", openId)
                .params("unionid", unionid)
                .params("actionType", type)
                .params("userName", name)
                .params("iconUrl", headUrl)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String s, okhttp3.Call call, Response response) {
                        // Hidden as soon as any reply arrives, since loading began in
                        // umAuthListener.onStart.
                        avi.hide();
                        int status = StatusUtils.getStatus(s);
                        // Only status 1 counts as success here; -1, 0 and any other value all show
                        // the same can't-reach-server toast.
                        if (status == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject result = jsonObject.getJSONObject("result");
                                // getBoolean throws if the key is missing, which ends in the catch
                                // with the spinner already hidden and no navigation.
                                boolean isNeedBanding = result.getBoolean("isNeedBanding");
                                if (isNeedBanding) {
                                    // Hands the same five values to BiandPhone so it can finish
                                    // the login once a phone is bound. This screen is not
                                    // finished, so it is still there when the user returns from
                                    // BiandPhone.
                                    Intent biand = new Intent(LoginActivity.this, BiandPhone.class);
                                    biand.putExtra("openid", openId);
                                    biand.putExtra("unionid", unionid);
                                    biand.putExtra("userName", name);
                                    biand.putExtra("iconUrl", headUrl);
                                    biand.putExtra("actionType", type);
                                    startActivity(biand);
                                } else {
                                    // When binding is not needed, the user comes from result.user
                                    // rather than result itself, unlike the phone-code reply.
                                    Gson gson = new Gson();
                                    UserBean u = gson.fromJson(result.getJSONObject("user").toString(), UserBean.class);
                                    SPUtils.put(LoginActivity.this, "sessionToken", u.getOpenId());
                                    SPUtils.put(LoginActivity.this, "userName", u.getUserName());
                                    SPUtils.put(LoginActivity.this, "headPicture", u.getHeadPicture());
                                    SPUtils.put(LoginActivity.this, "userLevel", u.getUserLevel());
                                    SPUtils.put(LoginActivity.this, "userPurse", u.getUserPurse());
                                    SPUtils.put(LoginActivity.this, "userPoints", u.getUserPoints());
                                    SPUtils.put(LoginActivity.this, "userJob", u.getUserWork());
                                    SPUtils.put(LoginActivity.this, "userBirth", u.getUserBirth());
                                    SPUtils.put(LoginActivity.this, "userSex", u.getSex());
                                    String umToken = (String) UmenUtil.get(LoginActivity.this, "umenToken", "");
                                    NetUtils.changeUmengToken(LoginActivity.this, umToken);
                                    // This path also stores userMobile, which loginThreeNoBind
                                    // does not.
                                    SPUtils.put(LoginActivity.this, "userMobile", u.getUserMobile());
                                    SPUtils.put(LoginActivity.this, "isLogin", true);
                                    startAcAndEnd(HomeActivity.class);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast("连接不到服务器");
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        avi.hide();
                    }
                });
    }


    /**
     * Gets the Umeng authorization callbacks for all three platforms. Each one except onComplete
     * hides the spinner itself; for onComplete, loginThree hides it when its reply comes.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            avi.show();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Keys name, iconurl, uid and openid are read from the platform data map; a key absent
            // from the map yields null and is sent on as is.
            String name = data.get("name");
            String iconurl = data.get("iconurl");
            String uid = data.get("uid");
            String openId = data.get("openid");
            // Utils.getLoginType maps the platform's name to the numeric actionType sent to the
            // server.
            int type = Utils.getLoginType(platform.toString());
            // For type 3, openid is replaced by uid, so the server gets uid in both openid and
            // unionid.
            if (type == 3) {//微博用uid进行查询,
                openId = uid;
            }

            // uid is always passed as unionid, for every platform.
            loginThree(openId, name, iconurl, type, uid);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Uses the application context for the toast and hides the spinner so the screen stays
            // usable after a failed authorization.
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
     * 登录
     */
    private void LoginSubimit() {
        // Hides the keyboard first so the toasts and the next screen are not covered.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        String mobile = phoneEd.getText().toString();
        String vCode = verifyEd.getText().toString();
        // Codes shorter than four characters are rejected locally; for example "123" shows a
        // wrong-code toast and sends nothing, even though the button was enabled.
        if (vCode.length() < 4) {
            showToast("验证码错误");
            return;
        }
        // A put failure is ignored, so the request still goes out with whatever fields were added.
        JSONObject j = new JSONObject();
        try {
            j.put("mobile", mobile);
            j.put("verifyCode", vCode);
        } catch (Exception e) {
        }
        // getVerifyCode stores the session token under this key. A stored value equal to the
        // fallback "1" is treated as no code session, so the user is told to request a code again
        // and nothing is sent.
        String sessionToken = (String) SPUtils.get(this, "sessionToken", "1");
        if (sessionToken.equals("1")) {
            showToast("验证码已过期，请重新获取");
        } else {
            // NO_CACHE keeps a cached reply from being handed back for a one-time code.
            OkGo.<String>post("http://api.example/user/mobileRegister" + Utils.appendURL(this)).tag(this)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("data", j.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // -1 shows a generic network error, 0 shows the server's own message,
                            // and any other value is taken as success.
                            int status = StatusUtils.getStatus(s);
                            if (status == -1) {
                                showToast("网络出错");
                            } else if (status == 0) {
                                showToast(StatusUtils.getMessage(s));
                            } else {
                                try {
                                    // getString runs before any SPUtils.put, so if result is
                                    // missing the catch below returns before anything is stored.
                                    JSONObject jsonObject = new JSONObject(s);
                                    String user = jsonObject.getString("result");
                                    Gson gson = new Gson();
                                    UserBean u = gson.fromJson(user, UserBean.class);
                                    // The sessionToken from the code request is replaced here by
                                    // the user's openId, the value later read back under the same
                                    // key.
                                    SPUtils.put(LoginActivity.this, "sessionToken", u.getOpenId());
                                    SPUtils.put(LoginActivity.this, "userName", u.getUserName());
                                    SPUtils.put(LoginActivity.this, "userMobile", u.getUserMobile());
                                    SPUtils.put(LoginActivity.this, "headPicture", u.getHeadPicture());
                                    SPUtils.put(LoginActivity.this, "userLevel", u.getUserLevel());
                                    SPUtils.put(LoginActivity.this, "userPurse", u.getUserPurse());
                                    SPUtils.put(LoginActivity.this, "userPoints", u.getUserPoints());
                                    SPUtils.put(LoginActivity.this, "userJob", u.getUserWork());
                                    SPUtils.put(LoginActivity.this, "userBirth", u.getUserBirth());
                                    SPUtils.put(LoginActivity.this, "userSex", u.getSex());
                                    SPUtils.put(LoginActivity.this, "isLogin", true);
                                } catch (JSONException e) {
                                    // Stops before the push-token refresh and navigation, so the
                                    // user stays on this screen.
                                    e.printStackTrace();
                                    showToast("网络出错");
                                    return;
                                }
                                // Sends the stored umenToken to the server now that a user is
                                // logged in; an empty string is used when none is stored.
                                String umToken = (String) UmenUtil.get(LoginActivity.this, "umenToken", "");
                                NetUtils.changeUmengToken(LoginActivity.this, umToken);
                                // 收起键盘
                                InputMethodManager manager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                //隐藏软键盘
                                if (manager2.isActive() && getCurrentFocus() != null) {
                                    if (getCurrentFocus().getWindowToken() != null) {
                                        manager2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                }
                                // Replaces this screen with HomeActivity, then posts the "toMe"
                                // string event for EventBus subscribers.
                                startAcAndEnd(HomeActivity.class);
                                EventBus.getDefault().post("toMe");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Any transport failure gets the same generic toast; the login button
                            // is left as it was.
                            super.onError(call, response, e);
                            showToast("网络出错");
                        }
                    });


        }

    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // getYzm is disabled to block repeat requests while this one is pending, and every reply
        // branch and onError enable it again.
        avi.show();
        getYzm.setEnabled(false);
        String phone = phoneEd.getText().toString();
        JSONObject j = new JSONObject();
        try {
            j.put("mobile", phone);
            // The conditions value is sent as the string "0" inside the JSON data field, the same
            // wrapping LoginSubimit uses.
            j.put("conditions", "0");
        } catch (Exception e) {
        }

        // No caching, so each tap sends a new SMS request.
        OkGo.<String>post("http://api.example/sms/getSMSCode" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("data", j.toString())
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String s, okhttp3.Call call, Response response) {
                        int status = StatusUtils.getStatus(s);
                        // Each failure branch hides the spinner and enables getYzm again so the
                        // user can retry at once.
                        if (status == -1) {
                            avi.hide();
                            getYzm.setEnabled(true);
                            showToast("网络出错");
                        } else if (status == 0) {
                            avi.hide();
                            getYzm.setEnabled(true);
                            showToast(StatusUtils.getMessage(s));
                        } else {
                            // Starts a CountDownTimerUtils on getYzm lasting 60000 ms with ticks
                            // every 1000 ms, that is 60 ticks over one minute.
                            showToast("验证码已发送，请注意查收");
                            new CountDownTimerUtils(getYzm, 60000, 1000).start();
                            LoginBean loginBean = GsonUtils.parseJsonWithGson(s, LoginBean.class);
                            // This token is what LoginSubimit later checks against the fallback
                            // "1"; without it the login request is never sent.
                            String sessionToken = loginBean.getResult().getSessionToken();
                            SPUtils.put(LoginActivity.this, "sessionToken", sessionToken);
                            avi.hide();
                            getYzm.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e) {
                        // Runs when the request fails; it undoes the loading state the same way as
                        // the failure branches of onSuccess.
                        super.onError(call, response, e);
                        avi.hide();
                        getYzm.setEnabled(true);
                        showToast("网络出错");
                    }
                });
    }

    /**
     * 编辑框光标改变时
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Focus changes recolour the underline of the matching field, edit_line_color when
            // focused and lineColor otherwise; other ids are ignored.
            switch (view.getId()) {
                case R.id.edit_phone:
                    if (b) {
                        phoneLine.setImageResource(R.color.edit_line_color);
                    } else {
                        phoneLine.setImageResource(R.color.lineColor);
                    }
                    break;
                // Last case, so no break is needed after it.
                case R.id.edit_verify:
                    if (b) {
                        verifyLine.setImageResource(R.color.edit_line_color);
                    } else {
                        verifyLine.setImageResource(R.color.lineColor);
                    }
            }
        }
    };

}
