/*
 * Payment channel contract: an install check, and a pay call that takes string parameters.
 */
package com.bratetia.xjlisten.pay;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 第三方支付
 */
public interface PayHelper {

    boolean isAppInstalled(Context context);

    void pay(Activity activity, Map<String, String> params);
}
