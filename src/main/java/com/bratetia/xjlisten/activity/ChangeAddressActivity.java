/*
 * Delivery-address form. doBusiness fetches the stored address and fills four fields, and the save
 * button posts all four back as one JSON string. Both requests treat status 1 as success. On the
 * load, a code of 300 clears the isLogin flag and replaces this screen with LoginActivity.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.AddressBean;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址：显示当前地址，保存后回到兑换页重新加载
 */
public class ChangeAddressActivity extends BaseActivity {
    private EditText nameEd, phoneEd, areaEd, addressEd;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_address;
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
        phoneEd = $(R.id.edit_phone);
        areaEd = $(R.id.edit_area);
        addressEd = $(R.id.edit_address);
    }

    @Override
    public void setListener() {
        $(R.id.back).setOnClickListener(this);
        $(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Utils.appendURL(this) supplies the text appended to every endpoint; tag(this) labels the
        // request with this activity.
        OkGo.<String>post("http://app.listenbook.example/user/getAddress" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Any other status besides a 300 code is dropped silently, and the fields
                        // stay empty.
                        if (StatusUtils.getStatus(s) == 1) {
                            try {
                                JSONObject result = new JSONObject(s).getJSONObject("result");
                                AddressBean aa = GsonUtils.parseJsonWithGson(result.toString(), AddressBean.class);
                                // A null linkName is taken as no saved address, and all four
                                // fields are left untouched.
                                if (aa.getLinkName() != null) {
                                    nameEd.setText(aa.getLinkName());
                                    phoneEd.setText(aa.getPhone());
                                    areaEd.setText(aa.getArea());
                                    addressEd.setText(aa.getAddress());
                                }
                            } catch (JSONException e) {
                                // A malformed result is only logged; the form stays editable.
                                e.printStackTrace();
                            }
                        } else if (StatusUtils.getCode(s) == 300) {
                            SPUtils.put(ChangeAddressActivity.this, "isLogin", false);
                            startAcAndEnd(LoginActivity.class);
                        }
                    }
                });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:
                saveAddress();
                break;
        }
    }

    /**
     * 保存地址
     */
    private void saveAddress() {
        // Values are trimmed, so input made only of spaces counts as empty.
        String name = nameEd.getText().toString().trim();
        String phone = phoneEd.getText().toString().trim();
        String area = areaEd.getText().toString().trim();
        String address = addressEd.getText().toString().trim();
        // All four fields are required; one blank field stops the save before any request is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(area) || TextUtils.isEmpty(address)) {
            showToast("请填写完整的收货信息");
            return;
        }
        // The four values travel as one JSON text in the data parameter, under the keys linkName,
        // phone, area and address.
        JSONObject obj = new JSONObject();
        try {
            obj.put("linkName", name);
            obj.put("phone", phone);
            obj.put("area", area);
            obj.put("address", address);
        } catch (JSONException e) {
        }
        OkGo.<String>post("http://app.listenbook.example/user/setAddress" + Utils.appendURL(this)).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("data", obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getStatus(s) == 1) {
                            showToast("地址已保存");
                            // On success the screen closes and returns to the previous one; on
                            // failure the server's message is shown and the form stays open.
                            finish();
                        } else {
                            showToast(StatusUtils.getMessage(s));
                        }
                    }
                });
    }
}
