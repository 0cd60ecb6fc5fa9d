// Stand-in for Umeng share (com.umeng.socialize), not served.
package com.umeng.socialize;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享交给系统的分享选择框（ACTION_SEND）：选了应用算分享成功，没选就返回算取消。
 * 第三方登录要各平台的客户端和账号，这里没有，总是回调授权失败
 */
public class UMShareAPI {

    private static final int REQUEST_SHARE = 0x5a0e;
    private static final String ACTION_CHOSEN = "com.umeng.socialize.SHARE_CHOSEN";
    private static UMShareAPI sInstance;

    private final Context mContext;
    private UMShareListener mListener;
    private SHARE_MEDIA mPlatform;
    private boolean mChosen;

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mChosen = true;
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CHOSEN);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    public static UMShareAPI get(Context context) {
        // 每个应用进程一个实例
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    /**
     * The config is ignored here, unlike Umeng, which keeps it for later authorization and
     * user-info calls.
     */
    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        // onError comes synchronously right after onStart, with action 0, whatever app is
        // installed. Umeng instead delivers the user's profile map through onComplete once the
        // platform client authorizes.
        listener.onError(platform, 0, new IllegalStateException("未安装" + ShareAction.NAMES[platform.ordinal()] + "客户端"));
    }

    void share(Activity activity, SHARE_MEDIA platform, String text, UMShareListener listener) {
        mListener = listener;
        mPlatform = platform;
        mChosen = false;
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        PendingIntent chosen = PendingIntent.getBroadcast(mContext, REQUEST_SHARE,
                new Intent(ACTION_CHOSEN).setPackage(mContext.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(send,
                    "分享到" + ShareAction.NAMES[platform.ordinal()], chosen.getIntentSender()), REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            mListener = null;
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    // 各页面把 onActivityResult 转过来，分享选择框关闭后在这里回调结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || mListener == null) {
            return;
        }
        UMShareListener listener = mListener;
        mListener = null;
        if (mChosen) {
            listener.onResult(mPlatform);
        } else {
            listener.onCancel(mPlatform);
        }
    }
}
