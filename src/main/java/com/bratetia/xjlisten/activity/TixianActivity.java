/*
 * Withdrawal screen: on start it fetches the user's wallet balance and saved bank card, shows the
 * card with some digits masked, and lets the user submit a withdrawal amount. The amount is
 * checked on the device against a bound card, the fetched balance and a minimum of 100 before a
 * request is posted. A success status opens TixianSuceessActivity and closes this screen. Adding a
 * card goes through BankInfoActivity for a result, and a RESULT_OK return reloads both balance and
 * card, so ub and myMoney reflect the server again.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 */

public class TixianActivity extends BaseActivity {

    private Button btn;
    private ImageView back;
    private EditText txMoney;
    private LinearLayout addBank;
    private TextView bankName,bankCode;
    /**
     * Null until findBank parses a card from the server; txBtn refuses to submit while it is null,
     * and toTixianSuccsee reads its bank code.
     */
    private UserBank ub;    //银行卡信息
    /**
     * Starts at 0 and is set only by a successful findMyMoney response, so until the balance
     * arrives any amount of 100 or more is rejected as exceeding it.
     */
    private double myMoney; //我的金额

    @Override
    public int bindLayout() {
        return R.layout.withdrawals_layout;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.addBank://添加银行卡
                addBankInfo();
                break;
            case R.id.tixianBtn://提现
                txBtn();
                break;
            case R.id.back:     //返回键
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the keyboard needs the focused view's window token, so without a focused
                // view or a token the call is skipped.
                if (imm.isActive()&&getCurrentFocus()!=null){
                    if (getCurrentFocus().getWindowToken()!=null){
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returns RESULT_OK with an empty intent so the calling screen can react to the
                // user leaving here.
                setResult(RESULT_OK,new Intent());
                finish();
                break;
        }
    }

    /**
     * 点击提现按钮的时候！
     */
    private void txBtn() {
        if (ub==null){
            showToast("请添加银行卡");
            return;
        }
        // Checks run in this order: bound card, non-empty text, parseable number, balance, then
        // minimum. Example with myMoney 250: "300" is rejected as insufficient, "80" as below 100,
        // and "150" is sent.
        if (!TextUtils.isEmpty(txMoney.getText().toString())){
            double txm;
            try {
                txm=Double.parseDouble(txMoney.getText().toString());
            } catch (NumberFormatException e) {
                showToast("提现金额未填写");
                return;
            }
            if (myMoney<txm){
                showToast("可提现金额不足");
            }else {
                if (txm<100){
                    showToast("提现金额不能低于100元");
                }else {
                    // Disabled while the request is pending so repeated taps cannot submit the
                    // same withdrawal twice; it is re-enabled only on a non-success status or a
                    // network error, because success leaves the screen.
                    btn.setEnabled(false);
                    JSONObject js=new JSONObject();
                    try {
                        js.put("money",txm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OkGo.post("http://api.example/user/useWithdrawDeposit"+Utils.appendURL(TixianActivity.this))
                            .tag(this)
                            .params("data",js.toString())
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    if (StatusUtils.getStatus(s)==1){
                                        toTixianSuccsee();
                                    }else {
                                        btn.setEnabled(true);
                                    }
                                }
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    btn.setEnabled(true);
                                }
                            });
                }
            }
        }else {
            showToast("提现金额未填写");
        }
    }

    /**
     * 提现成功
     */

    private void toTixianSuccsee() {
        Intent in=new Intent(this,TixianSuceessActivity.class);
        // The bank code is sent under the "name" extra and the amount as the typed text rather
        // than the parsed number, so the success screen shows exactly what the user entered.
        in.putExtra("name",ub.getBankCode());
        in.putExtra("money",txMoney.getText().toString());
        startActivity(in);
        // Finishing here means Back from the success screen does not return to the filled-in form.
        finish();
    }

    /**
     * 添加银行卡信息
     */
    private void addBankInfo() {
        Intent in=new Intent(this,BankInfoActivity.class);
        // Request code 101 is matched in onActivityResult to refresh card and balance after the
        // card screen closes.
        startActivityForResult(in,101);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a card screen closed without RESULT_OK, leaves the current
        // data untouched.
        if (requestCode==101&&resultCode==RESULT_OK){
            findMyMoney();
            findBank();
        }
    }

    @Override
    public void initView(View view) {
        btn = $(R.id.tixianBtn);
        back = $(R.id.back);
        txMoney = $(R.id.txMoney);
        addBank=$(R.id.addBank);
        bankName=$(R.id.bankName);
        bankCode=$(R.id.bankCode);
    }

    @Override
    public void setListener() {
        btn.setOnClickListener(this);
        back.setOnClickListener(this);
        addBank.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        // The check only warns; both requests below are still sent.
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        findMyMoney();
        findBank();
    }

    private void findBank() {
        OkGo.post("http://api.example/user/findUserBank"+Utils.appendURL(TixianActivity.this))
        .tag(this)
        .execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            private void jsonData(String s) {
                // A non-success status or malformed JSON leaves ub and the card display unchanged.
                if (StatusUtils.getStatus(s)==1){
                    try {
                        JSONObject js=new JSONObject(s);
                        JSONObject jr=js.getJSONObject("result");
                        // The card comes as the value under result.useBank, read as a string and
                        // mapped onto UserBank with Gson.
                        String userBank=jr.getString("useBank");
                        ub= GsonUtils.parseJsonWithGson(userBank, UserBank.class);
                        showUserBank(ub);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showUserBank(UserBank ub) {
        if (ub==null){
            bankName.setText("添加银行卡");
            return;
        }
        // Codes of 16 or more characters have four characters masked, at positions length-8
        // through length-5; for "1234567812345678" that gives "12345678****5678". Shorter codes
        // are shown in full.
        if (ub.getBankCode().length()>=16){
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<ub.getBankCode().length();i++){
                char s=ub.getBankCode().charAt(i);
                if (i>=ub.getBankCode().length()-8&&i<=ub.getBankCode().length()-5){
                    s='*';
                    sb.append(s);
                }else {
                    sb.append(s);
                }

            }
            bankCode.setText(sb.toString());
        }else {
            bankCode.setText(ub.getBankCode());
        }
        bankName.setText(ub.getBankName());
    }

    private void findMyMoney(){
        OkGo.post("http://api.example/user/userPurse"+Utils.appendURL(this))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s) {

                        if (StatusUtils.getStatus(s)==1){
                            JSONObject js= null;
                            try {
                                js = new JSONObject(s);
                                JSONObject jr=js.getJSONObject("result");
                                myMoney = jr.getDouble("userPurse");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else if (StatusUtils.getCode(s)==300){
                            SPUtils.put(MyApplication.getContext(),"isLogin",false);
                            startAcAndEnd(LoginActivity.class);
                        }
                    }
                });
    }
}
