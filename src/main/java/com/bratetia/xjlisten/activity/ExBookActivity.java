/*
 * Drives the screen that redeems a marketplace item for points, optionally with an added cash
 * price. doBusiness fills the item card from Intent extras ("credits", "price", "type", "img",
 * "name", "markId"), loads the saved address and the user's point balance, and registers a
 * receiver for the pay-success broadcast. shouUi derives tag from the price, and tag decides what
 * the redeem button does: a points-only redeem goes through getPoints then payPoints, while a cash
 * order goes through WeChat or Alipay, chosen by payTag. Every server call is an OkGo POST tagged
 * with this activity. The receiver registered in doBusiness is paired with unregisterReceiver in
 * onDestroy.
 */
package com.bratetia.xjlisten.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.AddressBean;
import com.bratetia.xjlisten.mode.AliPayMode;
import com.bratetia.xjlisten.mode.PayMode;
import com.bratetia.xjlisten.pay.MyAlipayHelper;
import com.bratetia.xjlisten.pay.WXPayHelper;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExBookActivity extends BaseActivity {

    private ImageView back, bookImg, wImg, aImg;
    private LinearLayout toChangeAdd, haveAdd, toEx, wxPay, aliPay;
    private TextView name, phone, address, noAddress, bookName, bookPrice, bookCre, jfDx, pay, payXj;
    /**
     * tag becomes 1 when the item has a nonzero cash price and 0 for a points-only redeem, and it
     * is set only in shouUi. payTag starts at 0, so WeChat is the choice until the Alipay row is
     * tapped.
     */
    private int tag = 0, payTag = 0;//payTag 0是微信 1是支付宝
    /**
     * Holds the point balance from the last successful userPurse response. It stays 0 until
     * getMyPoints or getPoints succeeds, so a check made before then sees no points.
     */
    private int poTotal;

    @Override
    public void widgetClick(View view) {
        // Handles clicks from the views wired in setListener. The two pay rows swap which check
        // mark is visible and keep payTag in step with it.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.toChangeAddress:
                Intent intent = new Intent(this, ChangeAddressActivity.class);
                // Request code 101 is matched in onActivityResult, which reloads the address when
                // this screen returns.
                startActivityForResult(intent, 101);
                break;
            case R.id.toEx:
                toPay();
                break;
            case R.id.wxPay:
                wImg.setVisibility(View.VISIBLE);
                aImg.setVisibility(View.GONE);
                payTag = 0;
                break;
            case R.id.aliPay:
                wImg.setVisibility(View.GONE);
                aImg.setVisibility(View.VISIBLE);
                payTag = 1;
                break;
        }
    }

    private void toPay() {
        // Type 2 hides the address row in shouUi, so the address check is skipped for it. Any
        // other type needs name, address and phone all non-empty, and only showAddress fills those
        // views.
        if (getIntent().getIntExtra("type", 0) != 2) {
            if (TextUtils.isEmpty(name.getText().toString()) || TextUtils.isEmpty(address.getText().toString()) || TextUtils.isEmpty(phone.getText().toString())) {
                showToast("请编辑地址");
                return;
            }
        }

        // For the points-only path, getPoints(0) refetches the balance first and spends points
        // only if the balance covers the credits price.
        if (tag == 0) {//点数
            getPoints(0);
        } else {//根据支付方式跳转
            if (payTag == 0) {
                payWxOder();
            } else {
                payAliOder();
            }
        }
    }

    private void payAliOder() {
        // A missing markId extra is sent as -1. The order has count 1 and orderType 2, and
        // payWxOder builds the same body.
        int markId = getIntent().getIntExtra("markId", -1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("marketId", markId);
            jsonObject.put("orderCount", 1);
            jsonObject.put("orderType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Utils.appendURL adds query parameters to every endpoint in this class. The JSON body
        // travels in a form field named data.
        PostRequest request = OkGo.post("http://app.listenbook.example/pay/createOrder" + Utils.appendURL(this))
                .tag(this)
                .params("data", jsonObject.toString());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            // Only a status of 1 leads on to payment. Any other status, or a result that fails to
            // parse, ends here without any message to the user.
            private void jsonData(String s) {
                int statusCode = StatusUtils.getStatus(s);
                if (statusCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject aliJson = jsonObject.getJSONObject("result");
                        AliPayMode aliPayMode = GsonUtils.parseJsonWithGson(aliJson.toString(), AliPayMode.class);
                        payForAlia(aliPayMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void payForAlia(AliPayMode aliPayMode) {
        // The server's amount and order number are turned into strings by concatenation. They are
        // handed to MyAlipayHelper.payV2, with the order number filling its last three arguments.
        String orderId = aliPayMode.getOrderId() + "";
        String orderName = aliPayMode.getOrderNumber() + "";
        String price = aliPayMode.getAmount() + "";
        MyAlipayHelper mlipay = new MyAlipayHelper(this);
        mlipay.payV2(price, orderName, orderName, orderName);

    }

    private void payWxOder() {
        // Before a WeChat prepay order is requested, the balance cached in poTotal must cover the
        // credits extra. With no credits extra the requirement is 0, so the check always passes.
        int credits = getIntent().getIntExtra("credits", 0);
        if (poTotal < credits) {
            showToast("积分不足");
            return;
        } else {
            JSONObject jsonObject = new JSONObject();
            int markId = getIntent().getIntExtra("markId", -1);
            try {
                jsonObject.put("orderCount", 1);
                jsonObject.put("orderType", 2);
                jsonObject.put("marketId", markId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PostRequest request = OkGo.post("http://app.listenbook.example/pay/payPreWeixin" + Utils.appendURL(this))
                    .tag(this)
                    .params("data", jsonObject.toString())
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
                    int statusCode = StatusUtils.getStatus(s);
                    if (statusCode == 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject wexJson = jsonObject.getJSONObject("result");
                            // The result object is mapped onto PayMode with Gson and passed
                            // straight to weixinPay.
                            PayMode payMode = GsonUtils.parseJsonWithGson(wexJson.toString(), PayMode.class);
                            weixinPay(payMode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    //用后台返回的参数发起微信支付
    private void weixinPay(PayMode payMode) {

        WXPayHelper wxPay = new WXPayHelper();
        //将后台返回的参数封装进Map
        HashMap<String, String> map = new HashMap<>();
        // The map carries the prepayid, noncestr, timestamp and sign keys for WXPayHelper.pay. The
        // timestamp is the current time in milliseconds, turned into a string.
        map.put("prepayid", payMode.getPrepayId());
        map.put("noncestr", "续费Vip");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("sign", payMode.getPrepayId());
        //设置商户号
        wxPay.MCH_ID = payMode.getPartnerid();
        //微信支付要用到的APPID
        WXPayHelper.APP_ID = payMode.getAppid();
        // Both the merchant id and the app id come from this order's server response and are set
        // just before pay. APP_ID is assigned through the class name, so it is static and keeps
        // this order's value afterwards.
        wxPay.pay(this, map);

    }

    /**
     * Refetches the balance so the check uses a fresh value, and stores it in poTotal. When type
     * is 0 and the balance is at least credits, it goes straight on to payPoints. Example: with
     * credits 500, userPoints 300 shows the not-enough-points toast, while userPoints 500 redeems.
     */
    private void getPoints(final int type) {
        PostRequest request = OkGo.post("http://app.listenbook.example/user/userPurse" + Utils.appendURL(this))
                .tag(this)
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
                int statusCode = StatusUtils.getStatus(s);
                if (statusCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        // This also replaces the value getMyPoints stored, so payWxOder later
                        // compares against the newer balance.
                        poTotal = result.getInt("userPoints");
                        int credits = getIntent().getIntExtra("credits", 0);
                        if (credits > poTotal) {
                            Toast.makeText(ExBookActivity.this, "您的积分不足", Toast.LENGTH_LONG).show();
                        } else {
                            if (type == 0) {
                                payPoints();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends only the marketId. On status 1 it shows the success toast and closes this screen; any
     * other status leaves the screen open with no message.
     */
    private void payPoints() {
        int markId = getIntent().getIntExtra("markId", -1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("marketId", markId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = OkGo.post("http://app.listenbook.example/user/creditsExchange" + Utils.appendURL(this))
                .tag(this)
                .params("data", jsonObject.toString())
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                int statusCode = StatusUtils.getStatus(s);
                if (statusCode == 1) {
                    Toast.makeText(ExBookActivity.this, "兑换成功!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

        });
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_exbook;
    }

    @Override
    public void initView(View view) {
        back = $(R.id.back);
        toChangeAdd = $(R.id.toChangeAddress);
        name = $(R.id.aName);
        phone = $(R.id.aPhone);
        address = $(R.id.aAdd);
        noAddress = $(R.id.noAddress);
        haveAdd = $(R.id.haveAdd);
        bookName = $(R.id.bookName);
        bookPrice = $(R.id.bookPrice);
        bookImg = $(R.id.bookImg);
        bookCre = $(R.id.bookCre);
        jfDx = $(R.id.jfDx);
        pay = $(R.id.pay);
        toEx = $(R.id.toEx);
        payXj = $(R.id.payXj);
        wxPay = $(R.id.wxPay);
        aliPay = $(R.id.aliPay);
        wImg = $(R.id.wImg);
        aImg = $(R.id.aImg);
    }

    @Override
    public void setListener() {
        // Every click on these views is routed to widgetClick.
        back.setOnClickListener(this);
        toChangeAdd.setOnClickListener(this);
        toEx.setOnClickListener(this);
        wxPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void doBusiness(Context mContext) {
        // Sets a transparent status bar with dark icons; onDestroy releases this ImmersionBar
        // setup.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // A missing network only shows a toast; the requests below are still sent.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        // The address request and the point request are started in this order, but they complete
        // asynchronously and can finish in either order. shouUi runs synchronously between them.
        getMyAddress();
        shouUi();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xjlisten.pay.success");
        registerReceiver(receiver, intentFilter);
        getMyPoints();

    }

    /**
     * Loads the balance into poTotal without any check or UI change, so a later WeChat order can
     * compare it with credits.
     */
    private void getMyPoints() {
        PostRequest request = OkGo.post("http://app.listenbook.example/user/userPurse" + Utils.appendURL(this))
                .tag(this)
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
                int statusCode = StatusUtils.getStatus(s);
                if (statusCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        poTotal = result.getInt("userPoints");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * On a broadcast with action com.xjlisten.pay.success, it replaces this screen with
     * ExChangeActivity through startAcAndEnd.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            startAcAndEnd(ExChangeActivity.class);
        }
    };

    /**
     * Fills the item card from the Intent extras and sets tag, where a price of 0.0 means points
     * only. Example: price 12.5 and credits 300 show "+12.5元" and a points-offset text ending in
     * 300, and set tag to 1; price 0.0 clears the price text and sets tag to 0.
     */
    private void shouUi() {
        int credits = getIntent().getIntExtra("credits", 0);
        double price = getIntent().getDoubleExtra("price", 0.0);
        int type = getIntent().getIntExtra("type", 0);
        String img = getIntent().getStringExtra("img");
        String bName = getIntent().getStringExtra("name");

        bookName.setText(bName);
        // Glide loads with the application context and shows book_def if the image fails.
        Glide.with(MyApplication.getContext())
                .load(img)
                .error(R.drawable.book_def)
                .into(bookImg);
        bookCre.setText(credits + "");

        if (price != 0.0) {
            bookPrice.setText("+" + price + "元");
            tag = 1;
        } else {
            bookPrice.setText("");
            tag = 0;
        }
        jfDx.setText("积分抵消" + credits);
        pay.setText(price + "");
        // Type 2 hides the change-address row, which matches the skipped address check in toPay.
        if (type == 2) {
            toChangeAdd.setVisibility(View.GONE);
        } else {
            toChangeAdd.setVisibility(View.VISIBLE);
        }
        payXj.setText(price + "");
    }

    /**
     * Called at start and again after returning from ChangeAddressActivity. Status 1 parses result
     * into an AddressBean and shows it; code 300 stores isLogin as false in SPUtils and switches
     * to LoginActivity.
     */
    private void getMyAddress() {
        PostRequest request = OkGo.post("http://app.listenbook.example/user/getAddress" + Utils.appendURL(this))
                .tag(this)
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
                int statusCode = StatusUtils.getStatus(s);
                if (statusCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObjectAd = jsonObject.getJSONObject("result");
                        AddressBean addressBean = GsonUtils.parseJsonWithGson(jsonObjectAd.toString(), AddressBean.class);
                        showAddress(addressBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (StatusUtils.getCode(s) == 300) {
                    //用户状态修改为未登录
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                    startAcAndEnd(LoginActivity.class);
                }
            }
        });

    }

    /**
     * A null link name is treated as no address, so the address block is hidden and the
     * empty-address hint is shown. The text views are not cleared here, so they keep any address
     * shown earlier.
     */
    private void showAddress(AddressBean aa) {
        if (aa.getLinkName() != null) {
            name.setText(aa.getLinkName());
            phone.setText(aa.getPhone());
            address.setText(aa.getArea() + " " + aa.getAddress());
            haveAdd.setVisibility(View.VISIBLE);
            noAddress.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "地址为空", Toast.LENGTH_SHORT).show();
            haveAdd.setVisibility(View.GONE);
            noAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, reloads the address for request 101.
        if (requestCode == 101) {
            getMyAddress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        ImmersionBar.with(this).destroy();
    }
}
