// Stand-in for Tencent X5 (com.tencent.smtt.sdk), not served.
package com.tencent.smtt.sdk;

/**
 * 设置后 WebView 用系统默认的 WebChromeClient（js 弹框、进度等）
 */
public class WebChromeClient {
}
