/*
 * Opens the screen a popup record points to. After checking the network and login, it records the
 * click, maps the record's type code to an Activity with the extras that screen reads, and starts
 * it. The context and record are fixed at construction, so jump can be called repeatedly for the
 * same popup.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.content.Intent;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.activity.BookDetailActivity;
import com.bratetia.xjlisten.activity.DocumentaryActivity;
import com.bratetia.xjlisten.activity.ExQrCodeActivity;
import com.bratetia.xjlisten.activity.ExtensionActivity;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.MyIntegralActivity;
import com.bratetia.xjlisten.activity.RrtActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.TagListActivity;
import com.bratetia.xjlisten.activity.VidioListActivity;
import com.bratetia.xjlisten.activity.WebSaveImgActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.mode.PopupMode;

/**
 * 跳转工具类
 */

public class PopUtils {

    /**
     * Used both to build the Intent and to start it. The FLAG_ACTIVITY_NEW_TASK added below allows
     * this to be a non-Activity context.
     */
    private Context context;
    private PopupMode mode;
    public PopUtils(Context context,PopupMode mode){
        this.context = context;
        this.mode = mode;
    }

    public void jump() {
        // The network and login checks both return before the click is recorded, so blocked
        // attempts are not counted.
        if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
            SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
            return;
        }
        if (!SimpleUtils.checkLogin()) {
            SimpleUtils.toLogin();
            return;
        }
        // The click is recorded before the type is examined, so an unlisted type code is still
        // counted even though nothing opens.
        SimpleUtils.clickRecord(mode.getImgType(),mode.getImgId());
        Intent intent = new Intent();
        switch (mode.getType()) {
            case 18:  //图文详情
                intent.setClass(context, AudioDetailActivity.class);
                intent.putExtra("id", mode.getLinkId());
                break;
            case 19:    //视频详情
                intent.setClass(context, ShowSpActivity.class);
                intent.putExtra("id", mode.getLinkId());
                break;
            case 20:    //音文详情
                intent.setClass(context, ShowWzActivity.class);
                intent.putExtra("id", mode.getLinkId());
                break;
            case 21:    //购书页面
                intent.setClass(context, BookDetailActivity.class);
                intent.putExtra("id", mode.getLinkId());
                intent.putExtra("jf", mode.getPoint());
                break;
            case 22:    //签到赚积分
                intent.setClass(context, ExtensionActivity.class);
                break;
            case 23:    //推广二维码
                intent.setClass(context, ExQrCodeActivity.class);
                break;
            case 24:    //我的积分页面
                intent.setClass(context, MyIntegralActivity.class);
                break;
            case 25:    //标签列表
                intent.setClass(context, TagListActivity.class);
                intent.putExtra("id", mode.getLinkId());
                // A null title is sent as an empty string, and every case that passes a title uses
                // the same guard.
                intent.putExtra("title", mode.getTitle()!=null?mode.getTitle():"");
                break;
            case 26:    //h5页面
                intent.setClass(context, WebSaveImgActivity.class);
                intent.putExtra("url",mode.getRedirectUrl());
                intent.putExtra("title",mode.getTitle()!=null?mode.getTitle():"");
                break;
            case 27:    //视频列表
                intent.setClass(context, VidioListActivity.class);
                intent.putExtra("title", mode.getTitle()!=null?mode.getTitle():"");
                intent.putExtra("params", mode.getParams());
                intent.putExtra("label", mode.getLabel());
                break;

            case 28:   //剧集
                intent.setClass(context, DocumentaryActivity.class);
                intent.putExtra("title", mode.getTitle()!=null?mode.getTitle():"");
                break;
            case 32:    //商家页面
                // Builds a fresh Intent instead of calling setClass; the target is set the same
                // way, and the flag below is added to this new object.
                intent = new Intent(context, RrtActivity.class);
                intent.putExtra("shopId", mode.getLinkId());
                break;
            case 11:    //音频或视频详情
                // Only isVideo equal to 1 opens the video screen; any other value opens the audio
                // detail screen.
                if(mode.getIsVideo() == 1){
                    intent.setClass(context, JDSpActivity.class);
                    intent.putExtra("id", mode.getLinkId());
                }else{
                    intent.setClass(context, AudioDetailActivity.class);
                    intent.putExtra("id", mode.getLinkId());
                }
                break;
            default:
                // Unlisted types return here without starting anything, after the click was
                // already recorded.
                return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
