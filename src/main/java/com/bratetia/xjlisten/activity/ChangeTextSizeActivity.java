package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.SPUtils;

/**
 * 设置文章字体大小：0 小，1 标准，2 大，3 特大，存在 textSize
 */
public class ChangeTextSizeActivity extends BaseActivity {
    private RadioGroup sizeGroup;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_textsize;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        sizeGroup = $(R.id.sizeGroup);
    }

    @Override
    public void setListener() {
        $(R.id.back).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        int size = (int) SPUtils.get(this, "textSize", 1);
        sizeGroup.check(sizeGroup.getChildAt(size).getId());
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SPUtils.put(ChangeTextSizeActivity.this, "textSize", group.indexOfChild(group.findViewById(checkedId)));
                showToast("字体大小已设置");
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
