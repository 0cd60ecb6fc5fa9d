/*
 * Binds a phone number to a third-party login. The user types a mobile number and requests an SMS
 * code, then submits the number and code together with the openid, unionid, userName, iconUrl and
 * actionType extras from the starting Intent. A successful reply is parsed into a UserBean, and
 * its fields are written to preferences through SPUtils before HomeActivity opens. Both requests
 * are tagged with this activity and report back through toasts. The login button is enabled only
 * while both fields hold text, and both ways out (the back icon and the back key) call
 * SPUtils.clear before finishing.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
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

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.HomeActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.bean.UserBean;
import com.bratetia.xjlisten.utils.CountDownTimerUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BiandPhone extends BaseActivity {

    private ImageView back;
    private EditText edPhone;
    private EditText edCode;
    private TextView getYzm;
    private Button loginBtn;
    /**
     * Spinner shown when login is submitted; it is hidden once setup runs, after the login status
     * is checked, and on a request error.
     */
    private AVLoadingIndicatorView avi;

    @Override
    public int bindLayout() {
        return R.layout.activity_bindphone;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(final View view) {
        back = $(R.id.back);
        edPhone = $(R.id.edit_phone);
        edCode = $(R.id.edit_verify);
        getYzm = $(R.id.getYzm);
        loginBtn = $(R.id.btn_login);
        avi = $(R.id.avi);
    }

    @Override
    public void widgetClick(View v) {
        // Only the three views registered in setListener reach this switch.
        switch (v.getId()) {
            case R.id.back:
                // SPUtils.clear runs before closing, the same as the hardware back-key path in
                // onKeyDown, so both exits do the same work.
                SPUtils.clear(this);
                downInput();
                this.finish();
                break;
            case R.id.btn_login:
                loginSubmit();
                break;
            case R.id.getYzm:
                // The code request goes out only when the phone field has text; an empty field
                // shows a prompt instead, and no format check is made here.
                if (TextUtils.isEmpty(edPhone.getText().toString())) {
                    showToast("请输入手机号！");
                } else {
                    getVerifyCode();
                }
                break;
        }
    }

    private void downInput() {
        //隐藏软键盘
        InputMethodManager imm = ((InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE));
        // isActive alone is not enough: hideSoftInputFromWindow needs the window token of a
        // focused view, so the call is skipped when nothing has focus or the token is null.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Sends the bind-and-login request. Values come from the Intent extras plus the two EditTexts
     * as typed; nothing is trimmed or validated here, and the button is only enabled while both
     * fields are non-empty.
     */
    private void loginSubmit() {
        avi.show();
        downInput();
        String openid = getIntent().getStringExtra("openid");
        String unionid = getIntent().getStringExtra("unionid");
        String userName = getIntent().getStringExtra("userName");
        String iconUrl = getIntent().getStringExtra("iconUrl");
        // A missing actionType extra falls back to 1.
        int actionType = getIntent().getIntExtra("actionType", 1);
        PostRequest postRequest = OkGo.<String>post("http://app.audio-service.example/user/thirdLoginBandMobile" + Utils.appendURL(this, openid))
                .tag(this)
                .params("openid", openid)
                .params("unionid", unionid)
                .params("userName", userName)
                .params("iconUrl", iconUrl)
                .params("actionType", actionType)
                .params("mobile", edPhone.getText().toString())
                .params("verifyCode", edCode.getText().toString());
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Status 1 is the only success value; any other status hides the spinner and shows
                // the server's message from StatusUtils.getMessage.
                if (StatusUtils.getStatus(s) == 1){
                    try {
                        JSONObject json = new JSONObject(s);
                        // The user object sits at result.user; if either key is absent,
                        // getJSONObject throws JSONException, which is caught below, and none of
                        // the writes that follow are made.
                        UserBean userBean = new Gson().fromJson(json.getJSONObject("result").getJSONObject("user").toString(), UserBean.class);
                        // The user's open id is what gets stored under the sessionToken key.
                        SPUtils.put(BiandPhone.this, "sessionToken", userBean.getOpenId());
                        SPUtils.put(BiandPhone.this, "userName", userBean.getUserName());
                        SPUtils.put(BiandPhone.this, "headPicture", userBean.getHeadPicture());
                        SPUtils.put(BiandPhone.this, "userLevel", userBean.getUserLevel());
                        SPUtils.put(BiandPhone.this, "userPurse", userBean.getUserPurse());
                        SPUtils.put(BiandPhone.this, "userPoints", userBean.getUserPoints());
                        SPUtils.put(BiandPhone.this, "userJob", userBean.getUserWork());
                        SPUtils.put(BiandPhone.this, "userBirth", userBean.getUserBirth());
                        SPUtils.put(BiandPhone.this, "userSex", userBean.getSex());
                        // The saved Umeng token is read with an empty-string default and passed to
                        // NetUtils.changeUmengToken once the profile has been saved.
                        String umenToken = (String) UmenUtil.get(BiandPhone.this, "umenToken", "");
                        NetUtils.changeUmengToken(BiandPhone.this, umenToken);
                        SPUtils.put(BiandPhone.this, "userMobile", userBean.getUserMobile());
                        // isLogin is written last, after every profile field.
                        SPUtils.put(BiandPhone.this, "isLogin", true);

                        avi.hide();

                        // Navigation to HomeActivity happens only after every preference write
                        // above.
                        startAcAndEnd(HomeActivity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //请求成功，根据状态码判断其他错误类型
                    avi.hide();
                    showToast(StatusUtils.getMessage(s));
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                //请求错误
                avi.hide();
            }
        });
    }

    /**
     * Requests an SMS code for the typed number. The body is one form field, data, holding a JSON
     * string with mobile and conditions set to "0"; here the openid extra only feeds
     * Utils.appendURL.
     */
    private void getVerifyCode() {
        String mobile = edPhone.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("conditions", "0");
        } catch (Exception e) {

        }
        String openid = getIntent().getStringExtra("openid");
        PostRequest postRequest = OkGo.<String>post("http://app.audio-service.example/sms/bandGetSMSCode2" + Utils.appendURL(this, openid)).tag(this)
                .params("data", json.toString())
                .cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // There are three outcomes. -1 shows a generic network error and 0 shows the
                // server's message. Any other value, such as 1 or 2, counts as sent and starts the
                // countdown.
                int i = StatusUtils.getStatus(s);
                if (i == -1) {
                    showToast("网络出错");
                } else if (i == 0) {
                    showToast(StatusUtils.getMessage(s));
                } else {
                    showToast("验证码发送到手机，请查收");
                    // The countdown is built on the getYzm view with 60000 ms in total and 1000 ms
                    // steps, which is 60 ticks; a new timer is created on each successful send.
                    CountDownTimerUtils ct = new CountDownTimerUtils(getYzm, 60000, 1000);
                    ct.start();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                //请求错误
            }

        });
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        getYzm.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true)
                .init();
        avi.hide();
        // Both watchers apply the same rule from opposite sides: the button is enabled only when
        // phone and code are both non-empty. For example, a filled phone and a code cleared to ""
        // gives disabled, and typing one digit into the code gives enabled.
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString()) || TextUtils.isEmpty(edCode.getText().toString())) {
                    loginBtn.setEnabled(false);
                } else {
                    loginBtn.setEnabled(true);
                }
            }
        });
        edCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString()) || TextUtils.isEmpty(edPhone.getText().toString())) {
                    loginBtn.setEnabled(false);
                } else {
                    loginBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar setup made in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so super.onKeyDown does not also handle it; the same
        // clear-and-finish as the back icon runs instead.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SPUtils.clear(this);
            downInput();
            this.finish();
            return true;      //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

}
