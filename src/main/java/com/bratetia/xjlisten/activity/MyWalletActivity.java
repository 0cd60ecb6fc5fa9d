/*
 * Shows the user's wallet balance fetched from the server and leads to the account detail and
 * withdrawal screens. doBusiness styles the status bar, warns when offline and requests the
 * balance. The response callback writes the balance into myMoney, or on code 300 clears the stored
 * login flag and jumps to the login screen. The withdrawal screen is opened for a result with
 * request code 101, and returning from it runs the same balance request again, so the shown amount
 * follows any withdrawal.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity{


    private TextView toAmount;
    private ImageView back;
    private Button toTixian;
    private TextView myMoney;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            //账户明细
            case R.id.toAmount:
                startActivity(AmountActivity.class);
                break;
            case R.id.back:
                finish();
                break;
            //提现
            case R.id.toTixian:
                Intent intent_x=new Intent(this,TixianActivity.class);
                // Request code 101 is what onActivityResult checks to reload the balance; changing
                // one without the other stops the refresh.
                startActivityForResult(intent_x,101);
                break;
        }
    }

    @Override
    public void initView(View view) {
        toAmount = (TextView) $(R.id.toAmount);
        back= (ImageView) $(R.id.back);
        toTixian= (Button) $(R.id.toTixian);
        myMoney= (TextView) $(R.id.myMoney);
    }

    @Override
    public void setListener() {
        toAmount.setOnClickListener(this);
        back.setOnClickListener(this);
        toTixian.setOnClickListener(this);
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        //设置状态栏背景透明 并且 状态栏字体设置成黑色
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
        if(!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        findMyMoney();
    }

    private void findMyMoney() {
        // The request is tagged with this activity, so OkGo can find or cancel it by that tag; the
        // query string from Utils.appendURL goes straight after the path.
        PostRequest request=OkGo.post("http://app.listenapp.example/user/userPurse"+Utils.appendURL(this)).tag(this);
        // NO_CACHE makes each call go to the network, so the reload after a withdrawal never shows
        // a cached balance.
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            // Status 1 means success: the balance is read from result.userPurse as a double and
            // shown through string concatenation, so 12.5 shows as "12.5" and 10 as "10.0". A
            // malformed body is only logged and the old text stays. Any other status is ignored
            // unless its code is 300.
            private void jsonData(String s) {
                int status= StatusUtils.getStatus(s);
                if(status==1){
                    try {
                        JSONObject jb=new JSONObject(s);
                        JSONObject result=jb.getJSONObject("result");
                        double amount=result.getDouble("userPurse");
                        myMoney.setText(""+amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(StatusUtils.getCode(s)==300){
                    // Code 300 is handled as a lost login: the flag is cleared before leaving, so
                    // later screens read the user as logged out.
                    SPUtils.put(MyApplication.getContext(),"isLogin",false);
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance reloads whatever the resultCode, so even a cancelled withdrawal refreshes
        // it.
        if(requestCode==101){
            findMyMoney();
        }
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_mywallet;
    }

    @Override
    public View bindView() {
        return null;
    }
}
