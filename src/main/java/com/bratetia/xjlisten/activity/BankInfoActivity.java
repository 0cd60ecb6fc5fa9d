/*
 * Lets the user view and edit a saved bank account record. On start, findBank fetches the saved
 * record and fills the four text fields, and the add button posts all four back to addUserBank.
 * Leaving by the back arrow and a successful save both go through toBack, which closes the
 * keyboard and returns RESULT_OK to the caller. Status code 300 from findBank clears the stored
 * login flag and opens LoginActivity.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.UserBank;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfoActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_bankinfo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    private ImageView back;
    private EditText bankName;
    private EditText bankName1;
    private EditText nameY;
    private EditText bkCode;
    private Button btn;

    @Override
    public void widgetClick(View v) {
       // Back and the add button are the two views registered in setListener.
       switch(v.getId()){
           case R.id.back:
               toBack();
               break;
           case R.id.addBank:
               addBankInfo();
               break;
       }
    }

    /**
     * Hides the soft keyboard first; the focus and window-token checks skip hiding when no view
     * holds focus, so no null token is passed to hideSoftInputFromWindow.
     */
    private void toBack() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            if(getCurrentFocus()!=null&& getCurrentFocus().getWindowToken()!=null){
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // RESULT_OK is returned on every exit through here, whether or not anything was saved.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * All four fields must be non-empty before a request is sent. The text is not trimmed, so a
     * field holding only spaces still counts as filled.
     */
    private void addBankInfo(){
        String trim = bankName.getText().toString();
        String trim1 = bankName1.getText().toString();
        String trim2 = nameY.getText().toString();
        String trim3 = bkCode.getText().toString();
        if(!TextUtils.isEmpty(trim)&&!TextUtils.isEmpty(trim1)&&!TextUtils.isEmpty(trim2)&&!TextUtils.isEmpty(trim3)){
            // Form fields map to request parameters this way: nameY to realName, bankName to
            // bankName, bankName1 to bankInfo, and bkCode to bankCode.
            PostRequest request = OkGo.post("http://app.listen.example/user/addUserBank" + Utils.appendURL(this)).tag(this)
                    .params("realName", nameY.getText().toString())
                    .params("bankName", bankName.getText().toString())
                    .params("bankInfo", bankName1.getText().toString())
                    .params("bankCode", bkCode.getText().toString());
            request.execute(new StringCallback() {

                @Override
                public void onSuccess(String s, Call call, Response response) {

                    int status = StatusUtils.getStatus(s);
                    // Only status 1 closes the screen; any other status shows a network-error
                    // toast and leaves the form filled in for another try.
                    if(status==1){
                        toBack();
                    }else {
                        showToast("网络连接异常");
                    }

                }
            });
        }else {
            showToast("请填写完整信息");
        }

    }
    @Override
    public void initView(View view) {
        back= (ImageView) $(R.id.back);
        bankName= (EditText) $(R.id.bankName);
        bankName1= (EditText) $(R.id.bankName1);
        nameY= (EditText) $(R.id.nameY);
        bkCode= (EditText) $(R.id.bkCode);
        btn= (Button) $(R.id.addBank);

    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        if (!NetUtils.isNetworkConnected(BankInfoActivity.this)) {
            showToast("无网络连接，请检查网络");
        }
        // Relies on initView having set the fields, since showUserBank writes into them when the
        // reply arrives.
        findBank();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }
    private void findBank(){
        PostRequest post = OkGo.post("http://app.listen.example/user/findUserBank" + Utils.appendURL(this)).tag(this);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }
            private void jsonData(String s) {
                int status = StatusUtils.getStatus(s);
                if(status==1){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject1=jsonObject.getJSONObject("result");
                        // result.useBank holds the record as a JSON string, which GsonUtils turns
                        // into a UserBank.
                        String useBank=jsonObject1.getString("useBank");
                        UserBank ub = GsonUtils.parseJsonWithGson(useBank, UserBank.class);
                        showUserBank(ub);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(StatusUtils.getCode(s) == 300){

                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                    startAcAndEnd(LoginActivity.class);

                }

            }
        });
    }
    private void showUserBank(UserBank ub) {
        // A null record leaves the fields as they were, for the user to fill in.
        if(ub==null){return;}
        bankName.setText(ub.getBankName());
        bankName1.setText(ub.getBankInfo());
        nameY.setText(ub.getRealName());
        bkCode.setText(ub.getBankCode());
    }
}
