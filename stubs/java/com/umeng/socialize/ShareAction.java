// Stand-in for Umeng share (com.umeng.socialize), not served.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 一次分享：open() 弹出平台面板，share() 交给系统分享
 */
public class ShareAction {

    // 按 SHARE_MEDIA 的顺序
    static final String[] NAMES = {"微信", "微信朋友圈", "QQ", "新浪微博"};

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;
    private SHARE_MEDIA[] mDisplayList = SHARE_MEDIA.values();
    private BaseMediaObject mMedia;
    private UMShareListener mListener;
    private ShareBoardlistener mBoardListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        mMedia = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    // 分享面板：有面板回调就交给它，否则直接分享到点的平台
    public void open() {
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = NAMES[mDisplayList[i].ordinal()];
        }
        new AlertDialog.Builder(mActivity).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = mDisplayList[which];
                        if (mBoardListener != null) {
                            // The board callback gets an empty SnsPlatform. The library's share
                            // board fills it with the platform's display name and icon.
                            mBoardListener.onclick(new SnsPlatform(), platform);
                        } else {
                            setPlatform(platform).share();
                        }
                    }
                }).show();
    }

    public void share() {
        UMShareAPI.get(mActivity).share(mActivity, mPlatform,
                mMedia == null ? "" : mMedia.toShareText(), mListener);
    }
}
