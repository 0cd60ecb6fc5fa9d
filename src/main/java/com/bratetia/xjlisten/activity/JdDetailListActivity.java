/*
 * Shows the detail screen for a recommended book list. On startup it reads the product id from the
 * launching intent, posts it to the server, and parses the reply into one product record and a
 * list of resources. showUi then fills a header view and the bottom bar from that record, hands
 * the resources to the adapter, and sends each item tap to a video screen or a column screen. The
 * like, comment, collect and bookshelf handlers work on the shared jd field and return early until
 * the reply has arrived. Share instead waits until the share fields are filled.
 */
package com.bratetia.xjlisten.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.JdDetailListAdapter;
import com.bratetia.xjlisten.mode.JdListMode;
import com.bratetia.xjlisten.mode.JdListProductMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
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

/*
 好书推荐详情
 */
public class JdDetailListActivity extends BaseActivity {


    /**
     * Product id read from the intent extra "id" in doBusiness, or -1 when the extra is absent. It
     * is sent with the load request and the like, collect and share reports, and it is passed on
     * to the comment and column screens.
     */
    int productId;
    private ListView lv;
    private AVLoadingIndicatorView avi;
    private ImageView back;
    TextView jdTt;
    TextView jdIntro;
    TextView jdVisit;
    ImageView jdImg;
    LinearLayout cgbGroup;
    ImageView cgb;
    ImageView gbIntro;

    private ImageView fxClick;
    private LinearLayout addShlft;
    private TextView bookShlefTx;
    private LinearLayout xhClick;
    private LinearLayout ypCom;
    private LinearLayout ypSc;
    private LinearLayout ypFx;
    private ImageView xhImg;
    private TextView txXh;
    private TextView txPl;
    private TextView txSc;

    private ImageView scImg;
    private TextView ypXh;
    /**
     * Product record from the last successful reply. It stays null until jsonData runs, which is
     * why the click handlers check it first. The like and collect flags and the like count are
     * changed in place on it, so repeated taps toggle from the latest local state.
     */
    JdListProductMode jd;
    Dialog scDialog;

    int isCloum = 0;//是否是栏目回来的

    /**
     * Set from the reply's isBookShelf field; showUi treats 1 as already shelved and disables the
     * add button.
     */
    int isBookShelf = 0;//是否已经加入书架

    private String goodBooksInstr;//国家图书馆推荐图书说明
    private String goodBooksInstrTitle;//国图推荐语气泡标题

    int fromWhere = 2;
    /**
     * The share fields start empty so that share() returns at once until jsonData fills the URL
     * and the image.
     */
    String shareUrl = "";
    String shareImg = "";
    String shareDesc = "";
    String shareTitle = "";


    /**
     * 倒计时
     **/
    CountDownTimer timer = new CountDownTimer(1000, 10) {
        // The 10 ms ticks are ignored; only the finish one second after start matters.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        // Closes the collect-success dialog one second after showScDialog starts the timer. The
        // dialog has to exist by then, and showScDialog creates it just before calling start().
        @Override
        public void onFinish() {
            scDialog.dismiss();
        }
    };


