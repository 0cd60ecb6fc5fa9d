/*
 * Lets the user write a new think for the product resource whose id comes from the intent's "id"
 * extra, and posts it for review. The send button is enabled only while the box has text, and it
 * is disabled during the request so the think cannot be sent twice. On status 1 the screen hides
 * the keyboard, posts a String event on the default EventBus and closes.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

//发布想法页面
public class ThinkSendActivity extends BaseActivity {

    private ImageView back;
    private TextView sendThink;
    private EditText think_ed;
    @Override
    public int bindLayout() {
        return R.layout.activity_think_send;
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
        back= (ImageView) $(R.id.back);
        sendThink= (TextView) $(R.id.tellBtn);
        think_ed= (EditText) $(R.id.think_ed);

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                downSoftInput();
                finish();
                break;
            case R.id.tellBtn:
                // Emptiness is also checked here because the TextWatcher only runs after an edit,
                // so the button can be enabled before any text is typed.
                String s=think_ed.getText().toString();
                if (TextUtils.isEmpty(s)){
                    showToast("请输入想法内容");
                }else {
                    sendMyThink(s);
                }
                break;
        }
    }
    private  InputMethodManager imm;

    /**
     * Posts comment and productResourceId. The button stays disabled on success because the screen
     * closes, and it is re-enabled on a non-1 status or a network error.
     */
    private void sendMyThink(String  s) {
        sendThink.setEnabled(false);
        int id=getIntent().getIntExtra("id",-1);
        PostRequest po = OkGo.post("http://app.service.example/product/addProductThink"+Utils.appendURL(this)).tag(this);
        po.params("comment",s)
            .params("productResourceId",id);
        po.execute(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                int status = StatusUtils.getStatus(body);
                if (status==1){
                    showToast("提交成功,等待审核");
                    downSoftInput();
                    // A bare String event, which any default-bus subscriber whose handler takes a
                    // String receives.
                    EventBus.getDefault().post("刷新数据");
                    finish();
                } else {
                    sendThink.setEnabled(true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                sendThink.setEnabled(true);
            }
        });
    }

    /**
     * Hides the keyboard through the decor view's window token before leaving, so it does not stay
     * open over the previous screen.
     */
    private void downSoftInput() {
        imm = ((InputMethodManager) (this.getSystemService(Context.INPUT_METHOD_SERVICE)));
        if (imm != null) {
            imm.hideSoftInputFromWindow(ThinkSendActivity.this.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        sendThink.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true) //状态栏深色字体
                .init();
        //监听输入框内容
        think_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())){
                    sendThink.setEnabled(false);
                }else {
                    sendThink.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status-bar setup made in doBusiness.
        ImmersionBar.with(this).destroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode){
            downSoftInput();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
