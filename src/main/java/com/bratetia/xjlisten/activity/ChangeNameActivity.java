/*
 * Edits the nickname without saving it. The field starts with the stored userName, and the OK
 * button returns the trimmed text to the caller as the name extra with RESULT_OK.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.SPUtils;

/**
 * 修改昵称，结果交回个人资料页保存
 */
public class ChangeNameActivity extends BaseActivity {
    private EditText nameEd;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_name;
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
        nameEd = $(R.id.edit_name);
    }

    @Override
    public void setListener() {
        $(R.id.back).setOnClickListener(this);
        $(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        nameEd.setText((String) SPUtils.get(this, "userName", ""));
        // Puts the cursor after the prefilled text.
        nameEd.setSelection(nameEd.getText().length());
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_ok:
                String name = nameEd.getText().toString().trim();
                // Trimming first means a name made only of spaces is rejected.
                if (TextUtils.isEmpty(name)) {
                    showToast("昵称不能为空");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", name);
                // The caller must read the name extra in onActivityResult. The back button
                // finishes without setting a result, which reaches the caller as RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
