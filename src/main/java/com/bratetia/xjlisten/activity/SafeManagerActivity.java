/*
 * Shows the account security screen: it fetches which Weixin, QQ and Sina accounts are linked and
 * the user's mobile number, lets the user link or unlink each one, and opens the password and
 * phone change screens. getBindingInfo parses the server reply, and showUi uses it to set the
 * isWeixin/isQQ/isWeiBo flags and the three buttons. A click on a bind button reads its flag and
 * either starts platform authorization through mShareApi, whose listener sends the uid to bind, or
 * calls unBind. On status 1, bind and unBind change the same flag and button together, so later
 * clicks follow the last server reply.
 */
package com.bratetia.xjlisten.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.SafeManagerMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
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

public class SafeManagerActivity extends BaseActivity {

    private LinearLayout toChangePwd, toChangePhone;
    private ImageView back;
    private TextView sinaBind, qqBind, wxBind, phone;
    //第三方登入的代码开始
    private SHARE_MEDIA platform = null;
    private UMShareAPI mShareApi = null;
    /**
     * Binding flags: 0 means unbound, non-zero means bound. widgetClick tests each against 0 to
     * choose between binding and unbinding.
     */
    private int isQQ = 0, isWeiBo = 0, isWeixin = 0;
    /**
     * Callbacks for getPlatformInfo. The spinner shown in onStart is hidden here on error or
     * cancel; after completion it is hidden by bind's reply.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            avi.show();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Whatever the platform returns under "uid" is what gets sent to the server as the
            // binding token.
            String userIcon = data.get("uid");
            // The type code Utils returns is read by bind's reply branch as 1 for Weixin, 2 for QQ
            // and any other value for Sina.
            int type = Utils.getLoginType(platform.toString());
            bind(type, userIcon);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable Throwable) {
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
     * Posts the type and token. On status 1 the matching button turns bound and its flag is set to
     * 1; otherwise the server's message is shown. The spinner is hidden on success and on network
     * error.
     */
    private void bind(final int type, String tokena) {
        OkGo.post("http://app.server.example/user/userBinding" + Utils.appendURL(SafeManagerActivity.this)).tag(this)
                .params("type", type)
                .params("bingingToken", tokena)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getStatus(s) == 1) {//1 绑定成功 //0 星绑定失败
                            if (type == 1) {
                                setBackGroud(wxBind, 1);
                                isWeixin = 1;
                            } else if (type == 2) {
                                setBackGroud(qqBind, 1);
                                isQQ = 1;
                            } else {
                                setBackGroud(sinaBind, 1);
                                isWeiBo = 1;
                            }
                        } else {
                            String msg = StatusUtils.getMessage(s);
                            showToast(msg);
                        }
                        avi.hide();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showToast("网络出错");
                        avi.hide();
                    }
                });
    }

    //第三方登入的代码结束
    private void unBind(final int type) {
        // Posts only the type code, using the same mapping as bind; widgetClick passes 3 for Sina,
        // 2 for QQ and 1 for Weixin. On status 1 the matching button and flag go back to 0.
        OkGo.post("http://app.server.example/user/unbound" + Utils.appendURL(SafeManagerActivity.this)).tag(this)
                .params("type", type)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getStatus(s) == 1) {//1 解绑成功 //0 解绑失败
                            showToast("解绑成功");
                            if (type == 1) {
                                setBackGroud(wxBind, 0);
                                isWeixin = 0;
                            } else if (type == 2) {
                                setBackGroud(qqBind, 0);
                                isQQ = 0;
                            } else {
                                setBackGroud(sinaBind, 0);
                                isWeiBo = 0;
                            }
                        } else {
                            String msg = StatusUtils.getMessage(s);
                            showToast(msg);
                        }
                    }
                });

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activtiy_safe;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        // Each bind button toggles. When its flag is 0 it authorizes on that platform, and the
        // listener then calls bind; otherwise it unbinds with the platform's code.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sinaBind:
                if (isWeiBo == 0) {
                    platform = SHARE_MEDIA.SINA;
                    mShareApi.getPlatformInfo(SafeManagerActivity.this, platform, umAuthListener);
                } else {
                    unBind(3);
                }
                break;
            case R.id.qqBind:
                if (isQQ == 0) {
                    platform = SHARE_MEDIA.QQ;
                    mShareApi.getPlatformInfo(SafeManagerActivity.this, platform, umAuthListener);
                } else {
                    unBind(2);
                }

                break;
            case R.id.wxBind:
                if (isWeixin == 0) {
                    platform = SHARE_MEDIA.WEIXIN;
                    mShareApi.getPlatformInfo(SafeManagerActivity.this, platform, umAuthListener);
                } else {
                    unBind(1);
                }

                break;
            case R.id.toChangePwd:
                Intent intent = new Intent(SafeManagerActivity.this, ChangePwdActivity.class);
                // Request code 101 is checked in onActivityResult to show the success dialog.
                startActivityForResult(intent, 101);
                break;
            case R.id.toChangePhone:
                startActivity(ChangePhoneActivity.class);
                break;

        }

    }

    @Override
    public void initView(View view) {
        toChangePwd = $(R.id.toChangePwd);
        toChangePhone = $(R.id.toChangePhone);
        back = $(R.id.back);
        phone = $(R.id.phone);
        sinaBind = (TextView) $(R.id.sinaBind);
        qqBind = (TextView) $(R.id.qqBind);
        wxBind = (TextView) $(R.id.wxBind);

        avi = $(R.id.avi);
    }

    @Override
    public void setListener() {
        toChangePwd.setOnClickListener(this);
        toChangePhone.setOnClickListener(this);
        back.setOnClickListener(this);
        sinaBind.setOnClickListener(this);
        qqBind.setOnClickListener(this);
        wxBind.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar setup done in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
        // Only warns; the SDK setup and the binding query still run without a network.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }

        // isNeedAuthOnGetUserInfo(true) makes getPlatformInfo authorize the user before it returns
        // user info.
        mShareApi = UMShareAPI.get(SafeManagerActivity.this);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(SafeManagerActivity.this).setShareConfig(config);
        // Until this reply arrives every flag is 0, so a bind button tapped early starts binding.
        getBindingInfo();
    }

    //绑定信息 查询
    private void getBindingInfo() {
        // Queries the current bindings. A status other than 1 leaves the screen as it is.
        OkGo.post("http://app.server.example/user/bindingInfo" + Utils.appendURL(SafeManagerActivity.this)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getStatus(s) == 1) {
                            jsonData(s);

                        }
                    }

                    // Reads result.bingding as SafeManagerMode and result.userMobile. A missing
                    // key throws JSONException, which is printed, and showUi is then never called.
                    private void jsonData(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            String result = jsonResult.getJSONObject("bingding").toString();
                            SafeManagerMode safeManagerMode = GsonUtils.parseJsonWithGson(result, SafeManagerMode.class);
                            String userMobile = jsonObject.getJSONObject("result").getString("userMobile");
                            showUi(safeManagerMode,userMobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showUi(SafeManagerMode safeManagerMode, String userMobile) {
        // Hides the spinner first, so it disappears even when the parsed mode is null.
        avi.hide();
        if (safeManagerMode == null) {
            return;
        }
        // Server values are copied straight into the flags; widgetClick and setBackGroud both
        // treat any non-zero value as bound.
        isWeiBo=safeManagerMode.getXl();
        isQQ=safeManagerMode.getQq();
        isWeixin=safeManagerMode.getWx();

        setBackGroud(wxBind,safeManagerMode.getWx());
        setBackGroud(qqBind,safeManagerMode.getQq());
        setBackGroud(sinaBind,safeManagerMode.getXl());


         if (userMobile == null) {
            return;
        }
        String phonenumber = "" + userMobile;
        // A number of 6 characters or fewer is not shown at all, and the phone view keeps its
        // layout text.
        if (TextUtils.isEmpty(phonenumber) || phonenumber.length() <= 6)
            return;
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < phonenumber.length(); i++) {
            char c = phonenumber.charAt(i);
            // Indices 3 to 6 are masked, so "12345678901" becomes "123****8901".
            if (i >= 3 && i <= 6) {
                num.append('*');
            } else {
                num.append(c);
            }
        }
            phone.setText(num.toString());

    }

    /**
     * Loading indicator shared by the auth listener, bind and showUi; assigned in initView.
     */
    AVLoadingIndicatorView avi;
    //设置控件的显示状态
    private void setBackGroud(TextView rTextView,int jugement) {
        // A value of 0 gives the unbound style and "绑定"; any other value gives the bound style and
        // "已绑定".
        if (jugement==0) {//未绑定
            rTextView.setTextColor(getResources().getColor(R.color.txt_white));
            rTextView.setBackground(getResources().getDrawable(R.drawable.safe_no));
            rTextView.setText("绑定");
        }else {//已绑定
            rTextView.setTextColor(getResources().getColor(R.color.txt_gray6));
            rTextView.setBackground(getResources().getDrawable(R.drawable.safe_yes));
            rTextView.setText("已绑定");
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's result handling below runs for every request code, before the 101 check, so
        // authorization results reach the listener.
        super.onActivityResult(requestCode, resultCode, data);
        /** 使用SSO授权必须添加如下代码 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 101 matches the ChangePwdActivity launch; the dialog appears only when that screen
        // returns RESULT_OK.
        if (requestCode==101) {
            if (resultCode == Activity.RESULT_OK) {
                Utils.showPwdSuccessDialog(SafeManagerActivity.this);
            }
        }

    }


}
