/*
 * Shows the user's reader card for the stored shop and lets the user unbind it. doBusiness gives
 * the card group a white background with a shadow, reads shopId from SPUtils (1 if unset), then
 * requests getReadCard. An accepted response is parsed from result.userReadCard, and its shop name
 * and card number are displayed before the card group is made visible. Unbinding goes through a
 * confirm dialog and a POST to unBandReadCard. On success it stores needReadCard as true, posts a
 * UserReadCard event and closes. The back icon and the back key also post that event before
 * finishing.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.alibaba.fastjson.JSON;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.UserReadCard;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReaderCardActivity extends BaseActivity {
    ImageView back;
    LinearLayout cardGroup, unBind;
    TextView name, cardTx;
    /**
     * Stays 1 until doBusiness reads the stored value. Both requests send it as the shopId
     * parameter.
     */
    int shopId = 1;
    /**
     * Kept in a field so that the button listeners, which are created before the dialog exists,
     * can dismiss it. create() assigns it before the dialog is shown, so no click can arrive
     * earlier.
     */
    private AlertDialog dialog;

    @Override
    public int bindLayout() {
        return R.layout.activity_my_reader_card;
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
        switch (v.getId()) {
            case R.id.back:
                // Posts an empty UserReadCard on the default EventBus before finishing, as
                // onKeyDown does for the back key.
                EventBus.getDefault().post(new UserReadCard());
                finish();
                break;
            case R.id.unBind://解除绑定
                toUnBindDialog();
                break;
        }
    }

    /**
     * 弹出解绑确认框
     */
    private void toUnBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog layout is inflated with no parent and becomes the builder's whole content
        // view.
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_del_layout, null);
        builder.setView(v);
        Button cancel = v.findViewById(R.id.quxiao);
        Button ok = v.findViewById(R.id.queding);
        TextView title = v.findViewById(R.id.popTitle);
        title.setText("确定要解除绑定？");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and the unbind request is sent only from this
                // confirm button.
                dialog.dismiss();
                toUnBind();
            }
        });
        dialog = builder.create();
        dialog.show();

    }

    /**
     * 发送请求解除绑定
     */
    private void toUnBind() {
        OkGo.<String>post("http://api.example/readCard/unBandReadCard" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // A rejected status or a transport failure produces no message, and the
                        // screen stays open.
                        if (StatusUtils.getIsStatus(s)) {
                            showToast("解绑成功");
                            SPUtils.put(MyApplication.getContext(), "needReadCard", true);
                            EventBus.getDefault().post(new UserReadCard());
                            finish();
                        }
                    }
                });
    }


    @Override
    public void initView(View view) {
        back = $(R.id.back);
        cardGroup = $(R.id.cardGroup);
        name = $(R.id.name);
        cardTx = $(R.id.cardTx);
        unBind = $(R.id.unBind);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        unBind.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
//        设置系统透明沉浸栏
        setTranspantBar();
        //设置阴影
        ShadowConfig.Builder shadow = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setOffsetY(10)
                .setShadowRadius(30)
                .setShadowColor(getResources().getColor(R.color.bgColor));

        ShadowHelper.setShadowBgForView(cardGroup, shadow);

        // The stored value must unbox to an int, or this cast throws. 1 is used when nothing is
        // stored under shopId.
        shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);

        init();
    }

    /**
     * 发送网络请求
     */
    private void init() {
        OkGo.<String>post("http://api.example/readCard/getReadCard" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getIsStatus(s)) {
                            jsonData(s);
                        }
                    }
                });
    }

    /**
     * 数据解析
     */
    private void jsonData(String s) {
        try {
            String result;
            // The response must contain a userReadCard object under result. If it is missing,
            // JSONException is caught and logged, and showUi is not reached.
            result = new JSONObject(s).getJSONObject("result").getJSONObject("userReadCard").toString();
            // fastjson maps that object onto UserReadCard, and showUi then reads its shop name and
            // card number.
            UserReadCard userReadCard = JSON.parseObject(result, UserReadCard.class);
            showUi(userReadCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showUi(UserReadCard userReadCard) {
        name.setText(userReadCard.getShopName());
        cardTx.setText(userReadCard.getCardNo());
        // The card group is shown only after both texts are filled, so its values are never
        // displayed empty.
        cardGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the back icon. Returning true stops the default back
        // handling from running as well. Other keys go to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            EventBus.getDefault().post(new UserReadCard());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
