/*
 * Shows the signed-in user's learning record and lets the user share it. doBusiness reads shopId
 * and headPicture from SPUtils, loads the avatar and posts to the experience endpoint. A
 * successful response is split into UserStats, UserInfo, MottoMode and UserExperience objects plus
 * a share URL, and showUi writes them into the text views. share builds a web link from that URL
 * and opens a share panel. A completed share is reported through NetUtils.shareE, and
 * onActivityResult forwards results to UMShareAPI.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.MottoMode;
import com.bratetia.xjlisten.mode.UserExperience;
import com.bratetia.xjlisten.mode.UserInfo;
import com.bratetia.xjlisten.mode.UserStats;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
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

public class MyExperienceActivity extends BaseActivity {
    private ImageView back;
    private TextView name;
    private TextView author;
    private TextView motto;
    private TextView today;
    private TextView ljxx;
    private TextView lxxx;
    private TextView percent;
    private ImageView eImg;
    private Button shareBtn;
    /**
     * showUi fills e1–e7 with counts that carry a unit suffix, et1–et6 and upDateTime with dates,
     * and ep1–ep6 with highest records.
     */
    private TextView e1;
    private TextView e2;
    private TextView e3;
    private TextView e4;
    private TextView e5;
    private TextView e6;
    private TextView e7;
    private TextView et1;
    private TextView et2;
    private TextView et3;
    private TextView et4;
    private TextView et5;
    private TextView et6;
    private TextView ep1;
    private TextView ep2;
    private TextView ep3;
    private TextView ep4;
    private TextView ep5;
    private TextView ep6;
    private TextView upDateTime;
    private ImageView isV;
    private ImageView ylFx;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {

        return R.layout.my_experience_layout;
    }

    @Override
    public void initView(View view) {
        back = (ImageView) $(R.id.back);
        name = (TextView) $(R.id.eName);
        author = (TextView) $(R.id.eAuthor);
        motto = (TextView) $(R.id.eMotto);
        today = (TextView) $(R.id.eTody);
        ljxx = (TextView) $(R.id.eLjxx);
        lxxx = (TextView) $(R.id.eLxxx);
        percent = (TextView) $(R.id.percent);
        eImg = (ImageView) $(R.id.eImg);
        ylFx = (ImageView) $(R.id.ylFx);
        shareBtn = (Button) $(R.id.shareBtn);
        e1 = (TextView) $(R.id.ex1);
        e2 = (TextView) $(R.id.ex2);
        e3 = (TextView) $(R.id.ex3);
        e4 = (TextView) $(R.id.ex4);
        e5 = (TextView) $(R.id.ex5);
        e6 = (TextView) $(R.id.ex6);
        e7 = (TextView) $(R.id.ex7);
        et1 = (TextView) $(R.id.et1);
        et2 = (TextView) $(R.id.et2);
        et3 = (TextView) $(R.id.et3);
        et4 = (TextView) $(R.id.et4);
        et5 = (TextView) $(R.id.et5);
        et6 = (TextView) $(R.id.et6);
        ep1 = (TextView) $(R.id.ep1);
        ep2 = (TextView) $(R.id.ep2);
        ep3 = (TextView) $(R.id.ep3);
        ep4 = (TextView) $(R.id.ep4);
        ep5 = (TextView) $(R.id.ep5);
        ep6 = (TextView) $(R.id.ep6);
        upDateTime = (TextView) $(R.id.upDateTime);
        isV = (ImageView) $(R.id.isV);

    }

    @Override
    public void setListener() {
        // ylFx and shareBtn both open the same share panel.
        ylFx.setOnClickListener(this);
        back.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void doBusiness(Context mContext) {
        // With no network connection, the toast is shown but the request is still sent.
        ImmersionBar.with(this).transparentStatusBar().init();
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }

        // shopId falls back to -1 when nothing is stored; it is sent as the request's shopId.
        int shopId = (int) SPUtils.get(MyExperienceActivity.this, "shopId", -1);
        String headPicture = (String) SPUtils.get(MyExperienceActivity.this, "headPicture", "");

        // Glide shows the head_defeaut drawable if the stored picture fails to load.
        Glide.with(MyApplication.getContext())
                .load(headPicture).error(R.drawable.head_defeaut)
                .into(eImg);
        PostRequest post = OkGo.post("http://api.example/user/experience" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopId);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

            }

            // A status of 1 means success. Otherwise, a code of 300 clears the stored isLogin flag
            // and hands off to LoginActivity through startAcAndEnd. Any other result leaves the
            // views unfilled.
            private void jsonData(String s) {
                if (StatusUtils.getStatus(s) == 1) {
                    try {

                        // Every key read here must be present under result. If one is missing, the
                        // JSONException is only logged and nothing is shown.
                        JSONObject jb = new JSONObject(s);
                        UserStats userStats = GsonUtils.parseJsonWithGson(jb.getJSONObject("result").getJSONObject("stats").toString(), UserStats.class);
                        UserInfo userInfo = GsonUtils.parseJsonWithGson(jb.getJSONObject("result").getJSONObject("userBase").toString(), UserInfo.class);
                        MottoMode mottoMode = GsonUtils.parseJsonWithGson(jb.getJSONObject("result").getJSONObject("motto").toString(), MottoMode.class);
                        UserExperience userExperience = GsonUtils.parseJsonWithGson(jb.getJSONObject("result").getJSONObject("userExperience").toString(), UserExperience.class);
                        // Assigning the shareUrl field is what enables share(). Until a successful
                        // response arrives it stays null, and sharing does nothing.
                        shareUrl = jb.getJSONObject("result").getString("shareUrl");
                        int isVIP = jb.getJSONObject("result").getInt("isVIP");
                        showUi( userStats, userInfo, mottoMode, userExperience, shareUrl, isVIP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (StatusUtils.getCode(s) == 300) {
                    //重新登录
                    SPUtils.put(MyApplication.getContext(), "isLogin", false);
                    startAcAndEnd(LoginActivity.class);
                }


            }
        });
    }


    /**
     * Writes the parsed values into the views and appends a unit to each count; for example, a
     * duration of 12 is shown as 12 followed by the day unit.
     */
    private void showUi(UserStats userStats, UserInfo userInfo, MottoMode mottoMode, UserExperience userExperience, String shareUrl,int isVIP) {

        name.setText(userInfo.getUserNick());
        motto.setText("(" + mottoMode.getContent() + ")");
        author.setText(mottoMode.getAnthor());
        today.setText(userStats.getToday());
        ljxx.setText(userStats.getAmount());
        lxxx.setText(userStats.getTotal());
        percent.setText(userExperience.getExperience() + "%");
        e1.setText(userExperience.getDuration() + "天");
        e2.setText(userExperience.getVideoNumber() + "个");
        e3.setText(userExperience.getAudioNumber() + "个");
        e4.setText(userExperience.getArticleNumber() + "篇");
        e5.setText(userExperience.getCommentNumber() + "次");
        e6.setText(userExperience.getShareNumber() + "次");
        e7.setText(userExperience.getSupportNumber() + "次");
        if (userExperience != null) {
            // A null date shows the 无 placeholder. Any other date must be at least ten characters
            // long, because substring(0, 10) keeps only its first ten.
            et1.setText("(" + (userExperience.getVideoDate() == null ? "无" : userExperience.getVideoDate().substring(0, 10)) + ")");
            et2.setText("(" + (userExperience.getAudioDate() == null ? "无" : userExperience.getAudioDate().substring(0, 10)) + ")");
            et3.setText("(" + (userExperience.getArticleDate() == null ? "无" : userExperience.getArticleDate().substring(0, 10)) + ")");
            et4.setText("(" + (userExperience.getCommentDate() == null ? "无" : userExperience.getCommentDate().substring(0, 10)) + ")");
            et5.setText("(" + (userExperience.getShareDate() == null ? "无" : userExperience.getShareDate().substring(0, 10)) + ")");
            et6.setText("(" + (userExperience.getSupportDate() == null ? "无" : userExperience.getSupportDate().substring(0, 10)) + ")");
            upDateTime.setText("(" + (userExperience.getUpdateTime() == null ? "无" : userExperience.getUpdateTime().substring(0, 10)) + ")");
        }
        // Appending an empty string turns each numeric record into text before setText.
        ep1.setText(userExperience.getVideoHighestRecord()+"");
        ep2.setText(userExperience.getAudioHighestRecord()+"");
        ep3.setText(userExperience.getArticleHighestRecord()+"");
        ep4.setText(userExperience.getCommentHighestRecord()+"");
        ep5.setText(userExperience.getShareHighestRecord()+"");
        ep6.setText(userExperience.getSupportHighestRecord()+"");
    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.shareBtn:
                share();
                break;
            case R.id.ylFx:
                share();
                break;

        }
    }

    String shareUrl;

    /**
     * Does nothing until a successful experience response has set shareUrl. The title uses the
     * stored userName, falling back to the default passed to SPUtils.get, and the thumbnail uses
     * the stored headPicture. The panel offers four platforms.
     */
    private void share() {
        if (shareUrl == null) {
            return;
        }
        UMWeb web = new UMWeb(shareUrl);
        String userName = (String) SPUtils.get(MyExperienceActivity.this, "userName", "动听新疆");
        String headPicture = (String) SPUtils.get(MyExperienceActivity.this, "headPicture", "");
        web.setTitle(userName + "的阅历");//标题
        web.setDescription("分享我的阅历,一起来看看吧！");//描述
        web.setThumb(new UMImage(MyExperienceActivity.this, headPicture));
        new ShareAction(MyExperienceActivity.this)
                .withMedia(web)
                .setDisplayList( SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Only a completed share is acted on: onResult reports the platform name and the number 5 to
     * NetUtils.shareE. Errors, cancellations and starts are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            NetUtils.shareE(MyExperienceActivity.this, share_media.toString(), 5);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 分享返回结果交给 UMShareAPI 处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
