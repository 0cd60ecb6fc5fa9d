/*
 * Application entry point: it keeps itself in a static field for code without a Context and
 * initialises the OkGo, LitePal and Aria libraries once per process.
 */
package com.bratetia.xjlisten;

import android.app.Application;
import android.provider.Settings;

import com.arialyy.aria.core.Aria;
import com.lzy.okgo.OkGo;

import org.litepal.LitePal;

/**
 * 应用入口：保存全局 Context，初始化网络、数据库与下载库
 */
public class MyApplication extends Application {

    private static MyApplication context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        OkGo.init(this);
        LitePal.initialize(this);
        Aria.init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getContext() {
        return context;
    }

    // 设备号，随每个请求上报
    public String getEqui() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
