/*
 * Tracks time spent in the app as rows in a local LitePal table, where exitTime 0 marks an open
 * session. saveEnter deletes leftover open rows and adds one with the entry time. saveExit stamps
 * the exit time on open rows. upStudyTime adds up closed rows in whole seconds and posts the
 * total. Closed rows are deleted only after a reply with status 1, so after a failed upload they
 * are counted again on the next call.
 */
package com.bratetia.xjlisten.utils;

import android.content.ContentValues;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.mode.StudyTimeMode;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.litepal.crud.DataSupport;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 学习时长：每次进入 app 记一条，退出时补上退出时间，下次启动时上传已结束的时长
 */
public class StudyTimeUtils {

    public static void saveEnter() {
        // 上次未正常退出的记录不计
        DataSupport.deleteAll(StudyTimeMode.class, "exitTime = ?", "0");
        StudyTimeMode mode = new StudyTimeMode();
        mode.setEnterTime(System.currentTimeMillis());
        mode.save();
    }

    public static void saveExit() {
        ContentValues values = new ContentValues();
        values.put("exitTime", System.currentTimeMillis());
        // Because saveEnter removes older open rows before adding its own, this closes the row of
        // the current session.
        DataSupport.updateAll(StudyTimeMode.class, values, "exitTime = ?", "0");
    }

    public static void upStudyTime() {
        List<StudyTimeMode> list = DataSupport.where("exitTime > ?", "0").find(StudyTimeMode.class);
        long seconds = 0;
        for (StudyTimeMode mode : list) {
            // Each row is cut to whole seconds on its own. For example, 90,500 ms and 1,700 ms
            // give 90 + 1 = 91.
            seconds += (mode.getExitTime() - mode.getEnterTime()) / 1000;
        }
        // Nothing is sent when there are no closed rows or their total is zero or negative.
        if (seconds <= 0) return;
        OkGo.post("http://app.example/user/upStudyTime" + Utils.appendURL(MyApplication.getContext()))
                .params("studyTime", String.valueOf(seconds))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getIsStatus(s)) {
                            // Rows are cleared only on success; after any other reply they stay to
                            // be summed again.
                            DataSupport.deleteAll(StudyTimeMode.class, "exitTime > ?", "0");
                        }
                    }
                });
    }
}
