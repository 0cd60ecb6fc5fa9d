/*
 * Runs the daily check-in screen. doBusiness fills the user's name and avatar from SPUtils, then
 * sends four independent requests: points, the daily motto, the consecutive-sign count and today's
 * sign status. Their replies can arrive in any order. A tap on the sign button updates the view at
 * once and then posts the sign request through signS. On success a dialog shows the credit earned
 * and points are reloaded; otherwise count and status are fetched again, or the button is reset.
 * signCount, filled by the count request, is the state that both the click handler and
 * resetSignBtn read.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.MottoMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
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

public class SignActivity extends BaseActivity {

    private ImageView back,signBtn,signImg,signJf;
    private TextView name,point,mottoContent,mottoAuthor;
    private ImageView headImag;
    private RelativeLayout signLay;
    /**
     * Consecutive sign-in days as reported by the server; only getSignCount sets it and no click
     * changes it, so a failed sign can fall back to it.
     */
    private int signCount;

    @Override
    public int bindLayout() {
        return R.layout.activity_sign;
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
        back =(ImageView) $(R.id.back);
        signBtn = (ImageView) $(R.id.signBtn);
        signImg = (ImageView) $(R.id.signimg);
        signJf = (ImageView) $(R.id.ssjf);
        name = (TextView) $(R.id.sName);
        point = (TextView) $(R.id.sJf);
        headImag =(ImageView) $(R.id.sImg);
        mottoContent = (TextView) $(R.id.mottoContent);
        mottoAuthor =(TextView) $(R.id.mottoAuthor);
        signLay = (RelativeLayout) $(R.id.signLay);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        signBtn.setOnClickListener(this);

    }

    /**
     * Releases the ImmersionBar state that doBusiness set up with init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //不要遗漏这句代码
        ImmersionBar.with(this).destroy();
    }
    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Being offline only produces a toast; the loads below still run and their failures go to
        // the onError handlers.
        if(!NetUtils.isNetworkConnected(SignActivity.this)){
            showToast("无网络连接，请检查网络");
        }
        // Name and avatar come from local preferences rather than the network, so they are filled
        // even without a connection.
        name.setText((String) SPUtils.get(this,"userName",""));
        //头像加载失败时显示默认头像
        Glide
                .with(MyApplication.getContext())
                .load((String) SPUtils.get(this,"headPicture",""))
                .error(R.drawable.head_defeaut)
                .into(headImag);
        // The four requests run independently; none waits on another, so the screen fills in piece
        // by piece.
        getMyPoints();
        getMotto();
        getSignCount();
        getSignStatus();
    }

    /**
     * 获取签到状态
     */
    private void  getSignStatus(){
        // Only status 1 is acted on; any other reply leaves the button and signLay as they are.
        // isSign 0 means not yet signed today, so the button is enabled with its points badge; any
        // other value shows the signed image and disables it.
        OkGo.post("http://app.example/user/getSignStatus" + Utils.appendURL(this)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(StatusUtils.getStatus(s) == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        int isSign = result.getInt("isSign");
                        if (isSign == 0){
                            signBtn.setImageResource(R.drawable.daka);
                            signJf.setVisibility(View.VISIBLE);
                            signBtn.setEnabled(true);
                        }else {
                            signBtn.setImageResource(R.drawable.ydaka);
                            signJf.setVisibility(View.INVISIBLE);
                            signBtn.setEnabled(false);
                        }
                        // signLay is shown only here, once the button state has been set from the
                        // server reply.
                        signLay.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }
    /**
     * 获取连续签到天数
     */
    private void getSignCount(){
        // The streak is stored in signCount before it is drawn, because the click handler and
        // resetSignBtn read that field later.
        OkGo.post("http://app.example/user/continueSign" + Utils.appendURL(this)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(StatusUtils.getStatus(s) == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        signCount = result.getInt("continueSign");
                        showSign(signCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * 根据签到次数显示不同积分筒
     */
    private void showSign(int r){
        // Maps a streak of 0 to 7 onto the matching ss drawable; any other value falls through the
        // switch and leaves the current image unchanged.
        switch (r){
            case 0:
                signImg.setImageResource(R.drawable.ss0);
                break;
            case 1:
                signImg.setImageResource(R.drawable.ss1);
                break;
            case 2:
                signImg.setImageResource(R.drawable.ss2);
                break;
            case 3:
                signImg.setImageResource(R.drawable.ss3);
                break;
            case 4:
                signImg.setImageResource(R.drawable.ss4);
                break;
            case 5:
                signImg.setImageResource(R.drawable.ss5);
                break;
            case 6:
                signImg.setImageResource(R.drawable.ss6);
                break;
            case 7:
                signImg.setImageResource(R.drawable.ss7);
                break;
        }
    }

    /**
     * 获取每日格言
     */
    private void getMotto(){
        // The motto object inside result is passed to GsonUtils as a string to map it onto
        // MottoMode; the author line gets a leading dash.
        OkGo.post("http://app.example/findMotto" + Utils.appendURL(this)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);

            }
            private void jsonData(String s) {
                if(StatusUtils.getStatus(s) == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONObject motto = result.getJSONObject("motto");
                        MottoMode mottoMode = GsonUtils.parseJsonWithGson(motto.toString(),MottoMode.class);
                        mottoAuthor.setText("——"+mottoMode.getAnthor());
                        mottoContent.setText(mottoMode.getContent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });

    }
    /**
     * 获取我的积分
     */
    private void getMyPoints() {
        // NO_CACHE fetches a fresh value on each call, which matters because signS calls this
        // again right after a successful sign to pick up the added credit.
        OkGo.post("http://app.example/user/userPurse" + Utils.appendURL(this))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    private void jsonData(String s) {
                        if(StatusUtils.getStatus(s) == 1){
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject result = jsonObject.getJSONObject("result");
                                int userPoints = result.getInt("userPoints");
                                point.setText(userPoints+"积分");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if(StatusUtils.getCode(s) == 300){
                            startAcAndEnd(LoginActivity.class);
                        }
                    }
                });
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            // Back returns RESULT_OK with an empty intent, the same result as the hardware back
            // key in onKeyDown.
            case R.id.back:
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.signBtn:
                // The streak image advances before the server answers and wraps after 7: signCount
                // 3 shows ss4, and signCount 7 shows ss1. signCount itself is not changed, so
                // resetSignBtn can restore the old image.
                if (signCount < 7){
                showSign(signCount + 1);}
                else showSign(1);
                signBtn.setImageResource(R.drawable.ydaka);
                signJf.setVisibility(View.INVISIBLE);
                // The button is disabled before the request so a second tap cannot post another
                // sign while the first is pending.
                signBtn.setEnabled(false);
                signS();
                break;
        }
    }

    private void signS(){
        OkGo.post("http://app.example//user/addSign" + Utils.appendURL(this)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // On status 1 the dialog shows signCredit, and points are reloaded even if parsing
                // the credit fails, because getMyPoints sits outside the try. Any other status
                // re-reads count and status, replacing the view set early in widgetClick with the
                // server's.
                if(StatusUtils.getStatus(s) == 1 ){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        int signCredit = result.getInt("signCredit");
                        showMyDialog(signCredit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getMyPoints();
                } else {
                    getSignCount();
                    getSignStatus();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure restores the state from before the tap so the user can try
                // again.
                resetSignBtn();
            }
        });
    }

    /**
     * Undoes the early update from widgetClick, using the unchanged signCount and re-enabling the
     * button.
     */
    private void resetSignBtn(){
        showSign(signCount);
        signBtn.setImageResource(R.drawable.daka);
        signJf.setVisibility(View.VISIBLE);
        signBtn.setEnabled(true);
    }

    /**
     * Held in a field so the click listener built inside showMyDialog can dismiss a dialog that is
     * only created after the listener.
     */
    private AlertDialog dialog;

    /**
     * Builds the reward dialog from sign_dailog and writes the credit i as text; tapping the ySign
     * area closes it.
     */
    private void showMyDialog(int i){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.sign_dailog, null);
        TextView signCredit = (TextView) view.findViewById(R.id.signCredit);
        String dd=""+i;
        signCredit.setText(dd);
        builder.setView(view);
        LinearLayout ySign = (LinearLayout)view.findViewById(R.id.ySign);
        ySign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog=builder.create();
        // The reply may arrive after the activity has begun finishing, so the dialog is shown only
        // while it is not.
        if (!SignActivity.this.isFinishing())
        dialog.show();
    }

        //物理按键事件监听
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returning true consumes the back key, so default handling does not run after finish
            // has been called with RESULT_OK.
            if(KeyEvent.KEYCODE_BACK== keyCode){
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

}
