// Stand-in for Netease QR scan (com.netease.scan), not served.
package com.netease.scan;

import android.app.Activity;
import android.content.Intent;

import com.netease.scan.ui.CaptureActivity;

/**
 * 扫码入口：打开扫码页，结果交给回调
 */
public class QrScan {

    private static final QrScan sInstance = new QrScan();
    private QrScanConfiguration mConfig;
    private IScanModuleCallBack mCallBack;

    public static QrScan getInstance() {
        return sInstance;
    }

    public void init(QrScanConfiguration config) {
        mConfig = config;
    }

    public boolean isInited() {
        return mConfig != null;
    }

    public void destroy() {
        mConfig = null;
        mCallBack = null;
    }

    public QrScanConfiguration getConfig() {
        return mConfig;
    }

    public IScanModuleCallBack getCallBack() {
        return mCallBack;
    }

    public void launchScan(Activity activity, IScanModuleCallBack callBack) {
        mCallBack = callBack;
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    public void finishScan(CaptureActivity activity) {
        activity.finish();
    }
}
