/*
 * Lets the user choose a new password as the last step of a reset. The OK button is enabled only
 * while the field holds at least 6 characters, and the input is cut to 20 characters, which gives
 * a valid length of 6 to 20. Pressing OK posts the phone number and verification code passed in
 * the intent extras together with the new password. On success it opens the password login screen
 * and closes this one.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

public class SetNewPwdActivity extends BaseActivity {

    private Button okBtn;
    private EditText pwdEd;
    private ImageView back;

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_setnewpwd;
    }

    @Override
    public void initView(View view) {
        okBtn = $(R.id.btn_ok);
        pwdEd = $(R.id.edit_pwd);
        back = $(R.id.back);
    }

    @Override
    public void setListener() {
        okBtn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        if(!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        // Starts disabled because the field is empty; the watcher below turns it on once the text
        // is long enough.
        okBtn.setEnabled(false);
        Utils.setEditTextInhibitInputSpeChat(pwdEd);
        pwdEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables OK only for 6 or more characters; an empty field or one of 1 to 5
                // characters keeps it disabled.
                if(!TextUtils.isEmpty(s.toString())){
                    if(s.length()>=6){
                        okBtn.setEnabled(true);
                    }else{
                        okBtn.setEnabled(false);
                    }
                }else{
                    okBtn.setEnabled(false);
                }
                Editable editable = pwdEd.getText();
                int len = editable.length();
                // Cuts pasted or typed text to its first 20 characters. For example, 23 characters
                // with the cursor at the end become 20, and the cursor at 23 is clamped to 20.
                // setText fires this watcher again, but the length is then 20, so the cut does not
                // repeat.
                if (len > 20) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 20);
                    pwdEd.setText(newStr);
                    editable = pwdEd.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_ok:
                btnClick();
                break;
        }
    }

    /**
     * Status -1 shows a network error and status 0 shows the server's message. Any other status
     * counts as success: it opens the password login screen and finishes this one, so going back
     * does not return here.
     */
    private void btnClick(){
        String phone = getIntent().getStringExtra("phone");
        String code = getIntent().getStringExtra("code");
        String pwd = pwdEd.getText().toString();
        PostRequest tag = OkGo.post("http://app.service.example/user/chanagePwd" + Utils.appendURL(this)).tag(this)
                .params("mobile", phone)
                .params("verifyCode", code)
                .params("sessionPwd", pwd).cacheMode(CacheMode.NO_CACHE);
        tag.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                int status = StatusUtils.getStatus(s);
                if (status == -1) {
                    showToast("网络出错");
                }else if(status == 0) {
                    showToast(StatusUtils.getMessage(s));
                } else {
                    Toast.makeText(SetNewPwdActivity.this,"密码修改成功，请用新密码登录",Toast.LENGTH_SHORT).show();
                    startActivity(LoginByPwdActivity.class);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed request shows the same network error toast as status -1.
                super.onError(call, response, e);
                showToast("网络出错");
            }
        });
    }
}
