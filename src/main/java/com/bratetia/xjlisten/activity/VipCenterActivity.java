/*
 * Shows the user's VIP membership for a shop and lets them buy more of it with WeChat Pay, Alipay,
 * a redemption code or, when the fee is zero, a free claim. On start, doBusiness fills the profile
 * from SharedPreferences and calls getData. Once the server answers, showUi fills the expiry, shop
 * name and price and attaches the listeners that turn the radio group or typed number into count
 * and a displayed total. The pay button branches on payTag into the WeChat, Alipay or free
 * request, and each of those reaches the matching payment helper or finishes the screen. EventBus
 * carries results back: a VipCodeMode event from the code screen updates btb and the UI, and a
 * success string closes the activity.
 */
package com.bratetia.xjlisten.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.AliPayMode;
import com.bratetia.xjlisten.mode.PayMode;
import com.bratetia.xjlisten.mode.VipCodeMode;
import com.bratetia.xjlisten.mode.BookTopBean;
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCenterActivity extends BaseActivity {

    private ImageView back;
    private RadioGroup group;
    private TextView vipMoney;
    private EditText editNum;
    private TextView payNum;
    private ImageView img;            //头像
    private TextView name;          //用户名称
    private TextView endDateT;            //有效期服务;
    private LinearLayout payMoney;
    private LinearLayout pWx;   //微信支付
    private IWXAPI api;
    private LinearLayout pAli;   //ali
    private LinearLayout payCode;//折扣码支付
    private InputMethodManager imm;
    private ImageView sel1;
    private ImageView sel2;
    private ImageView vipIs;
    private TextView shopName;
    /**
     * Selected payment route: 1 is WeChat (the default), 2 is Alipay, 3 is the free claim. It is
     * set by the payWx/payAli clicks and forced to 3 by showUi when the fee is zero.
     */
    private int payTag = 1;
    /**
     * Number of periods to buy, sent as orderCount. It starts at 1 and is changed by the radio
     * group (1–3, or 0 when nothing is checked) and by numbers typed into editNum.
     */
    private int count = 1;
    private LinearLayout payLay;
    private RadioButton rb2;
    private RadioButton rb3;
    /**
     * Shared by showPaySuccessDialog, the timer's onFinish and onDestroy; it stays null until a
     * code payment event arrives.
     */
    Dialog dialog;

    @Override
    public int bindLayout() {
        return R.layout.activity_vipcenter;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        back = $(R.id.back);
        group = $(R.id.vipGroup);
        vipMoney = $(R.id.vipMoney);
        editNum = $(R.id.editNum);
        payNum = $(R.id.payNum);
        img = $(R.id.img);
        name = $(R.id.name);
        endDateT = $(R.id.endDate);
        payMoney = $(R.id.payMoney);
        pWx = $(R.id.payWx);
        pAli = $(R.id.payAli);
        sel1 = $(R.id.sel1);  //微信
        sel2 = $(R.id.sel2);  //支付宝
        vipIs = $(R.id.vipIs);
        shopName = $(R.id.shopName);
        payCode = $(R.id.payCode);
        payLay = $(R.id.payLlayout);
        rb2 = $(R.id.rb2);
        rb3 = $(R.id.rb3);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        payMoney.setOnClickListener(this);
        pWx.setOnClickListener(this);
        pAli.setOnClickListener(this);
        payCode.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in doBusiness, so events posted after this screen is gone
        // are not delivered to it.
        EventBus.getDefault().unregister(this);
        ImmersionBar.with(this).destroy();
        OkGo.getInstance().cancelTag(this);
        // Stops a pending countdown so its onFinish does not run after the activity is destroyed.
        timer.cancel();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Becomes true once a code payment event has been received; the back button and back key check
     * it to decide between posting btb and returning RESULT_OK.
     */
    private boolean payVip = false;
    /**
     * Created in doBusiness and filled field by field from the VipCodeMode event, then posted to
     * other subscribers when the user leaves.
     */
    private BookTopBean btb;

    //支付跳转到获取码
    @Subscribe
    public void onEventMainThread(VipCodeMode msg) {
        payVip = true;
        //折扣码接口
        showPaySuccessDialog();
        String vipEndTime = msg.getVipEndTime();    //过期时间
        double vipFee = msg.getVipFee();              //折扣价格
        String shopName = msg.getShopName();        //店铺名称
        showUi(vipEndTime, vipFee, shopName);
        btb.setVipStartTime(msg.getVipStartTime());
        btb.setVipFee(msg.getVipFee());
        btb.setIsDefault(msg.getIsDefault());
        btb.setVipEndTime(msg.getVipEndTime());
        btb.setIsExpire(msg.getIsExpire());
        btb.setPicture(msg.getPicture());
        btb.setShopId(msg.getShopId());
        btb.setUserLevel(msg.getUserLevel());
        btb.setShopName(msg.getShopName());
    }

    //支付成功通知
    @Subscribe
    public void onEventMainThread(String msg) {
        //微信支付成功 /支付宝成功 刷新ui
        if (msg.equals("支付宝支付成功") || msg.equals("微信支付成功")) {
            EventBus.getDefault().post("ggg");
            finish();
        }
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // After a code payment the updated btb goes out over EventBus; otherwise the
                // caller gets RESULT_OK with an empty Intent.
                if (payVip) {
                    EventBus.getDefault().post(btb);
                    finish();
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
            case R.id.payMoney:     //支付
                // payTag picks the request: 1 goes to payVip (WeChat), 2 to creatOrder (Alipay),
                // and anything else to the free claim.
                if (payTag == 1) {
                    payVip(count);
                } else if (payTag == 2) {
                    creatOrder(count);
                } else {
                    payForFree();
                    // Blocks repeated free claims while the request runs; payForFree enables the
                    // button again only when the server reports a non-1 status.
                    payMoney.setEnabled(false);
                }
                break;

            case R.id.payWx:
                sel1.setVisibility(View.VISIBLE);
                sel2.setVisibility(View.GONE);
                payTag = 1;
                break;

            case R.id.payAli:
                sel1.setVisibility(View.GONE);
                sel2.setVisibility(View.VISIBLE);
                payTag = 2;
                break;

            case R.id.payCode:
                // The code flow runs in another activity, and its result comes back through the
                // VipCodeMode subscriber above.
                startActivity(PayVipCodeActivity.class);
                break;
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Registered before any request is sent, so success strings and code events can reach this
        // screen while it is open.
        EventBus.getDefault().register(this);
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }
        btb = new BookTopBean();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        String userPic = (String) SPUtils.get(this, "headPicture", "");
        // Glide shows head_defeaut when the stored picture cannot be loaded.
        Glide.with(MyApplication.getContext()).load(userPic).error(R.drawable.head_defeaut).into(img);
        String userName = (String) SPUtils.get(this, "userName", "");
        name.setText(userName);
        getData();
        // The caller passes isVip; a missing extra counts as 0 and gives the non-VIP name colour
        // and badge.
        int isVip = getIntent().getIntExtra("isVip", 0);
        if (isVip == 1) {
            name.setTextColor(getResources().getColor(R.color.mainColor));
            vipIs.setImageResource(R.drawable.vipis);
        } else {
            name.setTextColor(getResources().getColor(R.color.txt_black));
            vipIs.setImageResource(R.drawable.vipno);
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Tapping the number field clears the radio group. That fires the group listener with no
        // checked button, which sets count to 0 and the total to 0 until a number is typed.
        editNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //自定义输入光标
                editNum.setCursorVisible(true);
                group.clearCheck();
            }
        });
    }


    private void getData() {
        // The shop comes from the intent here, with a default of 1. payVip and creatOrder instead
        // read shopId from SharedPreferences, with a default of -1.
        int shopIdThis = getIntent().getIntExtra("shopId", 1);
        OkGo.post("http://api.example/user/myVIP" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopIdThis)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String data = s;
                        jsonData(data);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String response) {
                        JSONObject jobj;
                        // A status of 1 fills the UI from "result". Any other status falls through
                        // to the code check below.
                        if (StatusUtils.getStatus(response) == 1) {
                            try {
                                jobj = new JSONObject(response);
                                JSONObject jobjResult = jobj.getJSONObject("result");
                                String endDate = jobjResult.getString("endDate");
                                double vipFee = jobjResult.getDouble("vipFee");
                                String shopName = jobjResult.getString("shopName");
                                showUi(endDate, vipFee, shopName);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // On code 300 the stored login flag is cleared, and the user is sent to
                        // LoginActivity while this screen ends.
                        if (StatusUtils.getCode(response) == 300) {
                            SPUtils.put(MyApplication.getContext(), "isLogin", false);
                            startAcAndEnd(LoginActivity.class);
                        }
                    }
                });
    }

    private void showUi(String endDate, double vipFee, String shopName) {
        // Only the first 10 characters are shown, so a 19-character timestamp string is cut to its
        // date part. Shorter strings are shown whole.
        if (endDate.length() > 10) {
            endDateT.setText(endDate.substring(0, 10));
        } else {
            endDateT.setText(endDate);
        }
        this.shopName.setText(shopName);
        // Checks the first option so count keeps its initial 1. On the first call the group
        // listener is not attached yet, so this check does not run it.
        RadioButton checkRb = (RadioButton) group.getChildAt(0);
        checkRb.setChecked(true);
        // String concatenation of a double gives text like "15.0" for a fee of 15.0.
        vipMoney.setText(1 * vipFee + "");
        payNum.setText(1 * vipFee + "");
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                editNum.setCursorVisible(false);
                // With nothing checked (after clearCheck) the id is -1, so the lookup yields null
                // and indexOfChild returns -1. That leads to the else branch: count 0 and total 0.
                RadioButton checkedRb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                int pos = radioGroup.indexOfChild(checkedRb);
                // tag is the multiplier for the total; for example, a fee of 15.0 with the third
                // button checked gives 15.0 * 3 = "45.0".
                int tag = 0;
                if (pos == 0) {
                    count = 1;
                    tag = 1;
                } else if (pos == 1) {
                    count = 2;
                    tag = 2;
                } else if (pos == 2) {
                    count = 3;
                    tag = 3;
                } else {
                    count = 0;
                }
                vipMoney.setText(vipFee * tag + "");
                payNum.setText(vipFee * tag + "");
            }
        });
        editNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed number becomes both the count and the total, so "4" with a fee of 15.0
                // shows "60.0" and sets count to 4. The placeholder text "其他" is skipped. An empty
                // field shows 0 but leaves count at its last value.
                if (!TextUtils.isEmpty(s)) {
                    if (!s.toString().equals("其他")) {
                        int count = Integer.parseInt(s.toString());
                        vipMoney.setText(vipFee * count + "");
                        payNum.setText(vipFee * count + "");
                        // The local count shadows the field, so the qualified name is needed to
                        // update the activity's count.
                        VipCenterActivity.this.count = count;
                    }
                } else {
                    vipMoney.setText("0");
                    payNum.setText("0");
                }
            }
        });
        // A zero fee hides the extra options, the payment methods and the number field, shows the
        // free label in place of "0.0", and routes the pay button to payForFree. This runs after
        // the listeners are attached, so its labels are the last ones written.
        if (vipFee == 0) {
            rb2.setVisibility(View.INVISIBLE);
            rb3.setVisibility(View.INVISIBLE);
            payLay.setVisibility(View.GONE);
            editNum.setVisibility(View.INVISIBLE);
            vipMoney.setText("免费");
            payNum.setText("免费");
            payTag = 3;
        }
    }

    private void payForFree() {
        // Uses the intent's shopId like getData. On status 1 it posts "ggg" and closes, just as
        // the paid flows do after success.
        int shopId = getIntent().getIntExtra("shopId", 1);
        OkGo.post("http://api.example/user/freeShopVIP" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String data = s;
                        if (StatusUtils.getStatus(data) == 1) {
                            EventBus.getDefault().post("ggg");
                            finish();
                        } else {
                            showToast("连接不到服务器");
                            payMoney.setEnabled(true);
                        }
                    }
                });
    }

    private void payVip(int count) {
        // A count of 0, from a cleared radio group, stops here with a toast and sends no request.
        if (count == 0) {
            Toast.makeText(this, "选择数量", Toast.LENGTH_SHORT).show();
            return;
        }
        // SharedPreferences returns an Object here; it is cast to int.
        int shopId = (int) SPUtils.get(this, "shopId", -1);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shopId", shopId);
            obj.put("orderCount", count);
            obj.put("orderType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The toast appears before the request is sent.
        showToast("获取订单中..");
        OkGo.post("http://api.example/pay/payPreWeixin" + Utils.appendURL(this))
                .tag(this)
                .params("data", obj.toString())
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String data = s;
                        jsonData(data);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String response) {
                        JSONObject jobj;
                        // Only a status of 1 goes on to WeChat Pay; other statuses end the flow
                        // with no message to the user.
                        if (StatusUtils.getStatus(response) == 1) {
                            try {
                                jobj = new JSONObject(response);
                                JSONObject jobj1 = jobj.getJSONObject("result");
                                PayMode item = GsonUtils.parseJsonWithGson(jobj1.toString(), PayMode.class);
                                weixinPay(item);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * Builds the request map for WXPayHelper from the server's PayMode. The timestamp is
     * milliseconds from System.currentTimeMillis. MCH_ID is set on this helper instance, while
     * APP_ID is static and changes for every WXPayHelper, so both are assigned before pay is
     * called.
     */
    private void weixinPay(PayMode item) {
        WXPayHelper w = new WXPayHelper();
        HashMap<String, String> map = new HashMap();
        map.put("prepayid", item.getPrepayId());
        map.put("noncestr", "续费Vip");
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("sign", item.getPrepayId());
        w.MCH_ID = item.getPartnerid();
        WXPayHelper.APP_ID = item.getAppid();
        w.pay(this, map);
    }

    /**
     * Same count check and order JSON as payVip, but it calls createOrder and sets no cache mode.
     * On success it passes the parsed AliPayMode to payForAlia.
     */
    private void creatOrder(int count) {
        if (count == 0) {
            Toast.makeText(this, "选择数量", Toast.LENGTH_SHORT).show();
            return;
        }
        int shopId = (int) SPUtils.get(this, "shopId", -1);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shopId", shopId);
            obj.put("orderCount", count);
            obj.put("orderType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.post("http://api.example/pay/createOrder" + Utils.appendURL(this))
                .tag(this)
                .params("data", obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String data = s;
                        jsonData(data);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String response) {
                        JSONObject jobj;
                        if (StatusUtils.getStatus(response) == 1) {
                            try {
                                jobj = new JSONObject(response);
                                JSONObject jobj1 = jobj.getJSONObject("result");
                                AliPayMode item = GsonUtils.parseJsonWithGson(jobj1.toString(), AliPayMode.class);
                                payForAlia(item);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * Turns the order's fields into strings and starts an Alipay payment through MyAlipayHelper.
     * The order number fills three of payV2's four arguments and the amount fills the first.
     */
    private void payForAlia(AliPayMode item) {
        String orderInfo = "" + item.getOrderId();   // 订单信息
        String outTradeNo = "" + item.getOrderNumber();   //订单号
        //支付参数
        String amount = "" + item.getAmount();
        MyAlipayHelper myAlipayHelper = new MyAlipayHelper(this);
        myAlipayHelper.payV2(amount, outTradeNo, outTradeNo, outTradeNo);
    }

    /**
     * Built once as a field initializer; each start() restarts the full 3000 ms countdown. The 10
     * ms ticks do nothing, and only onFinish acts.
     */
    CountDownTimer timer = new CountDownTimer(3000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {


        }

        @Override
        public void onFinish() {
            dialog.dismiss();

        }
    };

    /**
     * Shows the code-payment success dialog centred on screen and starts the timer that closes it.
     * The window attributes are read and written back after the gravity is set.
     */
    private void showPaySuccessDialog() {
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dilog_code_pay);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.show();
        timer.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same two paths as the back button. Returning true
        // consumes the event, so the default back handling does not also run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (payVip) {
                EventBus.getDefault().post(btb);
                finish();
            } else {
                setResult(RESULT_OK, new Intent());
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
