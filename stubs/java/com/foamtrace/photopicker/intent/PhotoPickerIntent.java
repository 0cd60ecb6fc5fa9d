// Stand-in for photopicker (com.foamtrace.photopicker.intent), not served.
package com.foamtrace.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.foamtrace.photopicker.SelectModel;

/**
 * 打开选图页的 Intent；选中的路径在结果的 "select_result" 里
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    // 选图页只选一张，也不提供拍照（相机是设备）
    public void setSelectModel(SelectModel model) {
    }

    /**
     * Ignored here, unlike the library, which passes the flag on.
     */
    public void setShowCarema(boolean show) {
    }
}
