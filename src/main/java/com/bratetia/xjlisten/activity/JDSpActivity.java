/*
 * Shows the detail screen for one product resource: a video player, a reading page and an ideas
 * page, topic tags, and actions to favorite, share or make a poster. onCreate picks one of two
 * POST endpoints by the intent's "tag" extra, and both hand the response to jsonData. jsonData
 * parses the resource, product, tags, ideas JSON and links, then passes them to showUi, which
 * fills every view and only then sets isChange so the tab buttons start working. The "more" button
 * opens a bottom popup whose items come back through onClick, and dismissing it restores the
 * window dimming. Idea counts update from EventBus string events, and every OkGo request is tagged
 * with the activity so onDestroy can cancel them together.
 */
package com.bratetia.xjlisten.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.DwmmAPter;
import com.bratetia.xjlisten.fragment.JDFragment;
import com.bratetia.xjlisten.fragment.JdIdeaFragment;
import com.bratetia.xjlisten.mode.JdProuct;
import com.bratetia.xjlisten.mode.JdResource;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.mode.ProductTagMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayRecordDBDao;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.AutofitViewPager;
import com.bratetia.xjlisten.ycvideo.VideoControll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.OnMemberClickListener;
import org.yczbj.ycvideoplayerlib.VideoPlayer;
import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

/**
 * Acts as the shared click listener for the header buttons and the popup rows, and as the dismiss
 * listener that undims the window after the popup closes.
 */