    @Override
    public void widgetClick(View v) {
        // Dispatches taps by view id, for the views registered in setListener and for the header's
        // info icon that showUi wires up.
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.xhClick://点赞
                toClickXh();
                break;
            case R.id.ypCom://评论
                if (jd == null) {
                    return;
                }
                // Passes productType 2 and the product's title, intro, category, photo, visit
                // count and comment count, so the comment screen has the product details along
                // with the id.
                Intent it = new Intent(this, CommentActivity.class);
                it.putExtra("productId", productId);
                it.putExtra("productType", 2);
                it.putExtra("name", jd.getProductTitle());
                it.putExtra("proIntro", jd.getProductInstr());
                it.putExtra("tag", jd.getCategoryName());
                it.putExtra("photo", jd.getMainPhoto());
                it.putExtra("num", jd.getVisitNum());
                it.putExtra("comTotal", jd.getCommentNum());
                startActivity(it);
                break;
            case R.id.fxClick://分享
            case R.id.ypFx://分享
                share();
                break;
            case R.id.gbIntro://国图推荐说明
                // Uses the title and message taken from the reply; the icon exists only after
                // showUi has built the header.
                new AlertDialog.Builder(this)
                        .setTitle(goodBooksInstrTitle)
                        .setMessage(goodBooksInstr)
                        .show();
                break;
            case R.id.ypSc://收藏
                if (jd == null) {
                    return;
                }
                // Toggles from the local flag. When the product is collected, the UI turns grey
                // and a delete request is sent with type 3. Otherwise the UI is highlighted and a
                // collect request is sent with type 3 and the shop id from preferences (0 when
                // unset), then the success dialog is shown. The flag flips right away, without
                // waiting for the network helpers.
                if (jd.getIsColl() == 1) {
                    scImg.setImageResource(R.drawable.ypsc);
                    txSc.setTextColor(getResources().getColor(R.color.txt_gray6));
                    NetUtils.DeleteCollecction(this, 3, getIntent().getIntExtra("id", -1));//取消收藏
                    jd.setIsColl(0);
                    Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();

                } else {
                    scImg.setImageResource(R.drawable.ypsc_on);
                    txSc.setTextColor(getResources().getColor(R.color.mainColor));
                    NetUtils.CollectionProduct(this, 3, productId, (int) SPUtils.get(this, "shopId", 0), 0);
                    jd.setIsColl(1);
                    showScDialog();
                }
                break;
            case R.id.addBookShleft://加入书架

                if (jd == null) {
                    return;
                }

                /** 加入书架*/
                SimpleUtils.addShlef(jd.getProductTitle(), jd.getId(), jd.getMainPhoto(), 0, 1, 1);
                // After the shelf call the button is greyed out and disabled, matching the state
                // showUi sets when the reply says isBookShelf is 1.
                bookShlefTx.setText("已加入书架");
                addShlft.setBackgroundColor(getResources().getColor(R.color.bgGray));
                addShlft.setEnabled(false);

                break;
        }
    }

    /** 显示收藏成功dialog*/
    private void showScDialog() {
        // Builds a new centered dialog on each call and restarts the shared one-second timer,
        // whose onFinish dismisses whichever dialog scDialog holds.
        scDialog = new Dialog(this, R.style.CustomDialog);
        scDialog.setContentView(R.layout.dialog_sc);
        Window window = scDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        scDialog.show();
        timer.start();
    }


    /**
     * 点赞
     **/
    private void toClickXh() {
        if (jd == null) {
            return;
        }

        // Toggles the like from the local flag. Example: liked with a count of 5, a tap shows and
        // stores 4, clears the flag and reports code 2. The next tap shows 5, sets the flag and
        // reports code 1.
        if (jd.getIsSupport() == 1) {
            xhImg.setImageResource(R.drawable.xf1);
            ypXh.setText("" + (jd.getSupportNum() - 1));
            jd.setSupportNum(jd.getSupportNum() - 1);
            jd.setIsSupport(0);
            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            ypXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            SimpleUtils.product_support(2, productId);
        } else {//未赞
            xhImg.setImageResource(R.drawable.xf2);
            ypXh.setText("" + (jd.getSupportNum() + 1));
            jd.setSupportNum(jd.getSupportNum() + 1);
            jd.setIsSupport(1);
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            ypXh.setTextColor(getResources().getColor(R.color.mainColor));
            SimpleUtils.product_support(1, productId);
        }
    }

    /**
     * 分享
     **/
    private void share() {
        // Needs both a URL and a thumbnail. They are set only after a successful load, so a tap
        // before that does nothing.
        if (shareUrl.equals("") || shareImg.equals("")) {
            return;
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setDescription(shareDesc);//描述
        UMImage thumb = new UMImage(this, shareImg);
        web.setThumb(thumb);  //缩略图
        // Opens a share panel with four targets; the result comes back through umShareListener.
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)

                .setCallback(umShareListener).open();
    }

    /**
     * Shows the loading indicator when a share starts and reports it to the server with the shop
     * id (-1 when unset), the product id, the platform name and type 2. Result, error and cancel
     * only hide the indicator again.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

            avi.show();

            int shopId = (int) SPUtils.get(JdDetailListActivity.this, "shopId", -1);
            NetUtils.shareT(JdDetailListActivity.this, shopId, productId, share_media.toString(), 2);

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can complete share flows that return through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_jd_list;
    }

    @Override
    public void initView(View view) {
        // Only the list and bottom-bar views come from the activity layout; the header views are
        // inflated later in showUi.
        back = (ImageView) $(R.id.back);
        avi = (AVLoadingIndicatorView) $(R.id.avi);
        lv = (ListView) $(R.id.jdlist);
        fxClick = (ImageView) $(R.id.fxClick);
        addShlft = (LinearLayout) $(R.id.addBookShleft);
        bookShlefTx = (TextView) $(R.id.bookShelfTx);
        /** 底部栏点击*/
        xhClick = (LinearLayout) $(R.id.xhClick);
        ypCom = (LinearLayout) $(R.id.ypCom);
        ypSc = (LinearLayout) $(R.id.ypSc);
        ypFx = (LinearLayout) $(R.id.ypFx);
        xhImg = (ImageView) $(R.id.xhImg);
        txXh = (TextView) $(R.id.txXh);
        txPl = (TextView) $(R.id.txPl);
        txSc = (TextView) $(R.id.txSc);
        ypXh = (TextView) $(R.id.ypXh);
        scImg = (ImageView) $(R.id.scImg);
    }

    @Override
    public void setListener() {
        // gbIntro is not registered here because it belongs to the header, which showUi inflates
        // and wires itself.
        back.setOnClickListener(this);
        fxClick.setOnClickListener(this);
        addShlft.setOnClickListener(this);
        xhClick.setOnClickListener(this);
        ypCom.setOnClickListener(this);
        ypSc.setOnClickListener(this);
        ypFx.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)
                .init();
        // A missing id gives -1, and that value is still sent to the server by getData.
        productId = getIntent().getIntExtra("id", -1);
        fromWhere = getIntent().getIntExtra("fromWhere", 2);

        // Only warns when offline; the request below is sent anyway.
        if (!NetUtils.isNetworkConnected(this)) {
            showToast("无网络连接，请检查网络");
        }

        isCloum = getIntent().getIntExtra("isCloum", 0);//是否是从栏目回来的

        getData(productId);
    }

    /***
     * 加载数据
     **/
    private void getData(int id) {
        // Posts the product id and handles only onSuccess, so nothing on screen changes unless a
        // reply body arrives.
        OkGo.post("http://api.example/product/getWeekReadBookInfo" + Utils.appendURL(this))
                .tag(this)
                .params("productId", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        jsonData(s);
                    }
                });
    }

    private void jsonData(String s) {
        // Parses only when the status helper returns 1; any other status leaves the screen as it
        // is. A missing field throws JSONException, which is printed and skips showUi, even though
        // jd or the share fields may already be set.
        if (StatusUtils.getStatus(s) == 1) {
            try {
                JSONObject json = new JSONObject(s);
                JSONArray js = json.getJSONObject("result")
                        .getJSONArray("productResources");
                //课程集
                Type listType = new TypeToken<ArrayList<JdListMode>>() {
                }.getType();
                Gson gson = new Gson();
                // The TypeToken keeps the ArrayList element type, so Gson builds JdListMode
                // objects rather than generic maps.
                ArrayList<JdListMode> jlist = gson.fromJson(js.toString(), listType);
                //产品
                jd = GsonUtils.parseJsonWithGson(json.getJSONObject("result").getJSONObject("product").toString(), JdListProductMode.class);

                //分享链接
                shareUrl = json.getJSONObject("result").getString("wxShareUrl");
                // The thumbnail, description and title for sharing come from the product, while
                // the URL comes from the reply's wxShareUrl.
                shareImg = jd.getMainPhoto();
                shareDesc = jd.getProductInstr();
                shareTitle = jd.getProductTitle();

                isBookShelf = json.getJSONObject("result").getInt("isBookShelf");//是否已经加入书架

                goodBooksInstr = json.getJSONObject("result").getString("goodBooksInstr");
                goodBooksInstrTitle = json.getJSONObject("result").getString("goodBooksInstrTitle");

                showUi(jlist, jd);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示数据
     **/
    private void showUi(final ArrayList<JdListMode> jlist, JdListProductMode jd) {

        // The indicator is hidden only here and in the share and restart callbacks, so it stays
        // visible until the first reply is shown.
        avi.hide();
        View view = LayoutInflater.from(this).inflate(R.layout.jd_headview, null);
        jdTt = (TextView) view.findViewById(R.id.jdTitle);
        jdIntro = (TextView) view.findViewById(R.id.jdIntro);
        jdVisit = (TextView) view.findViewById(R.id.jdCount);//阅读数
        jdImg = (ImageView) view.findViewById(R.id.jdImg);
        cgbGroup = (LinearLayout) view.findViewById(R.id.cgbGroup);
        cgb = (ImageView) view.findViewById(R.id.cgb);
        gbIntro = (ImageView) view.findViewById(R.id.gbIntro);
        gbIntro.setOnClickListener(this);
        //国图推荐
        if (jd.getGoodBookType() == 1) {
            cgb.setImageResource(R.drawable.cgb_nb);//年榜
        } else if (jd.getGoodBookType() == 2) {//月榜
            cgb.setImageResource(R.drawable.cgb_yb);
        } else if (jd.getGoodBookType() == 3) {//最人文系列
            cgb.setImageResource(R.drawable.cgb_rw);
        } else {
            cgbGroup.setVisibility(View.GONE);
        }

        /** 底部栏*/
        txPl.setText("" + jd.getCommentNum());
        ypXh.setText("" + jd.getSupportNum());
        // Sets the bottom bar to match the server flags, so the first tap on like or collect
        // toggles from the right state.
        if (jd.getIsSupport() == 1) {
            xhImg.setImageResource(R.drawable.xf2);//已赞
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            ypXh.setTextColor(getResources().getColor(R.color.mainColor));

        } else {//未赞
            xhImg.setImageResource(R.drawable.xf1);

            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            ypXh.setTextColor(getResources().getColor(R.color.txt_gray6));

        }
        if (jd.getIsColl() == 1) {//已收藏
            scImg.setImageResource(R.drawable.ypsc_on);
            txSc.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            scImg.setImageResource(R.drawable.ypsc);
            txSc.setTextColor(getResources().getColor(R.color.txt_gray6));
        }

        jdTt.setText(jd.getProductTitle());
        jdIntro.setText(jd.getProductInstr());
        jdVisit.setText(jd.getVisitNum() + "人在读");
        Glide.with(MyApplication.getContext()).load(jd.getMainPhoto()).placeholder(R.drawable.book_def).into(jdImg);

        // When the product is already shelved, the button is disabled just as it is after a
        // successful add in widgetClick.
        if (isBookShelf == 1) {//已经加入书架
            bookShlefTx.setText("已加入书架");
            addShlft.setBackgroundColor(getResources().getColor(R.color.bgGray));
            addShlft.setEnabled(false);
        } else {
            bookShlefTx.setText("加入书架");
            addShlft.setBackgroundColor(getResources().getColor(R.color.mainColor));
        }

        JdDetailListAdapter adapter = new JdDetailListAdapter(this, jlist);
        lv.setAdapter(adapter);
        // The header becomes list position 0, which shifts every adapter item down by one.
        lv.addHeaderView(view);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on the header. Example: a tap at position 3 opens jlist item 2.
                if (position < 1) {
                    return;
                }
                int p = position - 1;
                // Items with video 1 and audio 0 open the video screen. Every other item,
                // including one with both video and audio, opens the column screen with this
                // product id as categoryId.
                if (jlist.get(p).getIsVideo() == 1 && jlist.get(p).getIsAudio() == 0) {
                    Intent it = new Intent(JdDetailListActivity.this, JDSpActivity.class);
                    it.putExtra("id", jlist.get(p).getId());
                    it.putExtra("tag", true);
                    startActivity(it);
                } else {
                    Intent it = new Intent(JdDetailListActivity.this, ColimnActivity.class);
                    it.putExtra("id", jlist.get(p).getId());
                    it.putExtra("categoryId", productId);
                    startActivity(it);
                }


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status-bar setup that doBusiness made with ImmersionBar for this activity.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the indicator on return from another app, such as a share target, in case no share
        // callback hid it.
        avi.hide();
    }
}
