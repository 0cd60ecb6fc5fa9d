/*
 * Launch screen that sets no content view of its own; it records an entry time, resets the
 * "closeTag" value and requests the user config. A Timer fires every second and posts message 0 to
 * MyHandler. That handler was created on the main thread, so it runs timeDO there. timeDO counts
 * ticks in endTime, and on the second tick it opens HomeActivity, finishes and stops the timer.
 * When the user-config response has status 0, the "isLogin" preference is set to false. getPic
 * stores an advert image address from its response in aImg.
 */
package com.bratetia.xjlisten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.HomeActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.StudyTimeUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class WelComeActivity extends AppCompatActivity {
    /**
     * Starts empty; only getPic writes it.
     */
    String aImg = "";
    String saveImg = "";

    Timer timer = null;
    TimerTask task = null;
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Number of timer ticks handled so far; timeDO reads it to decide when to leave.
     */
    int endTime = 0;
    int type = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录进入时间
        StudyTimeUtils.saveEnter();
        // The value is reset to 0 on every launch.
        UmenUtil.put(MyApplication.getContext(), "closeTag", 0);
        // The request is asynchronous and the timer starts right away without waiting for it, so
        // HomeActivity can open before the response arrives.
        getUser_2();
        startTimer();
    }


    //获取广告图
    private void getPic() {
        // tag(this) groups the request under this activity in OkGo.
        OkGo.post("http://app.example/indexAdvertising")
                .tag(this)
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(String s, Call call, Response response) {
                                 jsonData(s);
                             }

                             private void jsonData(String result) {
                                 // Only status 1 is handled; any other status leaves aImg
                                 // unchanged.
                                 int statusCode = StatusUtils.getStatus(result);
                                 switch (statusCode) {
                                     case 1://查询成功
                                         try {
                                             // Parse failures are swallowed, leaving aImg at its
                                             // previous value.
                                             JSONObject object = new JSONObject(result);
                                             Object resultObj = object.getJSONObject("result").get("indexAdvertising");
                                             if (!resultObj.equals("null")) {
                                                 aImg = (String) object.getJSONObject("result").get("indexAdvertising");
                                             }
                                         } catch (JSONException e) {

                                         }
                                         break;


                                 }
                             }

                         }

                );
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();


        closeTimer();
    }


    private void getUser_2() {
        // The config URL carries the same suffix from Utils.appendURL that the web pages use.
        OkGo.post("http://app.example/user/getUserConfig" + Utils.appendURL(this))
                .tag(this)
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(String s, Call call, Response response) {
                                 jsonData(s);
                             }

                             private void jsonData(String result) {
                                 int stateCode = StatusUtils.getStatus(result);
                                 switch (stateCode) {
                                     // Status 0 marks the user as logged out; other statuses leave
                                     // "isLogin" as it was.
                                     case 0:

                                         SPUtils.put(WelComeActivity.this, "isLogin", false);
                                         break;


                                 }
                             }

                         }

                );
    }


    // 启动计时器，每秒发送一次消息
    private void startTimer() {
        // Any earlier timer and task are cancelled first, so a repeated call does not leave two
        // timers ticking. After this reset, the checks below always create a fresh pair.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
        }

        if (timer != null && task != null) {
            // The first tick fires immediately and the next ones every 1000 ms.
            timer.schedule(task, 0, 1000);
        }
    }

    private class MyHandler extends Handler {
        /**
         * Only a weak reference to the activity is held, and messages are dropped once it has been
         * cleared.
         */
        private WeakReference<WelComeActivity> mWeakReference;

        public MyHandler(WelComeActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelComeActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }

            timeDO();
        }
    }

    private void timeDO() {
        // The tick at 0 ms gives endTime 1 and nothing happens. The tick at about 1000 ms gives 2
        // > 1, so HomeActivity starts, this screen finishes and the timer is cancelled, roughly
        // one second after launch.
        endTime++;

        if (endTime > 1) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            closeTimer();
        }
    }


    private void closeTimer() {
        // Also called from onDestroy; setting the fields to null makes a second call do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the launch screen cannot be closed before HomeActivity opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
