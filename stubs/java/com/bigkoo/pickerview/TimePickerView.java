// Stand-in for PickerView 3.x (com.bigkoo.pickerview), not served.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bratetia.xjlisten.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择：底部弹出自定义布局，里面的年月日时分秒滚轮（id year/month/day/hour/min/second）
 * 按类型显示，returnData 把选中的时间交给 OnTimeSelectListener
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    // 与滚轮一一对应
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final WheelView[] mWheels = new WheelView[6];
    private final Calendar mDate = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        mBuilder = builder;
        View view = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
        boolean dateType = builder.type == Type.YEAR_MONTH_DAY;
        for (int i = 0; i < 6; i++) {
            final WheelView wheel = view.findViewById(ids[i]);
            mWheels[i] = wheel;
            boolean shown = dateType ? i < 3 : i == 3 || i == 4;
            wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
            final String label = builder.labels[i];
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (value < 10 ? "0" + value : String.valueOf(value)) + label;
                }
            });
            // Below API 29 the content size is ignored here, unlike PickerView, which sizes its
            // own wheel text on any version.
            if (builder.contentSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize,
                        view.getResources().getDisplayMetrics()));
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    readWheels();
                    showDate();
                }
            });
        }
        // Only the year wheel follows setRangDate here, and month and day keep their full ranges
        // until confirm clamps the date; PickerView limits those wheels themselves.
        mWheels[0].setMinValue(builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900);
        mWheels[0].setMaxValue(builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100);
        setRange(1, 1, 12);
        setRange(3, 0, 23);
        setRange(4, 0, 59);
        setRange(5, 0, 59);
        if (builder.customListener != null) {
            builder.customListener.customLayout(view);
        }
        mDialog = new Dialog(builder.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setDate(builder.date != null ? builder.date : Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        mDate.setTimeInMillis(date.getTimeInMillis());
        showDate();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    // 确定：选中的时间限制在 setRangDate 的范围内再回调
    public void returnData(View v) {
        readWheels();
        if (mBuilder.startDate != null && mDate.before(mBuilder.startDate)) {
            mDate.setTimeInMillis(mBuilder.startDate.getTimeInMillis());
        } else if (mBuilder.endDate != null && mDate.after(mBuilder.endDate)) {
            mDate.setTimeInMillis(mBuilder.endDate.getTimeInMillis());
        }
        if (mBuilder.listener != null) {
            mBuilder.listener.onTimeSelect(mDate.getTime(), v);
        }
        dismiss();
    }

    private void setRange(int i, int min, int max) {
        mWheels[i].setMinValue(min);
        mWheels[i].setMaxValue(max);
    }

    // 显示的滚轮取滚轮上的值，隐藏的保留原来的
    private void readWheels() {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = mWheels[i].getVisibility() == View.VISIBLE
                    ? mWheels[i].getValue() - (i == 1 ? 1 : 0) : mDate.get(FIELDS[i]);
        }
        mDate.set(v[0], v[1], 1, v[3], v[4], v[5]);
        mDate.set(Calendar.DAY_OF_MONTH, Math.min(v[2], mDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void showDate() {
        // 年份超出滚轮范围时 NumberPicker 会自动夹到边上
        setRange(2, 1, mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < 6; i++) {
            mWheels[i].setValue(i == 1 ? mDate.get(FIELDS[i]) + 1 : mDate.get(FIELDS[i]));
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY;
        private Calendar date, startDate, endDate;
        private int contentSize;
        private String[] labels = {"", "", "", "", "", ""};
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        // 分割线用 NumberPicker 自带的
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
