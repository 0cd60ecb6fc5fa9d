/*
 * Shows the detail page of one audio product and launches its playback, sharing, collecting,
 * borrowing and poster actions. doBusiness reads the intent extras and calls init, which posts a
 * detail request; jsonData parses the reply into mode and the side fields, and showUi fills the
 * views, tag chips and HTML description. Every click goes through widgetClick, and most cases read
 * mode, so they assume the detail reply has already arrived. Play uses the cached play list or
 * fetches it, stores it through PlayUtils, opens AudioPlayActivity and finishes this screen. The
 * two popups dim the window and restore it in onDismiss.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.activity.CommentActivity;
import com.bratetia.xjlisten.activity.DtH5Activity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.PosterActivity;
import com.bratetia.xjlisten.activity.QuestionActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.TagListActivity;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.mode.BooksCollInfo;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.PopupMode;
import com.bratetia.xjlisten.mode.ProductDetailMode;
import com.bratetia.xjlisten.mode.ProductTagMode;
import com.bratetia.xjlisten.mode.ShopMode;
import com.bratetia.xjlisten.utils.LogUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayListCacheUtils;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the dismiss listener of both of its popups, so onDismiss restores the window
 * alpha that each popup lowered on opening.
 */
public class AudioDetailActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    private ImageView back;
    private TextView title;
    private TextView productTitle;
    private ImageView img, cgb;
    private TextView intro;
    private LinearLayout hasEbookLayout, joinBs;
    private TextView joinTx;
    private X5WebView web;
    private ImageView xhImg, scImg;
    private TextView txXh, txSc;
    private LinearLayout xhClick;
    private TextView txPl;
    private TextView ypXh;
    private LinearLayout ypCom, ypSc, ypFx;
    private ImageView gbIntro, moreClick;

    private AVLoadingIndicatorView avi;
    private LinearLayout ui;
    private ListView lv;

    private LinearLayout toBorrow;

    /**
     * Product id from the intent extra "id", -1 when absent; it is sent as the product id in the
     * detail, play-list, like and recommend calls.
     */
    private int id;
    /**
     * The "more" bottom sheet, rebuilt by each showMorePop; its share, collect and poster rows
     * dismiss it before acting.
     */
    private PopupWindow popupWindow;
    private RelativeLayout imgGroup;

    private LinearLayout play;
    private ImageView toYp;
    /**
     * Frame animation taken from the toYp background in doBusiness; onResume starts or stops it
     * from the player state.
     */
    AnimationDrawable ani;

    /**
     * Created in doBusiness; only getIsPlaying is read, by onResume and the toYp click.
     */
    PlayerService service;

    private LinearLayout isDt;

    /**
     * Set from the detail reply; 0 makes showUi hide the ebook row.
     */
    private int hasEbook;
    /**
     * Set from the detail reply; 1 makes showUi show the shelf button as already added and disable
     * it.
     */
    private int isBookShelf;
    private int ebookId;
    private String goodBooksInstr;
    private String goodBooksInstrTitle;
    private int goodBooksSymbol;

    private LinearLayout tagLayout;
    private FlexboxLayout flex;

    /**
     * Intent extras forwarded to the play-list request and used in its cache key; params can be
     * null because getStringExtra returns null for a missing key, hence the null to ""
     * substitutions in toPlay.
     */
    private int type = 2;
    private int categoryId = 0;
    private String params = "";

    /**
     * Handles both page views and popup rows; the popup rows only reach here after
     * setOnPopupViewClick has wired them.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.toWz:
                // isArctile 0 means no article resource, so a toast is shown and nothing opens;
                // the video case below uses isVideo the same way.
                if (mode.getIsArctile() == 0) {
                    showToast("此产品没有文章资源");
                    return;
                }
                Intent intent = new Intent(this, ShowWzActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.toSp:
                if (mode.getIsVideo() == 0) {
                    showToast("此产品没有视频资源");
                    return;
                }
                intent = new Intent(this, ShowSpActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.joinBs:
                // The button is turned into its disabled "added" state right after the call,
                // without waiting for any reply.
                SimpleUtils.addShlef(mode.getProductTitle(), mode.getProductId(), mode.getMainPhoto(), 0, 1);
                joinBs.setClickable(false);
                joinBs.setEnabled(false);
                joinTx.setText("已加入书架");
                joinTx.setTextColor(getResources().getColor(R.color.txt_gray9));
                break;
            case R.id.ypSc:
                if (mode == null) {
                    return;
                }
                // Collection toggle: isColl 1 removes the item with a short toast, otherwise it
                // collects with the stored shop id (default 0) and the resource id and shows the
                // timed dialog; mode.isColl is flipped locally so the next tap and the popup icon
                // follow it.
                if (mode.getIsColl() == 1) {
                    //取消收藏
                    scImg.setImageResource(R.drawable.ypsc);
                    txSc.setTextColor(getResources().getColor(R.color.txt_gray6));
                    NetUtils.DeleteCollecction(this, 3, getIntent().getIntExtra("id", -1));
                    mode.setIsColl(0);
                    Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
                } else {
                    //收藏
                    scImg.setImageResource(R.drawable.ypsc_on);
                    txSc.setTextColor(getResources().getColor(R.color.mainColor));
                    NetUtils.CollectionProduct(this, 3, id, (int) SPUtils.get(this, "shopId", 0), mode.getResourceId());
                    mode.setIsColl(1);
                    showScDialog();
                }
                break;
            case R.id.ypFx:
                // Reuses type as the platform code of shareUrl, so with the default 2 the target
                // is SHARE_MEDIA.WEIXIN.
                shareUrl(type);
                break;
            case R.id.moreClick:
                showMorePop();
                break;
            case R.id.ypCom:
                intent = new Intent(this, CommentActivity.class);
                intent.putExtra("productId", mode.getProductId());
                intent.putExtra("productType", 2);
                intent.putExtra("name", mode.getProductTitle());
                intent.putExtra("proIntro", mode.getProductInstr());
                intent.putExtra("tag", mode.getCategoryName());
                intent.putExtra("photo", mode.getMainPhoto());
                intent.putExtra("num", mode.getVisitNum());
                intent.putExtra("comTotal", mode.getCommentNum());
                startActivity(intent);
                break;
            case R.id.xhClick:
                toClickXh();
                break;
            case R.id.wx1:
                // Each share row closes the sheet first; codes 1 to 4 map to platforms in
                // shareUrl.
                popupWindow.dismiss();
                shareUrl(1);
                break;
            case R.id.wx2:
                popupWindow.dismiss();
                shareUrl(2);
                break;
            case R.id.qq1:
                popupWindow.dismiss();
                shareUrl(3);
                break;
            case R.id.wb1:
                popupWindow.dismiss();
                shareUrl(4);
                break;
            case R.id.scClick:
                popupWindow.dismiss();
                // The popup's collect row replays the page's collect button so the toggle logic
                // lives in one case.
                ypSc.performClick();
                break;
            case R.id.toPoster:
                getPosterUrl();
                break;
            case R.id.toBorrow:
                // The first tap fetches the library holdings; later taps reuse the stored info and
                // its status without another request.
                if (info == null)
                    getBorrowData();
                else
                    showBorrowDialog(info.getStatus());
                break;
            case R.id.ypTw:
                intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("shopId", shopMode.getShopId());
                intent.putExtra("productId", mode.getProductId());
                intent.putExtra("name", shopMode.getShopName());
                intent.putExtra("shopImg", shopMode.getPicture());
                startActivity(intent);
                break;
            case R.id.play:   //播放
                toPlay();
                break;
            case R.id.toYp:
                // Opens the player screen only while the service reports playback.
                if (service.getIsPlaying()) {
                    startActivity(AudioPlayActivity.class);
                }
                break;
            case R.id.isDt:
                intent = new Intent(this, DtH5Activity.class);
                intent.putExtra("url", mode.getAnswerAwardUrl());
                intent.putExtra("answerBatchId", mode.getAnswerBatchId());
                intent.putExtra("productId", mode.getProductId());
                // Request code 505; onActivityResult forwards every result to the share SDK and
                // does not look at this code.
                startActivityForResult(intent, 505);
                break;
        }
    }


    /**
     * Builds the play list for this product: shopId comes from preferences (default 1) unless a
     * "clumId" extra overrides it; the five values id, type, shopId, categoryId and params form
     * the cache key, e.g. 12, 2, 1, 0, null gives the key 12, 2, 1, 0, "".
     */
    private void toPlay() {
        avi.show();
        shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);

        //如果从班级传进来clumId,则用这个班级id请求.
        int clumId = getIntent().getIntExtra("clumId", -1);
        if (clumId != -1) {
            shopId = clumId;
        }

        // Blocks repeat taps while loading; onResume enables it again.
        play.setEnabled(false);
        if (PlayListCacheUtils.hasCache(id, type, shopId, categoryId, params == null ? "" : params)) {
            String cache = PlayListCacheUtils.initCache(id, type, shopId, categoryId, params == null ? "" : params);
            // A cache hit whose read returns null falls through to the network request below.
            if (cache != null) {
                LogUtils.logTo("===============缓存解析");
                jsonPlay(cache);
                return;
            }
        }
        OkGo.<String>post("http://app.listen-app.example//search/getAudioPlays" + Utils.appendURL(this))
                .tag(this)
                .params("type", type)
                .params("shopId", shopId)
                .params("categoryId", categoryId)
                .params("params", params)
                .params("isPCode", 0)
                .params("productId", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Only a reply with an ok status is cached and parsed; there is no error
                        // handler, so on failure the spinner stays until the screen is restarted.
                        if (StatusUtils.getIsStatus(s)) {
                            LogUtils.logTo("===============解析");
                            PlayListCacheUtils.saveCache(id, type, shopId, categoryId, params == null ? "" : params, s);
                            jsonPlay(s);
                        }
                    }
                });
    }

    /**
     * Reads result.audioPlays, name, hasAdvertising and the goodBooks values (locals here,
     * separate from the fields), stores them with mode.getResourceId, so mode must already be
     * loaded; the advertising object is only read when hasAdvertising is 1.
     */
    private void jsonPlay(String s) {
        try {
            JSONObject j = new JSONObject(s);
            JSONArray array = j.getJSONObject("result").getJSONArray("audioPlays");
            String productName = j.getJSONObject("result").getString("name");
            int hasAdvertising = j.getJSONObject("result").getInt("hasAdvertising");
            String goodBooksInstr = j.getJSONObject("result").getString("goodBooksInstr");
            String goodBooksInstrTitle = j.getJSONObject("result").getString("goodBooksInstrTitle");
            int goodBooksSymbol = j.getJSONObject("result").getInt("goodBooksSymbol");
            PlayUtils.saveAudioList(JSON.parseArray(array.toString(), PlayMode.class), id, mode.getResourceId(), productName, hasAdvertising, goodBooksInstr, goodBooksInstrTitle, goodBooksSymbol);
            if (hasAdvertising == 1) {
                PlayUtils.saveAdvertising(JSON.parseObject(j.getJSONObject("result").getJSONObject("advertising").toString(), PopupMode.class));
            }
            LogUtils.logTo("===================");
            // Opens the player and finishes this screen, so the user does not come back to the
            // detail page from the player.
            startActivity(new Intent(this, AudioPlayActivity.class));
            finish();
            avi.hide();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_audio_detail;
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
        back = $(R.id.back);
        title = $(R.id.title);
        productTitle = $(R.id.productTitle);
        img = $(R.id.img);
        cgb = $(R.id.cgb);
        intro = $(R.id.intro);
        hasEbookLayout = $(R.id.hasEbook);
        joinBs = $(R.id.joinBs);
        joinTx = $(R.id.joinTx);
        web = $(R.id.web);
        xhImg = $(R.id.xhImg);
        scImg = $(R.id.scImg);
        txXh = $(R.id.txXh);
        txSc = $(R.id.txSc);
        xhClick = $(R.id.xhClick);
        txPl = $(R.id.txPl);
        ypXh = $(R.id.ypXh);
        ypCom = $(R.id.ypCom);
        ypSc = $(R.id.ypSc);
        ypFx = $(R.id.ypFx);
        gbIntro = $(R.id.gbIntro);
        moreClick = $(R.id.moreClick);
        avi = $(R.id.avi);
        ui = $(R.id.ui);
        lv = $(R.id.detailLv);
        toBorrow = $(R.id.toBorrow);

        imgGroup = $(R.id.imgGroup);

        play = $(R.id.play);
        toYp = $(R.id.toYp);
        isDt = $(R.id.isDt);

        tagLayout = $(R.id.tagLayout);
        flex = $(R.id.flexTag);

        // Draws a white background with a 20 radius shadow in bgColor behind the cover group.
        ShadowConfig.Builder sc = new ShadowConfig.Builder()
                .setColor(Color.WHITE)
                .setShadowRadius(20)
                .setShadowColor(getResources().getColor(R.color.bgColor));
        ShadowHelper.setShadowBgForView(imgGroup, sc);
    }

    /**
     * Popup rows are not wired here; they get this listener each time the sheet is built.
     */
    @Override
    public void setListener() {
        back.setOnClickListener(this);
        joinBs.setOnClickListener(this);
        xhClick.setOnClickListener(this);
        ypCom.setOnClickListener(this);
        ypSc.setOnClickListener(this);
        ypFx.setOnClickListener(this);
        gbIntro.setOnClickListener(this);
        moreClick.setOnClickListener(this);
        hasEbookLayout.setOnClickListener(this);
        toBorrow.setOnClickListener(this);

        play.setOnClickListener(this);
        toYp.setOnClickListener(this);
        isDt.setOnClickListener(this);
    }

    /**
     * The extras must be read before init, because init sends id and toPlay later uses type,
     * categoryId and params.
     */
    @Override
    public void doBusiness(Context mContext) {
        setTranspantBar();

        service = new PlayerService();
        id = getIntent().getIntExtra("id", -1);
        type = getIntent().getIntExtra("type", 2);
        categoryId = getIntent().getIntExtra("categoryId", 0);
        params = getIntent().getStringExtra("params");
        toYp.setBackgroundResource(R.drawable.audio_anim);
        // The cast needs audio_anim to be an animation-list drawable; onResume drives it.
        ani = (AnimationDrawable) toYp.getBackground();
        init();
    }

    /**
     * Null until jsonData parses the detail reply.
     */
    ProductDetailMode mode;
    /**
     * Share link from "wxshareUrl", used by shareUrl for every platform.
     */
    private String wxUrl;
    private String qqUrl;
    /**
     * Library holdings, null until the first borrow request succeeds; later borrow taps reuse it.
     */
    BooksCollInfo info;

    int shopId;
    ShopMode shopMode;
    LinearLayout wx1, wx2, qq1, wb1, scClick, toPoster;

    /**
     * Uses the same shop id choice as toPlay; ui is made visible only in showUi, so a failed
     * request leaves the page content hidden.
     */
    private void init() {
        shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);

        //如果从班级传进来clumId,则用这个班级id请求.
        int clumId = getIntent().getIntExtra("clumId", -1);
        if (clumId != -1) {
            shopId = clumId;
        }

        OkGo.<String>post("http://app.listen-app.example/product/getProductDetail" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("id", id)
                .params("shopId", shopId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getIsStatus(s))
                            jsonData(s);
                    }
                });
    }

    /**
     * Parses result.res into mode plus share links, shelf, ebook, borrow and goodBooks flags and
     * the shop; getInt and getString throw when a key is missing, which skips showUi.
     */
    private void jsonData(String s) {
        try {
            JSONObject j = new JSONObject(s).getJSONObject("result");
            mode = JSON.parseObject(j.getJSONObject("res").toString(), ProductDetailMode.class);
            qqUrl = j.getString("shareUrl");
            wxUrl = j.getString("wxshareUrl");
            isBookShelf = j.getInt("isBookShelf");
            ebookId = j.getInt("ebookId");
            hasEbook = j.getInt("hasEbook");
            goodBooksInstr = j.getString("goodBooksInstr");
            goodBooksInstrTitle = j.getString("goodBooksInstrTitle");
            goodBooksSymbol = j.getInt("goodBooksSymbol");
            int hasBorrow = j.getInt("hasBorrrow");
            shopMode = JSON.parseObject(j.getJSONObject("shop").toString(), ShopMode.class);

            JSONArray array = j.getJSONArray("products");

            ArrayList<BookListBean> list = (ArrayList<BookListBean>) JSON.parseArray(array.toString(), BookListBean.class);
            ArrayList<ProductTagMode> tagList = new ArrayList<>();
            // isNull is true for a missing or JSON-null "tags", leaving the empty list so showUi
            // hides the tag row.
            if (!j.isNull("tags")) {
                JSONArray tagArray = j.getJSONArray("tags");
                Type listType = new TypeToken<ArrayList<ProductTagMode>>() {
                }.getType();
                tagList = new Gson().fromJson(tagArray.toString(), listType);
            }
            showUi(mode, list, tagList, goodBooksSymbol, hasBorrow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the page from the parsed detail; the like and collect states set here are the starting
     * point for toClickXh and the collect toggle.
     */
    private void showUi(ProductDetailMode mode, ArrayList<BookListBean> list, ArrayList<ProductTagMode> tagList, int goodBooksSymbol, int hasBorrow) {
        title.setText(mode.getProductTitle());
        productTitle.setText(mode.getProductTitle());

        Glide.with(MyApplication.getContext()).load(mode.getMainPhoto()).into(img);
        // goodBookType 1, 2 and 3 each pick a badge; any other value keeps the layout's image.
        if (mode.getGoodBookType() == 1) {
            cgb.setImageResource(R.drawable.cgb_nb);
        } else if (mode.getGoodBookType() == 2) {
            cgb.setImageResource(R.drawable.cgb_yb);
        } else if (mode.getGoodBookType() == 3) {
            cgb.setImageResource(R.drawable.cgb_rw);
        }
        if (goodBooksSymbol == 1) {
            gbIntro.setVisibility(View.VISIBLE);
        } else {
            gbIntro.setVisibility(View.GONE);
        }

        intro.setText(mode.getProductInstr());
        // Only 0 hides the ebook row; any other value keeps it as the layout defines it.
        if (hasEbook == 0) {
            hasEbookLayout.setVisibility(View.GONE);
        }

        if (hasBorrow == 1) {
            toBorrow.setVisibility(View.VISIBLE);
        } else {
            toBorrow.setVisibility(View.GONE);
        }

        if (isBookShelf == 1) {
            joinBs.setClickable(false);
            joinBs.setEnabled(false);
            joinTx.setText("已加入书架");
            joinTx.setTextColor(getResources().getColor(R.color.txt_gray9));
        } else {
            joinBs.setClickable(true);
            joinTx.setText("加入书架");
        }
        showDesc(mode);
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

        if (mode.getIsAward() == 1) {
            isDt.setVisibility(View.VISIBLE);
        } else {
            isDt.setVisibility(View.GONE);
        }

        ui.setVisibility(View.VISIBLE);
        avi.hide();

        // With no tags the row is hidden and the chips are skipped.
        if (tagList.size() == 0) {
            avi.hide();
            tagLayout.setVisibility(View.GONE);
            return;
        }
        tagLayout.setVisibility(View.VISIBLE);
        // One layout params object with 15 px margins is shared by every chip.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 15, 15, 15);
        for (int i = 0; i < tagList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.tag_layout, null);
            TextView tv = (TextView) view;
            tv.setText(tagList.get(i).getName());
            tv.setPadding(35, 20, 35, 20);
            flex.addView(view, i, params);
            // Copies the loop index into a final local so the click listener can capture it and
            // open TagListActivity with that tag's name and id.
            final int j = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AudioDetailActivity.this, TagListActivity.class);
                    intent.putExtra("title", tagList.get(j).getName());
                    intent.putExtra("id", tagList.get(j).getId());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Loads the description HTML with no base URL; JavaScript and network images are enabled for
     * it.
     */
    private void showDesc(ProductDetailMode mode) {
        web.loadDataWithBaseURL(null, mode.getProductDesc(), "text/html", "utf-8", null);

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBlockNetworkImage(false);

        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Measuring with UNSPECIFIED specs after load lets the view take the full content
                // height instead of a fixed one.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                web.measure(w, h);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning true keeps link taps in the description from navigating anywhere.
                return true;
            }
        });
    }

    /**
     * Queries the holdings by ISBN and title with the stored shop id (default 1).
     */
    private void getBorrowData() {
        int shopId = (int) SPUtils.get(MyApplication.getContext(), "shopId", 1);
        OkGo.<String>post("http://app.listen-app.example/borrow/getBooksCollInfo" + Utils.appendURL(this))
                .tag(this)
                .params("shopId", shopId)
                .params("isbn", mode.getIsbn())
                .params("bookName", mode.getProductTitle())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getIsStatus(s)) {
                            jsonBorrowData(s);
                        }
                    }
                });
    }

    private void jsonBorrowData(String s) {
        try {
            JSONObject j = new JSONObject(s).getJSONObject("result");
            // Stores the info so later borrow taps open the dialog without another request.
            info = JSON.parseObject(j.getJSONObject("booksCollInfo").toString(), BooksCollInfo.class);
            showBorrowDialog(info.getStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    PopupWindow borrowPop;
    int isTj = 0;//推荐

    /**
     * Status 1 or 2 shows the holdings layout, any other status the not-found layout; a dialog
     * already showing blocks a second one.
     */
    private void showBorrowDialog(int status) {
        if (borrowPop != null && borrowPop.isShowing()) {
            return;
        }
        View inflate;
        if (status == 2 || status == 1) {
            inflate = LayoutInflater.from(this).inflate(R.layout.borrow_dialog_layout, null);
        } else {
            inflate = LayoutInflater.from(this).inflate(R.layout.borrow_no_layout, null);
        }

        // Width is 70% of the screen, e.g. 1080 px gives 756 px.
        borrowPop = new PopupWindow(inflate, (int) (SimpleUtils.getScreenWidth() * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focus and outside touch let taps outside the popup and the
        // back key dismiss it.
        borrowPop.setBackgroundDrawable(new BitmapDrawable());
        borrowPop.setFocusable(true);
        borrowPop.setOutsideTouchable(true);
        borrowPop.showAtLocation(inflate, Gravity.CENTER, 0, 0);

        borrowPop.setOnDismissListener(this);
        setOnBorrowClick(inflate, status);
        setBackgroundAlpha(0.5f);
    }

    /**
     * For status 2 the book is shown as available, for status 1 as unavailable; other statuses
     * show the shop name and the recommend button.
     */
    private void setOnBorrowClick(View inflate, int status) {
        if (status == 2 || status == 1) {
            TextView author = (TextView) inflate.findViewById(R.id.author);
            TextView isbn = (TextView) inflate.findViewById(R.id.isbn);
            TextView bookNo = (TextView) inflate.findViewById(R.id.bookNo);
            TextView inBookInfo = (TextView) inflate.findViewById(R.id.inBookInfo);

            author.setText(info.getAuthor());
            isbn.setText(info.getIsbn());
            bookNo.setText(info.getBookIndexNo());
            inBookInfo.setText(info.getInBookInfo());

            ImageView borrowImg = (ImageView) inflate.findViewById(R.id.borrowImg);
            TextView borrowText = (TextView) inflate.findViewById(R.id.borrowTx);
            if (status == 2) {
                borrowImg.setImageResource(R.drawable.borrow_can);
                borrowText.setText(R.string.in_book);
            } else {
                borrowImg.setImageResource(R.drawable.torrow_cant);
                borrowText.setText(R.string.in_book_no);
            }
        } else {
            TextView noTx = (TextView) inflate.findViewById(R.id.noTx);
            noTx.setText(info.getShopName() + "暂未找到这本书哦~");
            TextView borrowText = (TextView) inflate.findViewById(R.id.borrowTx);
            borrowText.setText("为" + info.getShopName() + "推荐这本书");
            final LinearLayout toTj = (LinearLayout) inflate.findViewById(R.id.toTj);
            final TextView tjTx = (TextView) inflate.findViewById(R.id.tjTx);

            // isTj survives reopening the dialog within this activity, so a recommended book keeps
            // its disabled button.
            if (isTj == 1) {
                toTj.setEnabled(false);
                tjTx.setText("已推荐");
                toTj.setBackgroundResource(R.drawable.r_m_gray_sel);
            }
            toTj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The success toast and disabled state follow the call at once, without
                    // waiting for a reply.
                    SimpleUtils.productTj(info.getIsbn(), id);
                    showToast("推荐成功~~");
                    toTj.setEnabled(false);
                    tjTx.setText("已推荐");
                    toTj.setBackgroundResource(R.drawable.r_m_gray_sel);
                    isTj = 1;
                }
            });
        }
        ImageView back = (ImageView) inflate.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                borrowPop.dismiss();
            }
        });
    }

    /**
     * Disables the poster row and shows the spinner before work; a logged-out user is sent to
     * login instead, and onRestart hides the spinner on return.
     */
    private void getPosterUrl() {
        toPoster.setClickable(false);
        avi.show();
        popupWindow.dismiss();
        if (!(boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            OkGo.<String>post("http://app.listen-app.example/product/QRcode" + Utils.appendURL(this))
                    .tag(this)
                    .params("productId", mode.getProductId())
                    .params("resType", 2)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // Only status 1 counts as success; any other status or a network error
                            // restores the row and hides the spinner.
                            if (StatusUtils.getStatus(s) == 1) {
                                jsonData(s);
                            } else {
                                avi.hide();
                                toPoster.setClickable(true);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            avi.hide();
                            toPoster.setClickable(true);
                        }

                        // Reads result.productQRcode and opens the poster screen with it; the row
                        // is clickable again whether parsing worked or not.
                        private void jsonData(String s) {
                            try {
                                JSONObject j = new JSONObject(s);
                                String productQRcode = j.getJSONObject("result").getString("productQRcode");
                                Intent intent = new Intent(AudioDetailActivity.this, PosterActivity.class);
                                intent.putExtra("img", productQRcode);
                                startActivity(intent);
                                avi.hide();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            toPoster.setClickable(true);
                        }
                    });
        }
    }

    Dialog scDialog;
    /**
     * One-second countdown whose ticks do nothing; onFinish closes whichever collect dialog was
     * last shown.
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

    /**
     * Shows the centered collect confirmation and starts the timer that closes it after one
     * second.
     */
    private void showScDialog() {
        scDialog = new Dialog(this, R.style.CustomDialog);
        scDialog.setContentView(R.layout.dialog_sc);
        Window window = scDialog.getWindow();
        WindowManager.LayoutParams lay = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lay);
        scDialog.show();
        timer.start();
    }

    /**
     * Needs mode and a logged-in user, otherwise nothing happens or login opens; codes map 1 to
     * SHARE_MEDIA.WEIXIN_CIRCLE, 2 to SHARE_MEDIA.WEIXIN, 3 to SHARE_MEDIA.QQ and anything else to
     * SHARE_MEDIA.SINA.
     */
    private void shareUrl(int i) {
        if (mode == null) {
            return;
        }
        if (!(boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            startAcAndEnd(LoginActivity.class);
            return;
        }
        UMWeb web = new UMWeb(wxUrl);
        web.setTitle(mode.getProductTitle());//标题
        String intro = mode.getProductShareInstr();
        // Descriptions over 30 characters are cut: a 45-character text becomes its first 30
        // characters plus "...".
        web.setDescription(intro.length() > 30 ? intro.substring(0, 30) + "..." : intro);
        web.setThumb(new UMImage(this, mode.getMainPhoto()));
        if (i == 1) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else if (i == 2) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else if (i == 3) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    /**
     * onStart reports the share with the stored shop id (default -1) and the platform name and
     * shows the spinner; each ending callback hides it.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            int shopId = (int) SPUtils.get(AudioDetailActivity.this, "shopId", -1);
            NetUtils.shareT(AudioDetailActivity.this, shopId, mode.getProductId(), platform.toString(), 1);
            avi.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            avi.hide();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the share SDK so it can finish its platform callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a full-width, animated sheet at the bottom and dims the window to half alpha; a sheet
     * already showing blocks another.
     */
    private void showMorePop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(view);
        setBackgroundAlpha(0.5f);
    }

    /**
     * Replaces the row fields on every build, so they point at the current sheet; the local scImg
     * icon reflects the collect state at opening time.
     */
    private void setOnPopupViewClick(View inflate) {
        wx1 = (LinearLayout) inflate.findViewById(R.id.wx1);
        wx2 = (LinearLayout) inflate.findViewById(R.id.wx2);
        qq1 = (LinearLayout) inflate.findViewById(R.id.qq1);
        wb1 = (LinearLayout) inflate.findViewById(R.id.wb1);
        scClick = (LinearLayout) inflate.findViewById(R.id.scClick);
        toPoster = (LinearLayout) inflate.findViewById(R.id.toPoster);
        ImageView scImg = (ImageView) inflate.findViewById(R.id.scImg);
        if (mode.getIsColl() == 1) {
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
     * Updates the count and state at once before the call: with supportNum 10 and isSupport 0, a
     * tap shows 11, stores 11 and 1 and sends code 1; the next tap goes back to 10 and sends code
     * 2.
     */
    private void toClickXh() {
        if (mode.getIsSupport() == 1) {
            //调取取消点赞接口
            xhImg.setImageResource(R.drawable.xf1);
            ypXh.setText((mode.getSupportNum() - 1) + "");
            mode.setSupportNum(mode.getSupportNum() - 1);
            mode.setIsSupport(0);
            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            ypXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            SimpleUtils.product_support(2, id);
        } else {
            //调取点赞接口
            xhImg.setImageResource(R.drawable.xf2);
            ypXh.setText((mode.getSupportNum() + 1) + "");
            mode.setSupportNum(mode.getSupportNum() + 1);
            mode.setIsSupport(1);
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            ypXh.setTextColor(getResources().getColor(R.color.mainColor));
            SimpleUtils.product_support(1, id);
        }
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Sets the whole window's alpha, so 0.5 dims the page behind a popup and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Re-enables the play button disabled by toPlay and syncs the animation with the player state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        play.setEnabled(true);
        if (service.getIsPlaying()) {
            ani.start();
        } else {
            ani.stop();
        }
    }

    /**
     * Hides the spinner left shown by toPlay or getPosterUrl when the user returns from another
     * screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        avi.hide();
    }
}
