/*
 * Shows one membership card's details, fetched by the "id" extra, and lets an unused card (tag 0)
 * be shared or redeemed. doBusiness picks the layout variant from the "tag" extra and then posts
 * the id to the card-info endpoint. A status-1 reply is parsed into myCard and drawn by showUi,
 * while code 300 clears the login flag and opens LoginActivity. Share and redeem both wait for
 * myCard to be set. Redeeming posts the card code, sets RESULT_OK and shows a success dialog; a
 * two-second timer then dismisses the dialog and finishes the activity.
 */
package com.bratetia.xjlisten.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.MyCard;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VipCardDetailActivity extends BaseActivity {

    private ImageView back;
    private ImageView tagImg;
    private LinearLayout isShare;
    private TextView vipId;
    private TextView vipName;
    private TextView vipDes;
    private ImageView codeImg;
    private LinearLayout useCard;

    /**
     * Stays null until the card-info request succeeds; shareUrl and toUseCard return early while
     * it is null.
     */
    private MyCard myCard;
    /**
     * Assigned in showPaySuccessDialog just before timer.start(), which is the only place the
     * timer starts, so onFinish never sees it unset.
     */
    Dialog dialog;

    /**
     * Runs 2000 ms in total; the 10 ms ticks do nothing, and only onFinish acts.
     */
    CountDownTimer timer = new CountDownTimer(2000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            dialog.dismiss();
            finish();
        }
    };

    @Override
    public void widgetClick(View v) {
        // setListener registers this activity for back, isShare and useCard, so those three ids
        // are the only ones expected here.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.isShare:
                shareUrl();
                break;
            case R.id.useCard:
                toUseCard();
                break;
        }
    }

    private void toUseCard() {
        if (myCard == null){
            return;
        }
        // The card code is the request's only parameter, so without it nothing is sent.
        if (myCard.getCode() == null){
            return;
        }
        PostRequest request = OkGo.post("http://app.service.example/user/useVipCardByCDKey" + Utils.appendURL(this))
                .tag(this)
                .params("code", myCard.getCode(), new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A status other than 1 is ignored silently, and neither a result nor the dialog
                // is produced.
                if (StatusUtils.getStatus(s) == 1) {
                    Intent intent =new Intent();
                    // The result is set before the dialog appears, so it is already in place when
                    // the timer later calls finish().
                    setResult(RESULT_OK,intent);
                    showPaySuccessDialog();
                }
            }
        });
    }

    private void showPaySuccessDialog() {
        dialog = new Dialog(VipCardDetailActivity.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dilog_vip_layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        timer.start();
    }

    private void shareUrl() {
        // card data not loaded yet
        if (myCard == null){
            return;
        }
        UMWeb web = new UMWeb(myCard.getShareUrl());
        web.setTitle(myCard.getShareTitle());
        // A null description becomes empty. A 40-character one is cut to its first 30 characters
        // plus "...", giving 33.
        String desc = myCard.getShareDescr() == null ? "" : myCard.getShareDescr();
        if (desc.length()>30){
            desc = desc.substring(0, 30);
            desc = desc + "...";
        }
        web.setDescription(desc);
        web.setThumb(new UMImage(VipCardDetailActivity.this, myCard.getSharePhoto()));
        // Opens the share panel limited to the four listed targets, reporting back through
        // umShareListener.
        new ShareAction(VipCardDetailActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

    /**
     * Every callback is empty, so a share outcome changes nothing on this screen.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to UMShareAPI so share flows that come back through an activity result
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        tagImg = (ImageView) $(R.id.tagImg);
        isShare = (LinearLayout) $(R.id.isShare);
        vipId = (TextView) $(R.id.vipId);
        vipName = (TextView) $(R.id.vipName);
        vipDes = (TextView) $(R.id.vipDes);
        codeImg = (ImageView) $(R.id.codeImg);
        useCard = (LinearLayout) $(R.id.useCard);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        isShare.setOnClickListener(this);
        useCard.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from dismissing the dialog and calling finish() on an activity
        // already being destroyed.
        timer.cancel();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)
                .init();
        // Without a network only a toast is shown; the card request below is still attempted.
        if (!NetUtils.isNetworkConnected(VipCardDetailActivity.this)) {
            showToast("无网络连接，请检查网络");
        }

        // -1 means the "tag" extra was absent. finish() does not return from this method, so the
        // lines after it still run.
        int tag = getIntent().getIntExtra("tag", -1);
        if (tag == -1) {
            Toast.makeText(VipCardDetailActivity.this, "无此数据", Toast.LENGTH_SHORT).show();
            finish();
        } else if (tag == 0) {
            tagImg.setVisibility(View.GONE);
            isShare.setVisibility(View.VISIBLE);
            useCard.setVisibility(View.VISIBLE);
            vipName.setTextColor(getResources().getColor(R.color.vip_card));

        } else {
            tagImg.setVisibility(View.VISIBLE);
            isShare.setVisibility(View.GONE);
            useCard.setVisibility(View.GONE);
        }
        // Defaults to 0 when the "id" extra is missing.
        int id = getIntent().getIntExtra("id", 0);
        PostRequest request = OkGo.post("http://app.service.example/user/getCardInfo" + Utils.appendURL(this))
                .tag(this)
                .params("id", id, new boolean[0]).cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        //解析Json字符串
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        myCard = GsonUtils.parseJsonWithGson(jsonObject1.toString(), MyCard.class);
                        showUi(myCard);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Code 300 is handled as a lost session: the stored login flag is cleared
                    // before switching to LoginActivity.
                    int code = StatusUtils.getCode(s);
                    if (code == 300) {
                        SPUtils.put(MyApplication.getContext(),"isLogin",false);
                        startAcAndEnd(LoginActivity.class);
                    }
                }
            }
        });
    }

    private void showUi(MyCard myCard) {
        vipId.setText(myCard.getCode());
        vipName.setText(myCard.getName());
        // Status 1 shows the date and user who used the card; any other status shows the
        // activation prompt.
        if (myCard.getStatus() == 1){
            vipDes.setText("该会员卡已于"+myCard.getUseDate()+" 被用户 "+ myCard.getUseName()+"使用");
        }else {
            vipDes.setText("扫描二维码激活会员");
        }
        // qrCode is a path appended to the service base URL; on a failed load the ewm drawable is
        // shown. Glide is given the application context, so the load is not tied to this activity.
        Glide.with(MyApplication.getContext())
                .load("http://app.service.example/" + myCard.getQrCode())
                .error(R.drawable.ewm)
                .into(codeImg);

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_carddetail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }
}