public class JDSpActivity extends AppCompatActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
    private ImageView back;
    private LinearLayout btn1;
    private LinearLayout btn2;
    private ImageView img1;
    private ImageView img2;
    private TextView tx1;
    private TextView tx2;
    private AutofitViewPager pager;
    private FlexboxLayout flex;
    private LinearLayout hasTag;
    private AVLoadingIndicatorView avi;
    private ImageView jdfx;
    private ImageView jdSc;
    private LinearLayout sendThink;
    private LinearLayout isDt;
    private ImageView leftLine;
    private ImageView rightLine;
    private TextView spTitle;
    private NestedScrollView scroll;
    VideoPlayer videoPlayer;
    private ImageView audio_more;
    /**
     * Stays false until showUi has built the pager, so changePager ignores tab taps while the data
     * is still loading.
     */
    boolean isChange = false;
    /**
     * The four share fields start empty. jsonData sets shareUrl and showUi sets the rest, so the
     * emptiness checks in onClick and shareUrl block sharing until a response has been parsed.
     */
    private String shareImg = "";
    private String shareUrl = "";
    private String shareIntro = "";
    private String shareTitle = "";

    PlayerService playerService;
    private boolean isPause;
    private boolean isPlay;
    private PopupWindow popup;
    LinearLayout wx1;
    LinearLayout wx2;
    LinearLayout qq1;
    LinearLayout wb1;
    LinearLayout scClick;
    ImageView scImg;
    JdProuct jdPro;
    JdResource jdRes;
    LinearLayout toPoster;
    /**
     * Stays -1 until showUi copies the loaded resource id. The idea-posting screen receives this
     * value as its "id" extra.
     */
    private int productResourceId = -1;
    /**
     * Shows the loading indicator when a share starts and hides it on every outcome: result, error
     * or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            avi.show();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            avi.hide();
        }
    };

    private JdResource res;
    /**
     * Holds the pager pages in position order: 0 is the reading fragment and 1 is the ideas
     * fragment. These positions match the ids changePager takes.
     */
    ArrayList<Fragment> flist = new ArrayList<>();

    @Override
    public void onClick(View view) {
        // The popup rows (wx1, wx2, qq1, wb1, scClick, toPoster) exist only inside the popup, so
        // popup is non-null whenever they are clicked. Each closes it before acting.
        switch (view.getId()) {
            case R.id.audio_more:
                // jdRes is null until a response has been parsed, so the popup cannot open before
                // its favorite state is known.
                if (jdRes == null) {
                    return;
                }
                showMorePop();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.btn1:
                changePager(0);
                break;
            case R.id.btn2:
                changePager(1);
                break;
            case R.id.sendThink:
                startActivity(new Intent(this, ThinkSendActivity.class).putExtra("id", productResourceId));
                break;
            case R.id.jdfx:

                if (shareTitle.equals("") || shareUrl.equals("")) {
                    return;
                }
                toShare();
                break;
            case R.id.wx1:
                popup.dismiss();
                shareUrl(1);
                break;
            case R.id.wx2:
                popup.dismiss();
                shareUrl(2);
                break;
            case R.id.qq1:
                popup.dismiss();
                shareUrl(3);
                break;
            case R.id.wb1:
                popup.dismiss();
                shareUrl(4);
                break;
            case R.id.scClick:
                popup.dismiss();
                // Works like the jdSc listener set in showUi, but checks login first. The icon and
                // jdPro's flag flip right away, before the server request, and the request's reply
                // is not read.
                if ((Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
                    if (jdPro.getIsColl() == 1) {
                        jdSc.setImageResource(R.drawable.scimg);
                        jdPro.setIsColl(0);
                        delCollProuct(jdRes);
                        Toast.makeText(JDSpActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        jdSc.setImageResource(R.drawable.scimg_p);
                        jdPro.setIsColl(1);
                        collProuct(jdRes);
                        showScDialog();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.toPoster:
                getPosterUrl();
                break;
            default:
                break;
        }
    }

    /**
     * Disables the poster row so repeated taps do not send duplicate requests. Without login it
     * opens the login screen and sends nothing.
     */
    private void getPosterUrl() {
        toPoster.setClickable(false);
        popup.dismiss();
        if (!(Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {

            OkGo.<String>post("http://app.service.example/product/QRcode" + Utils.appendURL(this))
                    .tag(this)
                    .params("productId", jdRes.getProductId())
                    .params("resourceId", jdRes.getResourceId())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // Only a status of 1 leads to parsing. With any other status the row
                            // stays disabled, but the next popup inflates a fresh row.
                            if (StatusUtils.getStatus(s) == 1) {
                                jsonData(s);
                            }
                        }

                        private void jsonData(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // The poster image address sits at result.productQRcode and goes
                                // to PosterActivity as the "img" extra.
                                String urlImg = jsonObject.getJSONObject("result").getString("productQRcode");

                                Intent intent = new Intent(JDSpActivity.this, PosterActivity.class);
                                intent.putExtra("img", urlImg);
                                startActivity(intent);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This comes after the catch, so the row is enabled again even when
                            // parsing throws.
                            toPoster.setClickable(true);
                        }
                    });
        }
    }

    /**
     * Builds a new PopupWindow each time it opens, and the early return stops a second one
     * stacking on a visible one.
     */
    private void showMorePop() {
        if (popup != null && popup.isShowing()) {
            return;
        }
        View popupView = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving the popup a background drawable, together with focusable and outside-touchable,
        // lets a tap outside or the back key dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupWindow);
        popup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popup.setOnDismissListener(this);
        setOnPopupViewClick(popupView);
        // Dims the activity window to half opacity while the popup is shown. onDismiss sets it
        // back to 1.
        setBackgroundAlpha(0.5f);
    }

    /**
     * Binds the freshly inflated popup rows to the fields. The favorite icon shows jdPro's
     * collection flag as it was when the popup opened.
     */
    private void setOnPopupViewClick(View view) {
        wx1 = (LinearLayout) view.findViewById(R.id.wx1);
        wx2 = (LinearLayout) view.findViewById(R.id.wx2);
        qq1 = (LinearLayout) view.findViewById(R.id.qq1);
        wb1 = (LinearLayout) view.findViewById(R.id.wb1);
        scClick = (LinearLayout) view.findViewById(R.id.scClick);
        scImg = (ImageView) view.findViewById(R.id.scImg);
        toPoster = (LinearLayout) view.findViewById(R.id.toPoster);
        if (jdPro.getIsColl() == 1) {
            scImg.setImageResource(R.drawable.scmore_c);
        } else {
            scImg.setImageResource(R.drawable.scmore);
        }
        wx1.setOnClickListener(this);
        wx2.setOnClickListener(this);
        qq1.setOnClickListener(this);
        wb1.setOnClickListener(this);
        scClick.setOnClickListener(this);
        toPoster.setOnClickListener(this);

    }

    /**
     * Changes the alpha of the whole activity window. 1 is fully opaque and 0.5 is the dimmed
     * state used behind the popup.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Platform codes: 1 is WeChat moments, 2 is a WeChat chat, 3 is QQ, and any other value, 4
     * here, goes to Sina Weibo.
     */
    private void shareUrl(int i) {
        if (jdRes == null) {
            return;
        }
        if (shareTitle.equals("") || shareUrl.equals("")) {
            return;
        }
        // Unlike toShare, which returns silently, a logged-out user here is sent to login and this
        // activity finishes.
        if (!(Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        String token = (String) SPUtils.get(MyApplication.getContext(), "sessionToken", "");
        // The shared link is shareUrl followed by "&token=" and the stored session token. With no
        // stored token the link simply ends in "&token=".
        UMWeb web = new UMWeb(shareUrl + "&token=" + token);
        web.setTitle(shareTitle);
        web.setDescription(shareIntro);
        web.setThumb(new UMImage(JDSpActivity.this, shareImg));

        if (i == 1) {
            new ShareAction(JDSpActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        } else if (i == 2) {
            new ShareAction(JDSpActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        } else if (i == 3) {
            new ShareAction(JDSpActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(web)
                    .setCallback(umShareListener).share();
        } else {
            new ShareAction(JDSpActivity.this).setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        }


    }

    /**
     * Opens the share board with the same four platforms instead of sharing straight to one. It
     * returns without any message when the user is not logged in.
     */
    private void toShare() {
        if (!(Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            return;
        }
        String token = (String) SPUtils.get(MyApplication.getContext(), "sessionToken", "");
        UMWeb web = new UMWeb(shareUrl + "&token=" + token);
        web.setTitle(shareTitle);
        web.setDescription(shareIntro);
        web.setThumb(new UMImage(JDSpActivity.this, shareImg));
        new ShareAction(JDSpActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs this activity result forwarded so it can deliver the platform app's
        // outcome to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page 0 highlights the reading tab and any other id highlights the ideas tab. Both the tab
     * buttons and onPageSelected call this, and setting the page already shown does not fire
     * onPageSelected again, so the two paths do not loop.
     */
    private void changePager(int pagerId) {
        if (!isChange) {
            return;
        }
        if (pagerId == 0) {
            img1.setImageResource(R.drawable.readd);
            tx1.setTextColor(getResources().getColor(R.color.mainColor));
            img2.setImageResource(R.drawable.xiangfa2);
            tx2.setTextColor(getResources().getColor(R.color.txt_black));
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.GONE);
            pager.setCurrentItem(0);
        } else {
            img1.setImageResource(R.drawable.readd2);
            tx1.setTextColor(getResources().getColor(R.color.txt_black));
            img2.setImageResource(R.drawable.xiangfa);
            tx2.setTextColor(getResources().getColor(R.color.mainColor));
            leftLine.setVisibility(View.GONE);
            rightLine.setVisibility(View.VISIBLE);
            pager.setCurrentItem(1);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView, because initView looks up views in this layout.
        this.setContentView(R.layout.activity_jdsp);
        initView();
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true)
                .init();
        // Registers onMainEvent for EventBus. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Stops the background audio service so its audio does not play at the same time as this
        // screen's video.
        stopService(new Intent(MyApplication.getContext(), PlayerService.class));
        PlayerService playerService = new PlayerService();
        if (playerService.getIsPlaying()) {
            playerService.stop();

        }
        int resourceId = getIntent().getIntExtra("id", -1);

        // The warning does not stop the request below, which is still sent without a connection.
        if (!NetUtils.isNetworkConnected(JDSpActivity.this)) {
            Toast.makeText(this, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
        }

        // A true "tag" extra loads by resource id through getDjData. Otherwise the same id is sent
        // as a productId through getData.
        if (getIntent().getBooleanExtra("tag", false)) {
            getDjData(resourceId);
        } else {
            getData(resourceId);
        }
    }


    /**
     * Binds only views from the activity layout. The popup rows are bound in setOnPopupViewClick,
     * and the favorite and answer listeners are added in showUi once data exists.
     */
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        btn1 = (LinearLayout) findViewById(R.id.btn1);
        btn2 = (LinearLayout) findViewById(R.id.btn2);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        tx1 = (TextView) findViewById(R.id.tx1);
        tx2 = (TextView) findViewById(R.id.tx2);
        pager = (AutofitViewPager) findViewById(R.id.pager);
        flex = (FlexboxLayout) findViewById(R.id.flexTag);
        hasTag = (LinearLayout) findViewById(R.id.hasTag);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        jdfx = (ImageView) findViewById(R.id.jdfx);
        jdSc = (ImageView) findViewById(R.id.jdSc);
        sendThink = (LinearLayout) findViewById(R.id.sendThink);
        isDt = (LinearLayout) findViewById(R.id.isDt);
        spTitle = (TextView) findViewById(R.id.spTitle);
        scroll = (NestedScrollView) findViewById(R.id.scroll);
        leftLine = (ImageView) findViewById(R.id.lineleft);
        rightLine = (ImageView) findViewById(R.id.lineright);
        videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        audio_more = (ImageView) findViewById(R.id.audio_more);
        audio_more.setOnClickListener(this);
        back.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        jdfx.setOnClickListener(this);
        sendThink.setOnClickListener(this);
    }


    /**
     * Sends the id as "id" to the resource-details endpoint. The reply goes to the same jsonData
     * parser getData uses.
     */
    private void getDjData(int id) {
        OkGo.<String>post("http://app.service.example/product/getResourceDetailsById" + Utils.appendURL(this))
                .tag(this)
                .params("id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }
                });
    }

    /**
     * Sends the intent id under "productId" to the weekly-reading endpoint, then parses the reply
     * with jsonData.
     */
    private void getData(int resourceId) {

        OkGo.<String>post("http://app.service.example/product/getWeekReadBookInfo" + Utils.appendURL(this))
                .tag(this)
                .params("productId", resourceId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }
                });

    }

    private void jsonData(String s) {
        // Any key missing under "result" throws JSONException, which is only printed. In that case
        // showUi never runs, the indicator stays visible and the tabs stay disabled.
        if (StatusUtils.getStatus(s) == 1) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Assigns the fields jdRes and jdPro, which the popup, favorite, share and poster
                // paths read later.
                jdRes = GsonUtils.parseJsonWithGson(jsonObject.getJSONObject("result").getJSONObject("productResource").toString(), JdResource.class);
                jdPro = GsonUtils.parseJsonWithGson(jsonObject.getJSONObject("result").getJSONObject("product").toString(), JdProuct.class);
                JSONArray addressArray = jsonObject.getJSONObject("result").getJSONArray("tags");
                Type type = new TypeToken<ArrayList<ProductTagMode>>() {
                }.getType();
                ArrayList<ProductTagMode> tagList = new Gson().fromJson(addressArray.toString(), type);
                shareUrl = jsonObject.getJSONObject("result").getString("shareUrl") + "";
                // The ideas array stays a raw JSON string, and the ideas fragment receives it as
                // is.
                String thinks = jsonObject.getJSONObject("result").getJSONArray("thinks").toString();
                String answerAwardUrl = jsonObject.getJSONObject("result").getString("answerAwardUrl");
                showUi(jdRes, jdPro, tagList, thinks, answerAwardUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The jdRes and jdPro parameters carry the same objects jsonData just stored in the fields of
     * the same names.
     */
    private void showUi(JdResource jdRes, final JdProuct jdPro, ArrayList<ProductTagMode> plist, String thinkList, final String answerAwardUrl) {
        avi.hide();
        productResourceId = jdRes.getResourceId();
        shareTitle = jdPro.getProductTitle();
        shareImg = jdPro.getMainPhoto();
        shareIntro = jdPro.getProductInstr();
        spTitle.setText(jdRes.getTitle());
        tx2.setText(jdRes.getThinkNum() + "个想法");
        // Seeds the counter that onMainEvent later increments. For example, 5 ideas loaded plus
        // one refresh event shows 6.
        xfCount = jdRes.getThinkNum();
        res = new JdResource();
        res.setAudioUrl(jdRes.getAudioUrl());

        JDFragment jdf = new JDFragment();
        jdf = jdf.newInstance(jdRes.getContent(), jdRes.getPreparation(), jdRes.getAnchor(), jdRes.getAnchorIntro(),
                jdRes.getAuthor(), jdRes.getAuthorIntro(), jdRes.getEditor());

        JdIdeaFragment jdIf = new JdIdeaFragment();
        jdIf = jdIf.newInstance(thinkList, jdRes.getResourceId());

        flist.add(jdf);
        flist.add(jdIf);


        DwmmAPter apter = new DwmmAPter(getSupportFragmentManager(), flist);
        pager.setAdapter(apter);
        // Swiping pages also recolors the tabs through changePager, so swipes and tab taps stay in
        // sync.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changePager(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (jdPro.getIsColl() == 1) {
            jdSc.setImageResource(R.drawable.scimg_p);
        } else {
            jdSc.setImageResource(R.drawable.scimg);
        }

        // The answer entry appears only when the product flag is 1. Its click carries the answer
        // URL, the answer batch id and the product id into the web page activity.
        if (jdPro.getIsAward() == 1) {
            isDt.setVisibility(View.VISIBLE);
            isDt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent toDt = new Intent(JDSpActivity.this, DtH5Activity.class);
                    toDt.putExtra("url", answerAwardUrl);
                    toDt.putExtra("answerBatchId", jdPro.getAnswerBatchId());
                    toDt.putExtra("productId", jdRes.getProductId());
                    startActivity(toDt);

                }
            });
        } else {
            isDt.setVisibility(View.GONE);
        }

        jdSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jdPro.getIsColl() == 1) {
                    jdSc.setImageResource(R.drawable.scimg);
                    jdPro.setIsColl(0);
                    delCollProuct(jdRes);
                    Toast.makeText(JDSpActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                } else {
                    jdSc.setImageResource(R.drawable.scimg_p);
                    jdPro.setIsColl(1);
                    collProuct(jdRes);
                    showScDialog();
                }
            }
        });


        // Set after the pager adapter and listener are in place, so tab taps now reach
        // setCurrentItem.
        isChange = true;
        // An empty tag list hides the whole tag row instead of showing an empty flex box.
        if (plist.size() == 0) {
            hasTag.setVisibility(View.GONE);
        } else {
            hasTag.setVisibility(View.VISIBLE);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins and padding are raw pixel values, so tags look denser on high-density
            // screens.
            params.setMargins(15, 15, 15, 15);
            for (int i = 0; i < plist.size(); i++) {
                TextView addArea = (TextView) LayoutInflater.from(JDSpActivity.this).inflate(R.layout.tag_layout, null);
                addArea.setText(plist.get(i).getName());
                addArea.setPadding(30, 20, 30, 20);
                flex.addView(addArea, i, params);
                // Copies i into a final local so each click listener opens the tag at its own
                // index.
                final int finalI = i;
                addArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent toProduct = new Intent(JDSpActivity.this, TagListActivity.class);
                        toProduct.putExtra("title", plist.get(finalI).getName());
                        toProduct.putExtra("id", plist.get(finalI).getId());
                        startActivity(toProduct);
                    }
                });
            }
        }
        videoPlayer.setUp(jdRes.getVideoUrl(), null);
        // Passing false makes the video start from the beginning instead of a saved position.
        videoPlayer.continueFromLastPosition(false);
        VideoControll controllerVOD = new VideoControll(this);
        controllerVOD.setTitle(jdPro.getProductTitle());
        ArrayList<String> memberList = new ArrayList<>();
        memberList.add("试看结束，开通VIP观看全部内容");
        controllerVOD.setMemberContent(memberList);
        controllerVOD.setMemberType(true, true, 0, false);


        Glide.with(MyApplication.getContext()).load(jdPro.getMainPhoto())
                .into(controllerVOD.imageView());
        // Tapping the member prompt opens the VIP center with isVip 0 and shopId 1 if logged in,
        // or the login screen if not. Both paths finish this activity.
        controllerVOD.setOnMemberClickListener(new OnMemberClickListener() {
            @Override
            public void onClick(int pos) {
                if ((Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
                    //会员中心点击事件
                    Intent intent = new Intent(JDSpActivity.this, VipCenterActivity.class);
                    intent.putExtra("isVip", 0);
                    intent.putExtra("shopId", 1);
                    startActivity(intent);
                    finish();
                } else {
                    //登陆
                    Intent intent = new Intent(JDSpActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // The controller is attached only after its title, member text, cover image and click
        // listener are configured.
        videoPlayer.setController(controllerVOD);

    }


    /**
     * Saves a local play-history row for a logged-in user once a resource has loaded. The row
     * holds the product and resource ids and names, type 4, the cover photo, a month-day date
     * string and a progress percentage.
     */
    private void savePlayRecord(int allDuration, int currentDuration) {

        if (!((Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false))) {
            return;
        }
        if (jdRes == null) {
            return;
        }
        String user = (String) SPUtils.get(MyApplication.getContext(), "sessionToken", "1");
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);

        PlayRecordMode prm = new PlayRecordMode();
        prm.setUserId(user);
        prm.setShopId(shopId);
        prm.setProductId(jdRes.getProductId());
        prm.setProductName(jdPro.getProductTitle());
        prm.setResourceId(jdRes.getResourceId());
        prm.setResourceName(jdRes.getTitle());
        prm.setType(4);
        prm.setMainPhoto(jdPro.getMainPhoto());
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Date date = new Date(System.currentTimeMillis());
        prm.setPlayDate(sdf.format(date));
        // The cast to double avoids integer division. For example, 30 of 120 gives 0.25 times 100,
        // stored as "25%". An allDuration of 0 gives Infinity, or NaN when currentDuration is also
        // 0, which the int cast turns into Integer.MAX_VALUE or 0.
        int a = (int) ((double) currentDuration / allDuration * 100);
        prm.setDuration(a + "%");

        // Opens the database, inserts the row, then closes it, so no connection stays open between
        // saves.
        PlayRecordDBDao prdao = new PlayRecordDBDao(MyApplication.getContext());
        prdao.openDataBase();
        prdao.insertBySql(prm);
        prdao.closeDataBase();
    }


    /**
     * Adds the product and resource to the user's collection as type 4 with isCombines 1. The
     * reply is ignored, so a failed request leaves the local favorite flag flipped.
     */
    private void collProuct(JdResource jdRes) {
        OkGo.<String>post("http://app.service.example/user/addCollectionItem" + Utils.appendURL(this))
                .tag(this)
                .params("type", 4)
                .params("resId", jdRes.getProductId())
                .params("resourceId", jdRes.getResourceId())
                .params("isCombines", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });
    }

    /**
     * Removes the collection item using the same parameters addCollectionItem receives, and also
     * ignores the reply.
     */
    private void delCollProuct(JdResource jdRes) {
        OkGo.<String>post("http://app.service.example/user/deleteCollectionItem2" + Utils.appendURL(this))
                .tag(this)
                .params("type", 4)
                .params("resId", jdRes.getProductId())
                .params("resourceId", jdRes.getResourceId())
                .params("isCombines", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });
    }

    /**
     * A new dialog is created on each favorite, and the timer dismisses whichever one this field
     * points to at that moment.
     */
    Dialog scDialog;

    /**
     * Shows the centered favorite confirmation, then starts the shared timer to close it.
     */
    private void showScDialog() {
        scDialog = new Dialog(this, R.style.CustomDialog);
        scDialog.setContentView(R.layout.dialog_sc);
        Window window = scDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        scDialog.show();
        timer.start();
    }

    boolean canSee = true;
    /**
     * Runs for 1000 ms in 10 ms ticks. The ticks do nothing, so the dialog stays up for about one
     * second.
     */
    CountDownTimer timer = new CountDownTimer(1000, 10) {
        @Override
        public void onTick(long l) {


        }

        @Override
        public void onFinish() {
            scDialog.dismiss();

        }
    };


    int page = 2;

    private int xfCount = 0;

    /**
     * EventBus delivers string events here, by default on the posting thread. Only the exact
     * refresh string increments the counter and the ideas tab label.
     */
    @Subscribe
    public void onMainEvent(String stadus) {
        if (stadus.equals("刷新数据")) {
            xfCount++;
            tx2.setText(xfCount + "个想法");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases the shared video player when the screen is no longer visible.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        // Cancels every OkGo request tagged with this activity, so no callback touches views after
        // destruction.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Lets the video manager handle back first, for example to leave fullscreen. The activity
        // only closes if the manager does not consume it.
        if (VideoPlayerManager.instance().onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a share app can leave visible the indicator that umShareListener showed
        // on start, so it is hidden here.
        avi.hide();
    }
}
