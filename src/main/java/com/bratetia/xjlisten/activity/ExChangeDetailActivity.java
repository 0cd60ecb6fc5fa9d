/*
 * Shows one points-redemption record. doBusiness reads the record id from the launching intent and
 * posts it to the exchange-info endpoint. On status 1 it unwraps the "result" object into an
 * ExChangeDetailBean, and showUi writes that bean into the views that initView looked up. A reply
 * with code 300 instead clears the stored login flag and moves to LoginActivity.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.ExChangeDetailBean;
import com.bratetia.xjlisten.utils.GsonUtils;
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

/**
 * Describe:积分兑换详情页面
 */

public class ExChangeDetailActivity extends BaseActivity {
    private ImageView back;
    private TextView name, phone, address, bookName, lJf, lFk, payTime;
    private ImageView img;
    private TextView pay;
    private TextView payType, isSendtt, express, expressCode;
    /**
     * isSend is shown or hidden together with the courier and tracking texts, and addll with the
     * address block. showUi sets both from the market type.
     */
    private LinearLayout isSend, addll;

    @Override
    public int bindLayout() {
        return R.layout.activity_exchange_detail;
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
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        name = (TextView) $(R.id.lName);
        phone = (TextView) $(R.id.lPhone);
        address = (TextView) $(R.id.lAddress);
        bookName = (TextView) $(R.id.lBookname);
        pay = (TextView) $(R.id.lPay);
        lJf = (TextView) $(R.id.lDx);
        lFk = (TextView) $(R.id.lFk);
        img = (ImageView) $(R.id.lImg);
        payTime = (TextView) $(R.id.lPayTime);
        payType = (TextView) $(R.id.payType);
        isSend = (LinearLayout) $(R.id.isSend);
        isSendtt = (TextView) $(R.id.isSendtt);
        express = (TextView) $(R.id.express);
        expressCode = (TextView) $(R.id.expressCode);
        addll = (LinearLayout) $(R.id.addll);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)//黑色字体图标
                .init();
        // Being offline only raises a toast. The request below is still sent, and a failure
        // reaches onError, which adds nothing to the default handling.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // When the launching intent carries no "id" extra, -1 is sent as the id.
        int id = getIntent().getIntExtra("id", -1);
        // NO_CACHE makes each opening fetch the record again. The tag ties the request to this
        // activity.
        PostRequest request = OkGo.post("http://api.storyhub.example/user/getCreditsExchangeInfo" + Utils.appendURL(this))
                .tag(this)
                .params("id", id)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                // Only status 1 is parsed. A JSONException is printed and leaves the views as the
                // layout drew them.
                int status = StatusUtils.getStatus(s);
                if (status == 1) {
                    try {
                        JSONObject response = new JSONObject(s);
                        JSONObject result = response.getJSONObject("result");
                        String json = result.toString();
                        ExChangeDetailBean ed = GsonUtils.parseJsonWithGson(json, ExChangeDetailBean.class);
                        showUi(ed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (StatusUtils.getCode(s) == 300) {
                    // Code 300 clears the saved "isLogin" flag before swapping to the login
                    // screen, so later screens see the user as signed out.
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });
    }

    private void showUi(ExChangeDetailBean ed) {
        name.setText(ed.getLinkName());
        phone.setText(ed.getPhone());
        address.setText(ed.getArea() + "  " + ed.getAddress());
        // A zero cost shows credits alone. For example, 200 credits with cost 0.0 gives "200积分",
        // while cost 5.5 gives "200积分+5.5元".
        if (ed.getCost() == 0.0) {
            pay.setText(ed.getCredits() + "积分");
        } else {
            pay.setText(ed.getCredits() + "积分" + "+" + ed.getCost() + "元");
        }
        bookName.setText(ed.getMarketName());
        Glide.with(getApplicationContext()).load(ed.getImg()).error(R.drawable.book_def).into(img);
        lJf.setText("积分抵消" + ed.getCredits());
        // The cost is printed as the raw double, so 0.0 appears as "￥0.0".
        lFk.setText("￥" + ed.getCost());
        payTime.setText(ed.getCreateDate());
        // Pay types "1", "2" and "3" add WeChat, Alipay or Apple-channel payment to the credits
        // label. Any other value shows credits only.
        if (ed.getPayType().equals("1")) {
            payType.setText("积分抵消+微信支付");
        } else if (ed.getPayType().equals("2")) {
            payType.setText("积分抵消+支付宝支付");
        } else if (ed.getPayType().equals("3")) {
            payType.setText("积分抵消+苹果渠道支付");
        } else {
            payType.setText("积分抵消");
        }
        // Market type 1 shows the address block and judges shipping by the tracking code: an empty
        // code means waiting to ship, otherwise the courier and code are filled in. Every other
        // type hides both blocks and judges shipping by the dispatch date instead.
        if (ed.getMarketType() == 1) {
            addll.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(ed.getDispatchingCode())) {
                isSend.setVisibility(View.GONE);
                isSendtt.setText("待发货");
            } else {
                isSend.setVisibility(View.VISIBLE);
                isSendtt.setText("已发货");
                express.setText(ed.getExpressCo());
                expressCode.setText(ed.getDispatchingCode());
            }
        } else {
            isSend.setVisibility(View.GONE);
            addll.setVisibility(View.GONE);
            if (TextUtils.isEmpty(ed.getDispatchingDate())) {
                isSendtt.setText("待发货");
            } else {
                isSendtt.setText("已发货");
            }
        }
    }

}
