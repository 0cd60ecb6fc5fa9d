/*
 * Shows the detail screen for one music collection. On start it reads "id" and "type" from the
 * Intent, posts the id to the detail endpoint, and parses the result into the chapter list, the
 * cover object mode and shareUrl. showUi then fills the header, chapter list, HTML description,
 * shelf state, like state and collection state. Tapping a chapter fetches its play list, stores it
 * through PlayUtils and opens the audio player. "Load more" asks for further pages of chapters and
 * appends them to the same list. A bottom popup offers four share targets and collection, and the
 * window is dimmed while it shows.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.activity.CommentActivity;
import com.bratetia.xjlisten.adapter.adapter_3.MusicAudioAdapter;
import com.bratetia.xjlisten.mode.CourseDetailListMode;
import com.bratetia.xjlisten.mode.MusicDetailCoverMode;
import com.bratetia.xjlisten.mode.MusicDetailListMode;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopupWindow.OnDismissListener so that closing the share popup, by any path, brings
 * the window alpha back to 1.
 */
public class MusicDetailActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    private TextView txXh;
    private TextView txPl;
    private TextView txSc;
    private ImageView back;
    private ImageView more;
    private ImageView img;
    private RelativeLayout imgGroup;
    private TextView title;
    private TextView tvMusicNum;
    private TextView tvPlayNum;
    private ListView lv;
    AVLoadingIndicatorView avi;
    private ImageView xhImg;
    X5WebView web;
    private TextView clickMore;
    private LinearLayout join;
    private LinearLayout ui;
    private TextView jionTx;
    private LinearLayout xhClick;
    private LinearLayout ypCom;
    private LinearLayout ypSc;
    private LinearLayout ypFx;
    private TextView ypXh;
    private PopupWindow popupWindow;
    LinearLayout wx1;
    LinearLayout wx2;
    LinearLayout qq1;
    LinearLayout wb1;
    LinearLayout scClick;
    LinearLayout toPoster;
    /**
     * Collection id from the Intent, or -1 when the extra is missing. It is sent as "id" to the
     * detail and more-chapter requests and as categoryId to the play request. It is also the
     * product id for shelf, like, collection and comment actions.
     */
    private int id;
    /**
     * Share target used by the bottom share button. It is read from the "type" extra and defaults
     * to 1, so a missing extra shares to WEIXIN_CIRCLE.
     */
    int type = 1;
    /**
     * Stays null until the detail response parses. shareUrl and showMorePop return early while it
     * is null.
     */
    MusicDetailCoverMode mode;
    /**
     * The adapter is built on this same list object, so the items getMore appends show up after
     * notifyDataSetChanged.
     */
    List<MusicDetailListMode> list;
    MusicAudioAdapter adapter;

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_music_detail;
    }

    /**
     * Runs for one second with an empty onTick. onFinish closes the collection dialog, so the
     * dialog from showScDialog goes away about a second after it opens. Each call to start begins
     * the countdown again.
     */
    CountDownTimer timer = new CountDownTimer(1000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            scDialog.dismiss();
        }
    };
    /**
     * Rebuilt on every showScDialog call, so this field always points to the most recent dialog.
     */
    Dialog scDialog;
    /**
     * Collection icon in the bottom bar, bound in initView. The popup's own collection icon is
     * looked up separately.
     */
    ImageView scImg;

    @Override
    public void widgetClick(View v) {
        // Both the bottom bar views registered in setListener and the popup items registered in
        // setOnPopupViewClick send their clicks here.
        switch (v.getId()) {
            case R.id.back:
                finish();

                break;
            case R.id.more:
                showMorePop();
                break;
            case R.id.join://加入书架
                // The shelf request is sent only once the detail has loaded. The button is
                // disabled and relabelled in either case. The 9 matches the productType sent with
                // comments and collection.
                if (mode != null) {
                    SimpleUtils.addShlef(mode.getSpecialName(), id, mode.getMainPhoto(), 0, 9);
                }
                join.setEnabled(false);
                join.setBackgroundResource(R.drawable.mian_gray_layout);
                jionTx.setText("已加入书架");
                break;
            case R.id.xhClick://点击喜欢
                toClickXh();
                break;
            case R.id.ypCom://点击评论
                // Passes the product id, product type 9, and the name, photo and visit count from
                // mode to the comment screen.
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("productId", id);
                intent.putExtra("productType", 9);

                intent.putExtra("name", mode.getSpecialName());
                intent.putExtra("photo", mode.getMainPhoto());
                intent.putExtra("num", mode.getVisitNum());
                startActivity(intent);
                break;
            case R.id.ypSc:
                doCollection();
                break;
            case R.id.ypFx://点击分享
                // The bottom share button uses the type from the Intent, while the popup items
                // below pass fixed codes 1 to 4.
                shareUrl(type);

                break;
            case R.id.clickMore:
                getMore();
                break;

            case R.id.wx1://朋友圈
                // Dismissing the popup first calls onDismiss, which restores the window alpha
                // before the share sheet starts.
                popupWindow.dismiss();
                shareUrl(1);
                break;
            case R.id.wx2://微信好友
                popupWindow.dismiss();
                shareUrl(2);
                break;
            case R.id.qq1:
                //qq
                popupWindow.dismiss();
                shareUrl(3);
                break;
            case R.id.wb1:
                //微博
                popupWindow.dismiss();
                shareUrl(4);
                break;
            case R.id.scClick:
                doCollection();
                break;


        }
    }

    /**
     * Toggles the like locally and updates the icon, count and colours at once, then reports the
     * change with 2 for unlike and 1 for like. The UI does not wait for the server. For example, a
     * liked item with supportNum 5 shows 4 and sets isSupport to 0.
     */
    private void toClickXh() {
        if (mode.getIsSupport() == 1) {
            xhImg.setImageResource(R.drawable.xf1);
            ypXh.setText((mode.getSupportNum() - 1) + "");
            mode.setSupportNum(mode.getSupportNum() - 1);
            mode.setIsSupport(0);
            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            ypXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            // The count shown is computed before mode is decremented, so the label and mode both
            // end at supportNum - 1.
            SimpleUtils.product_support(2, id);
        } else {
            xhImg.setImageResource(R.drawable.xf2);
            ypXh.setText((mode.getSupportNum() + 1) + "");
            mode.setSupportNum(mode.getSupportNum() + 1);
            mode.setIsSupport(1);
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            ypXh.setTextColor(getResources().getColor(R.color.mainColor));
            SimpleUtils.product_support(1, id);
        }
    }

    /**
     * Flips the collection flag in mode. Removing calls DeleteCollecction and shows a toast.
     * Adding calls CollectionProduct and shows the short confirmation dialog. The bottom bar icon
     * and colour follow the new state.
     */
    private void doCollection() {
        if (mode.getIsColl() == 1) {
            scImg.setImageResource(R.drawable.ypsc);
            txSc.setTextColor(getResources().getColor(R.color.txt_gray6));
            NetUtils.DeleteCollecction(this, 9, id);
            mode.setIsColl(0);
            showToast("取消收藏");
        } else {
            scImg.setImageResource(R.drawable.ypsc_on);
            txSc.setTextColor(getResources().getColor(R.color.mainColor));
            NetUtils.CollectionProduct(this, 9, id, 1, 0);
            mode.setIsColl(1);
            showScDialog();

        }
        // popupWindow keeps the last popup built even after it is dismissed. Its icon is updated
        // so it matches mode whether the toggle came from the bar or from the popup.
        if (popupWindow != null) {
            ImageView popScImg = (ImageView) popupWindow.getContentView().findViewById(R.id.scImg);
            popScImg.setImageResource(mode.getIsColl() == 1 ? R.drawable.ypsc_on : R.drawable.ypsc);
        }
    }


    /**
     * Builds a new dialog centred in the window. It is closed by the timer's onFinish, or by
     * onDestroy if the activity ends first.
     */
    private void showScDialog() {
        scDialog = new Dialog(this, R.style.CustomDialog);
        scDialog.setContentView(R.layout.dialog_sc);
        Window window = scDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        scDialog.show();
        timer.start();
    }

    /**
     * Builds a web share card from shareUrl, titled with the collection name and described with
     * specialMemo, the same HTML shown in the web view. The thumbnail is the main photo. Codes map
     * as 1 = WEIXIN_CIRCLE, 2 = WEIXIN and 3 = QQ; any other value goes to SINA.
     */
    private void shareUrl(int i) {
        if (mode == null) {
            return;
        }
        // This local UMWeb named web hides the X5WebView field of the same name inside this
        // method.
        UMWeb web = new UMWeb(shareUrl);

        web.setTitle(mode.getSpecialName());//标题
        web.setDescription(mode.getSpecialMemo());//描述
        web.setThumb(new UMImage(this, mode.getMainPhoto()));

        if (i == 1) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        } else if (i == 2) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        } else if (i == 3) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        } else {
            new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(web)
                    .setCallback(umShareListener).share();
        }
    }

    /**
     * Only onStart does anything. It reports the share with the shop id from SPUtils (-1 if none
     * is stored), the collection id from mode, the platform name and the code 7.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            int shopId = (int) SPUtils.get(MusicDetailActivity.this, "shopId", -1);
            NetUtils.shareT(MusicDetailActivity.this, shopId, mode.getId(), share_media.toString(), 7);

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
        // Passes the result on so the share SDK gets the outcome of the platform app it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns while the detail or share URL is missing, or while a popup is already showing.
     * Otherwise it inflates a new full-width popup at the bottom of the screen.
     */
    private void showMorePop() {
        if (mode == null || shareUrl == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(view);
        // Dims the window to half alpha until onDismiss sets it back to 1.
        setBackgroundAlpha(0.5f);
    }

    /**
     * Binds the popup's views and routes their clicks to widgetClick. The popup's collection icon
     * starts from mode's current flag.
     */
    private void setOnPopupViewClick(View view) {
        wx1 = (LinearLayout) view.findViewById(R.id.wx1);
        wx2 = (LinearLayout) view.findViewById(R.id.wx2);
        qq1 = (LinearLayout) view.findViewById(R.id.qq1);
        wb1 = (LinearLayout) view.findViewById(R.id.wb1);
        scClick = (LinearLayout) view.findViewById(R.id.scClick);
        ImageView scImg = (ImageView) view.findViewById(R.id.scImg);
        toPoster = (LinearLayout) view.findViewById(R.id.toPoster);
        if (mode.getIsColl() == 1) {
            scImg.setImageResource(R.drawable.ypsc_on);
        } else {
            scImg.setImageResource(R.drawable.ypsc);
        }
        // INVISIBLE hides the poster item but keeps its space in the popup layout.
        toPoster.setVisibility(View.INVISIBLE);

        wx1.setOnClickListener(this);
        wx2.setOnClickListener(this);
        qq1.setOnClickListener(this);
        wb1.setOnClickListener(this);
        scClick.setOnClickListener(this);
        toPoster.setOnClickListener(this);


    }

    /**
     * Looks up the activity's views with $. scImg here is the bottom bar icon that doCollection
     * and showUi update.
     */
    @Override
    public void initView(View view) {
        back = $(R.id.back);
        scImg = $(R.id.scImg);
        more = $(R.id.more);
        img = $(R.id.img);
        imgGroup = $(R.id.imgGroup);
        title = $(R.id.courseName);
        tvMusicNum = $(R.id.tvMusicNum);
        tvPlayNum = $(R.id.tvPlayNum);
        lv = $(R.id.audioList);
        avi = $(R.id.avi);
        xhImg = $(R.id.xhImg);
        web = $(R.id.wb);
        clickMore = $(R.id.clickMore);
        join = $(R.id.join);
        ui = $(R.id.ui);
        jionTx = $(R.id.jionTx);
        xhClick = $(R.id.xhClick);
        ypCom = $(R.id.ypCom);
        ypSc = $(R.id.ypSc);
        ypFx = $(R.id.ypFx);
        txXh = $(R.id.txXh);
        txPl = $(R.id.txPl);
        txSc = $(R.id.txSc);
        ypXh = $(R.id.ypXh);

    }

    /**
     * Registers this activity for the header and bottom bar clicks. The popup's views are
     * registered when each popup is built.
     */
    @Override
    public void setListener() {
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        clickMore.setOnClickListener(this);
        join.setOnClickListener(this);
        xhClick.setOnClickListener(this);
        ypCom.setOnClickListener(this);
        ypSc.setOnClickListener(this);
        ypFx.setOnClickListener(this);

    }

    @Override
    public void initParms(Bundle parms) {

    }

    /**
     * Reads the Intent extras before init, because the detail request sends id.
     */
    @Override
    public void doBusiness(Context mContext) {
        setTranspantBar();
        id = getIntent().getIntExtra("id", -1);
        type = getIntent().getIntExtra("type", 1);
        init();


    }

    /**
     * Set from the detail response; showMorePop will not open while it is null.
     */
    String shareUrl;

    /**
     * Posts the collection id with the query from Utils.appendURL. The response is parsed only
     * when StatusUtils accepts it; otherwise the screen keeps its loading state.
     */
    private void init() {
        OkGo.<String>post("http://api.example/music/musicSpecialDetail" + Utils.appendURL(this))
                .tag(this)
                .params("id", id)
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
     * Reads result.chapters, result.music and result.shareUrl. A missing key throws JSONException,
     * which is printed, and showUi is not reached. If only shareUrl is missing, list and mode are
     * already set but nothing is drawn.
     */
    private void jsonData(String s) {
        try {
            JSONObject object = new JSONObject(s);
            JSONArray array = object.getJSONObject("result").getJSONArray("chapters");
            JSONObject object1 = object.getJSONObject("result").getJSONObject("music");
            list = JSON.parseArray(array.toString(), MusicDetailListMode.class);
            mode = JSON.parseObject(object1.toString(), MusicDetailCoverMode.class);
            shareUrl = object.getJSONObject("result").getString("shareUrl");
            showUi(mode, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The parameters are the same objects as the list and mode fields, so the fields and the
     * screen share one list.
     */
    private void showUi(MusicDetailCoverMode mode, List<MusicDetailListMode> list) {
        title.setText(mode.getSpecialName());
        tvMusicNum.setText("共" + mode.getCollectionNum() + "首");
        tvPlayNum.setText(mode.getVisitNum() + "次播放");

        // Makes the cover area full width and 0.4 times as tall. On a 1080 px wide screen it
        // becomes 1080 by 432 px. The cast requires the group's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgGroup.getLayoutParams();
        params.width = getScreenWidth();
        params.height = (int) (getScreenWidth() * 0.4);
        imgGroup.setLayoutParams(params);

        Glide.with(MyApplication.getContext()).load(mode.getMainPhoto()).into(img);

        adapter = new MusicAudioAdapter(this, list);
        lv.setAdapter(adapter);
        // Called after setAdapter because it measures the rows through the list's adapter.
        setSelLvHeight(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the shared list, so chapters appended by getMore can be tapped
                // as well.
                toPlay(list.get(position));
            }
        });


        // 加载html页面
        web.loadDataWithBaseURL(null, mode.getSpecialMemo(), "text/html", "utf-8", null);
        // JavaScript and network images are turned on for the view that shows the HTML description
        // loaded just above.
        web.getSettings().setJavaScriptEnabled(true);//支持js
        web.getSettings().setBlockNetworkImage(false);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Once the page finishes, the view is measured again with UNSPECIFIED specs so it
                // can take its content's height.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //重新测量
                web.measure(w, h);

            }

            // Returning true keeps links in the description from being followed inside the view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });


        // A collection already on the shelf gets a gray, disabled button. Otherwise the label and
        // background invite adding it.
        if (mode.getIsBookShelf() == 1) {
            join.setBackgroundResource(R.drawable.mian_gray_layout);
            join.setEnabled(false);
            jionTx.setText("已加入书架");
        } else {
            jionTx.setText("加入书架");
            join.setBackgroundResource(R.drawable.main_btn_sel);
        }


        // The content appears and the loading indicator hides only after every field above is
        // filled.
        ui.setVisibility(View.VISIBLE);
        avi.hide();

        txPl.setText(mode.getCommentNum() + "");
        ypXh.setText(mode.getSupportNum() + "");

        if (mode.getIsSupport() == 1) {
            xhImg.setImageResource(R.drawable.xf2);
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            ypXh.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            xhImg.setImageResource(R.drawable.xf1);
            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            ypXh.setTextColor(getResources().getColor(R.color.txt_gray6));
        }

        if (mode.getIsColl() == 1) {
            scImg.setImageResource(R.drawable.ypsc_on);
            txSc.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            scImg.setImageResource(R.drawable.ypsc);
            txSc.setTextColor(getResources().getColor(R.color.txt_gray6));
        }


    }

    /**
     * Opens the video player with the chapter's name, resource URL and chapter id, plus the cover
     * photo and collection id from mode.
     */
    private void toSp(CourseDetailListMode courseDetailListMode) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("title", courseDetailListMode.getName());
        intent.putExtra("resUrl", courseDetailListMode.getResUrl());
        intent.putExtra("photo", mode.getMainPhoto());
        intent.putExtra("productId", courseDetailListMode.getChapterId());
        intent.putExtra("categoryId", mode.getId());
        startActivity(intent);
    }

    /**
     * Requests the play list for one chapter, with type 9, categoryId as the collection id and
     * productId as the chapter id. The indicator is hidden only when the status check passes.
     */
    private void toPlay(MusicDetailListMode musicDetailListMode) {
        OkGo.<String>post("http://api.example//search/getAudioPlays" + Utils.appendURL(this))
                .tag(this)
                .params("type", 9)
                .params("categoryId", id)
                .params("productId", musicDetailListMode.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getIsStatus(s)) {
                            jsonPlayData(s, musicDetailListMode.getId());
                            avi.hide();


                        }
                    }

                });

    }

    /**
     * The parameter id is the chapter id, while MusicDetailActivity.this.id passes the collection
     * id to saveAudioList. If any key such as goodBooksInstr is missing, the exception is printed
     * and the player does not open.
     */
    private void jsonPlayData(String s, int id) {
        try {
            JSONObject object = new JSONObject(s);
            String bookName = object.getJSONObject("result").getString("name");
            int hasAdvertising = object.getJSONObject("result").getInt("hasAdvertising");
            String goodBooksInstr = object.getJSONObject("result").getString("goodBooksInstr");
            String goodBooksInstrTitle = object.getJSONObject("result").getString("goodBooksInstrTitle");
            JSONArray array = object.getJSONObject("result").getJSONArray("audioPlays");
            List<PlayMode> modeList = JSON.parseArray(array.toString(), PlayMode.class);
            PlayUtils.saveAudioList(modeList, id, 0, bookName, hasAdvertising, goodBooksInstr, goodBooksInstrTitle, MusicDetailActivity.this.id, 0);
            // The advertising object is saved before the player starts, and only when
            // hasAdvertising is 1.
            if (hasAdvertising == 1) {
                PopupMode popupMode = JSON.parseObject(object.getJSONObject("result").getJSONObject("advertising").toString(), PopupMode.class);
                PlayUtils.saveAdvertising(popupMode);
            }
            // Opens the player only after saveAudioList and any advertising have been stored.
            startActivity(AudioPlayActivity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @return 获取屏幕的宽度
     */
    private int getScreenWidth() {
        // Reads the default display's full width in pixels through the application context's
        // WindowManager.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MyApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;//屏幕宽的像素数
        return widthPixels;
    }


    /**
     * Measures each row with spec 0, which is UNSPECIFIED, and sums the heights. Three rows of 120
     * px give 360 px. The list is then set to that height so all rows show without the list
     * scrolling. Divider heights are not added.
     */
    private void setSelLvHeight(ListView listView) {
        ListAdapter ListAdapter = listView.getAdapter();
        if (ListAdapter == null) {
            return;
        }
        int totalHeight = 0;

        for (int i = 0; i < listView.getCount(); i++) {
            View listItem = ListAdapter.getView(i, null, listView);
            // 计算子项的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight() ;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 0, 10, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Runs however the popup closes, whether by an outside tap or by dismiss in widgetClick.
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Cancelling the timer stops onFinish from touching the dialog after the activity is gone. An
     * open dialog is dismissed before the window goes away.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        if (scDialog != null && scDialog.isShowing()) {
            scDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Changes the whole activity window's alpha: 0.5 dims it behind the popup and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Next page to request. It starts at 2, so the first "load more" asks for page 2, and it grows
     * by one after each non-empty page.
     */
    public int PAGE = 2;
    /**
     * Holds PAGE as it was when the last response arrived, so PAGE can be set back when a page
     * comes back empty.
     */
    int oldPage = 0;

    /**
     * Posts the collection id with pageSize 10 and pageNo PAGE. The inner jsonData below handles
     * the reply and hides the activity's own jsonData. For example, a first click that gets 10
     * chapters appends them and moves PAGE to 3. An empty page 3 then disables the button and
     * leaves PAGE at 3.
     */
    private void getMore() {
        OkGo.<String>post("http://api.example//bookCourse/moreChapter" + Utils.appendURL(this))
                .tag(this)
                .params("id", id)
                .params("pageSize", 10)
                .params("pageNo", PAGE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Recorded before parsing. PAGE only grows after a non-empty page, so
                        // restoring oldPage on an empty page keeps the same number.
                        oldPage = PAGE;
                        if (StatusUtils.getIsStatus(s)) {
                            jsonData(s);

                        }
                    }

                    private void jsonData(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            JSONArray array = object.getJSONObject("result").getJSONArray("chapters");
                            // An empty chapter array ends paging. The button label changes and
                            // further clicks are blocked.
                            if (array.length() == 0) {
                                showToast("已经是全部了");
                                clickMore.setText("已经是全部了");
                                clickMore.setEnabled(false);
                                PAGE = oldPage;
                                return;
                            }
                            PAGE++;


                            List<MusicDetailListMode> list1 = JSON.parseArray(array.toString(), MusicDetailListMode.class);
                            // Appending to the shared list and notifying the adapter shows the new
                            // rows without building a new adapter.
                            list.addAll(list1);
                            adapter.notifyDataSetChanged();
                            // The list was given a fixed height, so it is measured again to make
                            // room for the new rows.
                            setSelLvHeight(lv);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

    }
}
