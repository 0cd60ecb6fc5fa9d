// Stand-in for Netease QR scan (com.netease.scan), not served.
package com.netease.scan;

import android.content.Context;

/**
 * 扫码结果回调，context 是扫码页 CaptureActivity
 */
public interface IScanModuleCallBack {
    void OnReceiveDecodeResult(Context context, String result);
}
