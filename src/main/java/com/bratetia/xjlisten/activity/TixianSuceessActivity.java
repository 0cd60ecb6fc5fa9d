/*
 * Confirmation screen shown after a successful withdrawal: it displays the bank code and amount
 * that TixianActivity passes in the "name" and "money" extras, and both the back icon and the
 * confirm button close it with RESULT_OK.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.NetUtils;

/**
 * 提现成功界面！
 */
public class TixianSuceessActivity extends BaseActivity {

    private ImageView back;
    private Button btn;
    private TextView wxName,money;

    @Override
    public int bindLayout() {
        return R.layout.withdrawals_success;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Both buttons behave the same, returning RESULT_OK with an empty intent to
                // whoever started this screen.
                setResult(RESULT_OK,new Intent());
                finish();
                break;
            case R.id.btnSuccess:
                setResult(RESULT_OK,new Intent());
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        back=$(R.id.back);
        btn=$(R.id.btnSuccess);
        wxName=$(R.id.wxName);
        money=$(R.id.money);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        // Only a warning; the screen still shows the values it was given.
        if (!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        // Both extras are read as strings; TixianActivity puts the bank code in "name" and the raw
        // typed amount in "money", and a missing extra gives null.
        String wxname=this.getIntent().getStringExtra("name");
        String moneySize=this.getIntent().getStringExtra("money");
        wxName.setText(wxname);
        money.setText(moneySize);
    }
}
