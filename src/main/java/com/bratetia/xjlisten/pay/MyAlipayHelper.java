/*
 * Builds an Alipay app-pay order string from amount, subject, body and order number, then runs the
 * SDK pay call on a new background thread. It hops back to the activity's UI thread to react to
 * the result. A status of 9000 triggers an EventBus string event and a broadcast carrying type 2;
 * any other status shows a failure toast. The activity passed in is used for the whole call, so it
 * must stay usable until the result returns.
 */
package com.bratetia.xjlisten.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 支付宝 App 支付。成功(resultStatus 9000)后发 EventBus "支付宝支付成功" 和广播 com.xjlisten.pay.success
 */
public class MyAlipayHelper {
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";

    private Activity activity;

    public MyAlipayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param amount     金额(元)
     * @param subject    商品标题
     * @param body       商品描述
     * @param outTradeNo 订单号
     */
    public void payV2(String amount, String subject, String body, String outTradeNo) {
        final String orderInfo;
        try {
            JSONObject biz = new JSONObject();
            biz.put("total_amount", amount);
            biz.put("subject", subject);
            biz.put("body", body);
            biz.put("out_trade_no", outTradeNo);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // Formatted in the device's default time zone. The timestamp is URL-encoded because it
            // contains a space and colons.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // 签名需商户私钥,由服务端配置,这里只拼订单参数
            orderInfo = "app_id=" + APP_ID + "&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + URLEncoder.encode(time, "UTF-8")
                    + "&version=1.0";
        } catch (Exception e) {
            // If JSON building or encoding fails, the method returns without paying or notifying,
            // so the caller gets no result at all.
            e.printStackTrace();
            return;
        }
        // 支付宝要求在子线程调起支付
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(result.get("resultStatus"))) {
                            EventBus.getDefault().post("支付宝支付成功");
                            activity.sendBroadcast(new Intent("com.xjlisten.pay.success").putExtra("type", 2));
                        } else {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
