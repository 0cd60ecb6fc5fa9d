/*
 * Lets the user type a job by hand and hands it back to the calling screen. The confirm button is
 * enabled only while the text is at least two characters long. Pressing it finishes with RESULT_OK
 * and the text in the "job" extra, while the back button finishes without setting a result.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.NetUtils;

public class OtherJobActivity extends BaseActivity{


    private ImageView back;
    private EditText ed;
    private Button btn;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btnQd:
                Intent intent=new Intent();
                // The text is returned exactly as typed, with no trimming, so leading or trailing
                // spaces count toward the two-character minimum.
                String otherJob = ed.getText().toString();
                intent.putExtra("job",otherJob);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        back= (ImageView) $(R.id.back);
        ed= (EditText) $(R.id.jbo);
        btn= (Button) $(R.id.btnQd);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        //设置状态栏背景透明 并且 状态栏字体设置成黑色
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
        // The offline warning is only a toast; the screen stays usable, since nothing here uses
        // the network.
        if(!NetUtils.isNetworkConnected(this)){
            showToast("无网络连接，请检查网络");
        }
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty and one-character input both disable the button: "a" keeps it off and "ab"
                // turns it on. Until the first edit, the button keeps whatever enabled state the
                // layout gives it.
                if (TextUtils.isEmpty(s.toString())) {
                    btn.setEnabled(false);
                }else if(s.toString().length()<2){
                    btn.setEnabled(false);
                }else {
                    btn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_otherjob;
    }

    @Override
    public View bindView() {
        return null;
    }
}
