/*
 * Shows user-count statistics for the stored shop and links to the wallet, QR code, code and
 * ranking pages. doBusiness styles the status bar, warns when there is no network, and still sends
 * two separate requests, each with the shopId from SPUtils (-1 when none is stored). getTotal
 * fills userExpand, rankingMode and isDisplayShareHint, shows the total and reveals the data area.
 * getDynamic fills three dated rows. The click handler forwards the saved totals to ExCodeActivity
 * and the ranking fields to RankingActivity, so those two entries do nothing until getTotal has
 * succeeded.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.RankingMode;
import com.bratetia.xjlisten.mode.UserExpandBean;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionActivity extends BaseActivity {

    private ImageView back;
    private LinearLayout toExUserCode;
    private LinearLayout toMyQrCode;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout netData;
    private LinearLayout toMyWallet;//我的收益钱包
    private TextView totalUserText;
    /**
     * Three rows of date and user count, filled only by showDynamic.
     */
    private TextView dateText1;
    private TextView userText1;

    private TextView dateText2;
    private TextView userText2;

    private TextView dateText3;
    private TextView userText3;

    /**
     * Set by getTotal; it is null until that reply is parsed, and while it is null the
     * toExUserCode tap does nothing.
     */
    private UserExpandBean userExpand;
    /**
     * Passed on to ExCodeActivity; stays false unless getTotal reads true from the server.
     */
    private boolean isDisplayShareHint=false;
    private LinearLayout jfLayout1;
    private LinearLayout jfLayout2;
    private LinearLayout jfLayout3;
    /**
     * Set by getTotal; while it is null the toPhb tap is ignored.
     */
    private RankingMode rankingMode;
    private LinearLayout toPhb;

    @Override
    public int bindLayout() {
        return R.layout.activity_extension;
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
            case R.id.back:
                this.finish();
                break;
            case R.id.toExUserCode:
                // Sends the values from the last getTotal reply, so they reflect the time this
                // page loaded, not the time of the tap.
                if(userExpand!=null){
                    Intent intent = new Intent(this, ExCodeActivity.class);
                    intent.putExtra("tag","user");
                    intent.putExtra("points",userExpand.getCredits());
                    intent.putExtra("money",userExpand.getMoney());
                    intent.putExtra("count",userExpand.getUser());
                    intent.putExtra("isDisplayShareHint",isDisplayShareHint);
                    startActivity(intent);
                }
                break;
            case R.id.toMyQrCode:
                startActivity(ExQrCodeActivity.class);
                break;
            case R.id.toMyWallet:
                startActivity(MyWalletActivity.class);
                break;
            case R.id.toPhb:
               if(rankingMode!=null){
                   Intent intent = new Intent(this, RankingActivity.class);
                   intent.putExtra("rankUrl",rankingMode.getRankingUrl());
                   intent.putExtra("descr",rankingMode.getDescr());
                   intent.putExtra("title",rankingMode.getTitle());
                   intent.putExtra("rankUserPhoto",rankingMode.getRankUserPhoto());
                   startActivity(intent);
               }
                break;
        }
    }

    @Override
    public void initView(View view) {
        toMyQrCode=$(R.id.toMyQrCode);
        back=$(R.id.back);
        toMyWallet=$(R.id.toMyWallet);
        toExUserCode=$(R.id.toExUserCode);
        toPhb=$(R.id.toPhb);
        totalUserText=$(R.id.eUser);
        dateText1=$(R.id.dy1);
        userText1=$(R.id.dy4);
        dateText2=$(R.id.dy6);
        userText2=$(R.id.dy9);
        dateText3=$(R.id.dy11);
        userText3=$(R.id.dy14);
        loadingIndicator=$(R.id.avi);
        netData=$(R.id.netData);
        jfLayout1=$(R.id.jf_1);
        jfLayout2=$(R.id.jf_2);
        jfLayout3=$(R.id.jf_3);
    }

    @Override
    public void setListener() {
        toMyQrCode.setOnClickListener(this);
        back.setOnClickListener(this);
        toMyWallet.setOnClickListener(this);
        toExUserCode.setOnClickListener(this);
        toPhb.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in doBusiness.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //修改状态栏颜色，深色、浅色
                .init();
        // Only a warning: both requests below are still sent and end in their callbacks.
        if(!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        getTotal();
        getDynamic();

    }

    /**
     * Posts the shop id to the dynamic endpoint; on status 1 the result.expand array is read into
     * UserExpandBean items. Any other status, or a parse error, leaves the three rows unchanged.
     */
    private void getDynamic() {
        // shopId：门店ID
        final int shopId= (int) SPUtils.get(this,"shopId",-1);
        OkGo.post("http://api.example/user/myDynamicExpand"+ Utils.appendURL(ExtensionActivity.this)).tag(this).
                params("shopId",shopId).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        jsonData(response);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s){
                        if(StatusUtils.getStatus(s)==1){
                            try {
                                JSONArray jsonArray = new JSONObject(s).getJSONObject("result").getJSONArray("expand");
                                // TypeToken keeps the element type that Java erases at runtime;
                                // given a plain ArrayList class, Gson would build maps instead of
                                // UserExpandBean items.
                                Type type = new TypeToken<ArrayList<UserExpandBean>>() {}.getType();
                                ArrayList<UserExpandBean> list=new Gson().fromJson(jsonArray.toString(),type);
                                showDynamic(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });



    }

    /**
     * Fills the rows only when exactly three entries arrive, with the first entry in the top row;
     * for any other size, every row keeps its layout text. Dates are wrapped in parentheses, and
     * the user count becomes a string by concatenation, so 12 shows as "12".
     */
    private void showDynamic(ArrayList<UserExpandBean> list) {
        if(list.size()==3){
            dateText1.setText("("+list.get(0).getDates()+")");
            userText1.setText(""+list.get(0).getUser());
            dateText2.setText("("+list.get(1).getDates()+")");
            userText2.setText(""+list.get(1).getUser());
            dateText3.setText("("+list.get(2).getDates()+")");
            userText3.setText(""+list.get(2).getUser());
        }

    }

    /**
     * Posts the shop id to the statistics endpoint. On status 1 it reads result.userExpand and
     * result.rangking with Gson, then vipPosterDisplay and isDisplayShareHint. A missing key
     * throws JSONException partway through, so fields assigned before it keep their new values,
     * but the screen is not updated.
     */
    private void getTotal() {
        // shopId：门店ID
        int shopId= (int) SPUtils.get(this,"shopId",-1);
        OkGo.post("http://api.example/user/expandStatistics"+ Utils.appendURL(ExtensionActivity.this)).tag(this).
                params("shopId",shopId).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        jsonData(response);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s){
                        if(StatusUtils.getStatus(s)==1){
                            try {
                                JSONObject jo=new JSONObject(s);
                                JSONObject jo1=jo.getJSONObject("result").getJSONObject("userExpand");
                                JSONObject jo2=jo.getJSONObject("result").getJSONObject("rangking");
                                userExpand = GsonUtils.parseJsonWithGson(jo1.toString(), UserExpandBean.class);
                                rankingMode= GsonUtils.parseJsonWithGson(jo2.toString(), RankingMode.class);
                                int vipPosterDisplay=jo.getJSONObject("result").getInt("vipPosterDisplay");
                                isDisplayShareHint=jo.getJSONObject("result").getBoolean("isDisplayShareHint");
                                showTotalUi(userExpand,vipPosterDisplay);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Code 300 is handled as a lost login: the stored isLogin flag is
                            // cleared and LoginActivity is opened through startAcAndEnd.
                            if(StatusUtils.getCode(s)==300){
                                SPUtils.put(MyApplication.getContext(),"isLogin",false);
                                startAcAndEnd(LoginActivity.class);
                            }
                        }
                    }
                });
    }

    /**
     * The only place that reveals netData and hides the spinner, so both change only after
     * getTotal parses a reply successfully.
     */
    private void showTotalUi(UserExpandBean userExpand, int vipPosterDisplay) {
        totalUserText.setText(userExpand.getUser()+"");
        netData.setVisibility(View.VISIBLE);
        loadingIndicator.hide();

    }
}
