/*
 * Shows a user-center screen with score totals, avatar and name, and a grid of rows that open
 * other activities. When the page becomes visible while logged in, or when an EventBus
 * UserReadCard event arrives, it POSTs for statistics. A successful reply flows through jsonData
 * into showUi, which fills the score views, while onResume resets them to placeholders whenever no
 * one is logged in. The inflated view is cached across view recreation, EventBus registration
 * lasts from onCreateView to onDestroy, and pending requests are cancelled by tag in onDestroy.
 */
package com.bratetia.xjlisten.fragment.sfragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.BaseLazyFragment;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.BrowsingHistoryActivity;
import com.bratetia.xjlisten.activity.CollectionActivity;
import com.bratetia.xjlisten.activity.DownLoadActivity;
import com.bratetia.xjlisten.activity.ExQrCodeActivity;
import com.bratetia.xjlisten.activity.FeedBackActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MyExperienceActivity;
import com.bratetia.xjlisten.activity.PersonDataActivity;
import com.bratetia.xjlisten.activity.SettingActivity;
import com.bratetia.xjlisten.mode.ScrollEvent;
import com.bratetia.xjlisten.mode.UserReadCard;
import com.bratetia.xjlisten.mode.UserStats;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class FourthFragment extends BaseLazyFragment implements View.OnClickListener {

    LinearLayout mine_setting,browsing_history,mine_sc,mine_down,mine_feedup,mine_user,mine_ex;
    ImageView mine_code;
    TextView expandHintContent,totalScore,todayScore,totalDays,
            userData;
    CircleImageView userImg;
    TextView userName;

    /**
     * Inflated once and returned on every later onCreateView, so initUi binds listeners only once;
     * onDestroyView detaches it from its old parent so it can be re-attached.
     */
    private View cacheView;
    private NestedScrollView nestScroll;
    /**
     * Loaded from UmenUtil in each onResume, defaulting to false; while false, scrolling posts no
     * ScrollEvent.
     */
    boolean floatSwitch = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(cacheView==null){
            cacheView=inflater.inflate(R.layout.fragment_fourth,null);
            initUi(cacheView);
        }
        // onCreateView can run several times for one fragment instance because the view is cached,
        // and EventBus rejects a second registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return cacheView;
    }

    /**
     * Any posted UserReadCard triggers a fresh fetch; the event's contents are not read.
     */
    @Subscribe
    public void refreshData(UserReadCard userReadCard){
        init();
    }

    /**
     * The layout is inflated directly in onCreateView rather than through this id.
     */
    @Override
    protected int setLayoutId() {
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Re-fetches each time the page becomes visible, but only while logged in, so a logged-out
        // user sees the placeholders set in onResume.
        if(SimpleUtils.checkLogin()){//刷新fourth页面
            if(isVisibleToUser){

                init();
            }
        }
        // When the page becomes visible after the fragment is already resumed, onResume is called
        // by hand so the logged-out reset and page tracking run again.
        if(isVisibleToUser && isResumed()){
            onResume();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeActivity");
        floatSwitch = (boolean) UmenUtil.get(MyApplication.getContext(), "floatSwitch", false);
        // Each placeholder ends in its unit character, so spannableString shrinks it; for "0分",
        // "0" keeps the normal size and "分" is drawn at 12dp.
        if(!SimpleUtils.checkLogin()){
            showScTx("0分","0分","0天");
            Glide.with(MyApplication.getContext()).load(R.drawable.head_defeaut).into(userImg);
            userName.setText("请登录");
            userData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeActivity");
    }

    private void init(){
        // Defaults to shop id 1 when no shopId has been stored.
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
        // The request is tagged with this fragment so onDestroy can cancel it. Only replies that
        // pass StatusUtils are parsed; anything else leaves the views showing their previous
        // values.
        OkGo.post("https://app.service.example/user/userCenter"+ Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("shopId",shopId)
                .execute(new StringCallback(){

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if(StatusUtils.getIsStatus(s)){
                            jsonData(s);
                        }
                    }

                });
    }

    /**
     * These start at 1, 0 and false and are overwritten from each parsed reply.
     */
    int needBandReadCard = 1;
    int isBandReadCard = 0;
    boolean isShowMyShop = false;
    private void jsonData(String s) {
        try {
            // A missing key throws JSONException, which is printed and skips showUi entirely.
            // Fields assigned before the missing key keep their new values; for example, if
            // isShowMyShop is absent, needBandReadCard and isBandReadCard are already updated but
            // nothing is redrawn.
            JSONObject all = new JSONObject(s);
            JSONObject result = all.getJSONObject("result");
            UserStats stats = JSON.parseObject(result.getJSONObject("stats").toString(), UserStats.class);
            boolean hasNoRead = result.getBoolean("hasNoRead");
            double taskProgress = result.getDouble("taskProgress");
            needBandReadCard = result.getInt("needBandReadCard");
            isBandReadCard = result.getInt("isBandReadCard");
            isShowMyShop = result.getBoolean("isShowMyShop");
            showUi(stats,"",hasNoRead,taskProgress,isShowMyShop);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showUi(UserStats stats, String s, boolean hasNoRead, double taskProgress, boolean isShowMyShop) {
        // The three score strings come from the reply, but the avatar URL and the name are read
        // from SharedPreferences, each defaulting to "s" when unset.
        showScTx(stats.getAmount(),stats.getToday(),stats.getTotal());
        String headPicture = (String) SPUtils.get(MyApplication.getContext(), "headPicture", "s");
        // If the avatar URL fails to load, Glide shows the default head drawable instead.
        Glide.with(MyApplication.getContext()).load(headPicture).
                error(R.drawable.head_defeaut).into(userImg);

        String userName1 = (String) SPUtils.get(MyApplication.getContext(), "userName", "s");
        userName.setText(userName1);
        userData.setVisibility(View.VISIBLE);
    }

    /**
     * The first argument, the overall amount, goes to totalScore, not todayScore; for example,
     * showScTx("0分","0分","0天") sets today, total and days.
     */
    private void showScTx(String s, String today, String total) {
        todayScore.setText(spannableString(today));
        totalScore.setText(spannableString(s));
        totalDays.setText(spannableString(total));
    }

    // Shows the last character (the unit) in a smaller text size
    private SpannableString spannableString(String s) {
        // s2 is everything except the last character, and s1 rebuilds the full string. For "120分",
        // s2 is "120", so the span covers index 3 to 4, the single unit character. An empty string
        // makes substring(0, -1) throw, so every caller must pass at least one character.
        String s2 = s.substring(0, s.length() - 1) ;
        String s1 = s2+s.substring(s.length() - 1, s.length());
        SpannableString span = new SpannableString(s1);
        // The true flag makes 12 a dp value rather than pixels.
        AbsoluteSizeSpan span_one = new AbsoluteSizeSpan(12,true);
        span.setSpan(span_one,s2.length(),s1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // A transparent status bar with dark icons is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT  ) {
            mImmersionBar.transparentStatusBar().statusBarDarkFont(true).init();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the cached view from its current parent lets the next onCreateView return it to
        // a new container without Android rejecting a view that already has a parent.
        if(cacheView!=null){
            ((ViewGroup)cacheView.getParent()).removeView(cacheView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels any in-flight userCenter request so its callback cannot reach views after the
        // fragment is gone.
        OkGo.getInstance().cancelTag(this);
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initUi(View cacheView) {
        mine_setting = (LinearLayout) cacheView.findViewById(R.id.mine_setting);
        mine_setting.setOnClickListener(this);
        browsing_history = (LinearLayout) cacheView.findViewById(R.id.browsing_history);
        browsing_history.setOnClickListener(this);
        mine_sc = (LinearLayout) cacheView.findViewById(R.id.mine_sc);
        mine_sc.setOnClickListener(this);
        mine_down = (LinearLayout) cacheView.findViewById(R.id.mine_down);
        mine_down.setOnClickListener(this);
        mine_feedup = (LinearLayout) cacheView.findViewById(R.id.mine_feedup);
        mine_feedup.setOnClickListener(this);
        mine_code = (ImageView) cacheView.findViewById(R.id.mine_code);
        mine_code.setOnClickListener(this);
        mine_user = (LinearLayout) cacheView.findViewById(R.id.mine_user);
        mine_user.setOnClickListener(this);
        mine_ex = (LinearLayout) cacheView.findViewById(R.id.mine_ex);
        mine_ex.setOnClickListener(this);

        todayScore = (TextView) cacheView.findViewById(R.id.jr);
        totalScore = (TextView) cacheView.findViewById(R.id.lj);
        totalDays = (TextView) cacheView.findViewById(R.id.lx);
        expandHintContent = (TextView) cacheView.findViewById(R.id.expandHintContent);
        userImg = (CircleImageView) cacheView.findViewById(R.id.userImg);
        userImg.setOnClickListener(this);
        userName = (TextView) cacheView.findViewById(R.id.userName);
        userData = (TextView) cacheView.findViewById(R.id.userData);
        nestScroll = (NestedScrollView) cacheView.findViewById(R.id.nestScroll);
        nestScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Events fire only once the content is scrolled past 300 pixels. Moving up posts
                // ScrollEvent(1), and any other movement posts 2; for example, going from 450 to
                // 400 posts 1.
                if (scrollY>300) {
                    if(floatSwitch) {
                        if (oldScrollY > scrollY) {
                            ScrollEvent scrollEvent = new ScrollEvent(1);
                            EventBus.getDefault().post(scrollEvent);
                        } else {
                            ScrollEvent scrollEvent = new ScrollEvent(2);
                            EventBus.getDefault().post(scrollEvent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Settings opens before the network and login checks, so it works offline and logged out.
        if (v.getId() == R.id.mine_setting) {
            startToAc(SettingActivity.class);
            return;
        }

        // Every other tap needs a network connection except the download row, which can be reached
        // offline; after that, a logged-out user is sent to LoginActivity instead.
        if (!NetUtils.isNetworkConnected(getContext())&&v.getId() != R.id.mine_down) {
            SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
            return;
        }
        if(!SimpleUtils.checkLogin()){
            startToAc(LoginActivity.class);
            return;
        }
        switch (v.getId()){
            case R.id.browsing_history:
                startToAc(BrowsingHistoryActivity.class);
                break;
            case R.id.mine_sc:
                startToAc(CollectionActivity.class);
                break;
            case R.id.mine_down:
                startToAc(DownLoadActivity.class);
                break;
            case R.id.mine_feedup:
                startToAc(FeedBackActivity.class);
                break;
            case R.id.mine_code:
                startToAc(ExQrCodeActivity.class);
                break;
            case R.id.mine_user:
                if (!NetUtils.isNetworkConnected(MyApplication.getContext())) {
                    SimpleUtils.showToast(MyApplication.getContext(), "无网络连接，请检查网络");
                    return;
                }
                startToAc(PersonDataActivity.class);
                break;
            // Tapping the avatar opens the same profile activity as the user row.
            case R.id.userImg:
                startToAc(PersonDataActivity.class);
                break;
            case R.id.mine_ex:
                startToAc(MyExperienceActivity.class);
                break;
        }
    }

    /**
     * The application context only names the target class; the launch goes through the fragment's
     * startActivity, so the host activity starts it.
     */
    private void startToAc(Class<?> className){
        startActivity(new Intent(MyApplication.getContext(), className));
    }
}
