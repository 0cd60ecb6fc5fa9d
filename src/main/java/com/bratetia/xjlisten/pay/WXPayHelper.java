/*
 * Starts a WeChat payment from server-issued order fields. pay(Activity, Map) first checks that
 * the WeChat client is installed. The private pay then builds a PayReq from APP_ID, MCH_ID and the
 * map values, signs six of its fields locally with genAppSign, and sends it through IWXAPI.
 * getWxApi caches an IWXAPI in wxApi, but the private pay replaces it with a freshly created one
 * before sending. decodeXml separately turns a flat XML reply into a tag-to-text map.
 */
package com.bratetia.xjlisten.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.utils.MD5;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class WXPayHelper implements PayHelper {
    private IWXAPI wxApi;
    /**
     * Static and mutable: getWxApi and the private pay read whatever value it holds at call time,
     * so it must be set before either runs.
     */
    public static String APP_ID = "";

    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Sent as the request's partnerId and also included in the signed parameters.
     */
    public String MCH_ID = "";

    /**
     * Created and registered once per helper; later calls return the cached instance even when a
     * different context is passed.
     */
    private IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
            wxApi.registerApp(APP_ID);
        }
        return wxApi;
    }


    @Override
    public boolean isAppInstalled(Context context) {
        wxApi = getWxApi(context);
        final boolean isAppInstalled = wxApi.isWXAppInstalled();
        if (!isAppInstalled) {
            Toast.makeText(MyApplication.getContext(), "请先安装微信客户端！", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void pay(Activity activity, Map<String, String> stringStringMap) {
        // isAppInstalled has already shown the toast when it returns false, so this only stops.
        if (!isAppInstalled(activity)) {
            return;
        }
        // A missing key yields null; a null noncestr makes the private pay throw on toUpperCase.
        pay(activity, stringStringMap.get("prepayid"), stringStringMap.get("noncestr"), stringStringMap.get("timestamp"),
                stringStringMap.get("sign"));
    }

    private void pay(Activity activity, String prepayid, String nonceStr, String timeStamp, String sign) {
        PayReq req;
        wxApi = WXAPIFactory.createWXAPI(activity, APP_ID);
        req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = WXPayHelper.this.MCH_ID;
        req.prepayId = prepayid;
        req.packageValue = "Sign=WXPay";
        // The upper-cased nonce is both sent and signed, so the request and its signature agree.
        req.nonceStr = nonceStr.toUpperCase();
        req.timeStamp = timeStamp;

        // Kept in ascending key order because genAppSign joins pairs in list order; reordering
        // them changes the signed string and therefore the signature.
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        // The signature is computed here from the request fields rather than taken from the
        // caller's map.
        req.sign = genAppSign(signParams);

        wxApi.registerApp(APP_ID);
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type +
                System.currentTimeMillis();
    }

    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        // Example: pairs appid=A and noncestr=N give "appid=A&noncestr=N", then "&key=" and the
        // key are appended before hashing; an empty list gives only "&key=" plus the key.
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            if (i < params.size() - 1) {
                sb.append('&');
            }
        }
        //密钥
        String wxpayCode = "YOUR_WXPAY_API_KEY";
        sb.append("&key=").append(wxpayCode);
        // The bytes come from the platform default charset, and the digest is upper-cased before
        // it is returned.
        String appSign = MD5.getMessageDigest(sb.toString().getBytes());
        return appSign.toUpperCase();
    }

    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<" + params.get(i).getName() + ">");
            sb.append(params.get(i).getValue());
            sb.append("</" + params.get(i).getName() + ">");
        }
        sb.append("</xml>");
        Log.e("orion", sb.toString());
        return sb.toString();
    }

    public Map<String, String> decodeXml(String content) {

        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            // Example: "<xml><a>1</a><b>2</b></xml>" yields {a=1, b=2}; the root tag is skipped,
            // and a repeated tag keeps its last text.
            while (event != XmlPullParser.END_DOCUMENT) {

                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        if (!"xml".equals(nodeName)) {
                            // nextText moves the parser to the matching end tag; an element that
                            // holds child elements makes it throw, which leads to the null return.
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }

            return xml;
        } catch (Exception e) {
        }
        // Any exception, including one from null content, gives null instead of a partial map.
        return null;

    }
}
