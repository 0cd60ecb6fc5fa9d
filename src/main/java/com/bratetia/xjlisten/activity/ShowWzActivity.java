/*
 * Shows one product's article page. doBusiness reads the product id from the launching Intent and
 * fetches the product from the server, then showUi fills in the titles, counters, shop block, HTML
 * body and tag chips from the result. The parsed BookDetail in bd is the state every click handler
 * reads, and the like and collect actions change it in place; most handlers return early while it
 * is still null. Most clicks, from the fixed views and from the bottom "more" popup, go through
 * widgetClick. From there they open another screen, toggle like or collect, share through the
 * Umeng share SDK, or request a poster QR code. Logged-out users are sent to LoginActivity.
 */
package com.bratetia.xjlisten.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.mode.BookDetail;
import com.bratetia.xjlisten.mode.ProductTagMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.BasePopupWindow;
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
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowWzActivity extends BaseActivity implements PopupWindow.OnDismissListener{
    private ImageView back;
    private LinearLayout toSp;
    private LinearLayout toYp;
    private LinearLayout toPl;
    private LinearLayout toTw;

    private CircleImageView wzImg;
    private TextView topTitle;
    private TextView title;
    private WebView wb;
    private TextView anthor;
    private TextView date;
    private TextView wzXh;
    private TextView wzPl;
    private TextView wzTw;
    private ImageView xhImg;
    private LinearLayout changeTx;
    private LinearLayout toXh;
    private ImageView toSc;
    private ImageView wzFx;
    private TextView txXh;

    //订阅
    private RelativeLayout dyLog;
    private TextView dyClick;
    private TextView dyShopName;
    private CircleImageView dyImg;
    private LinearLayout noVip;
    private TextView vipPay;
    private LinearLayout toBuyVip;

    private AVLoadingIndicatorView avi;
    private LinearLayout isDt;

    //回显数据
    private BookDetail bd;
    //请求数据
    private int productId;
    /**
     * Login snapshot read once in doBusiness. Only the isDt branch and the like request's code-300
     * path update it. Other branches (scClick, shareUrl(int), getPosterUrl) re-read SPUtils
     * directly.
     */
    private boolean isLogin=false;



    private FlexboxLayout flex;
    private LinearLayout tagLayout; //标签布局

    /**
     * Share callbacks used by both shareUrl variants. The loading indicator is shown for the
     * duration of a share and hidden on every outcome. Only a successful share is reported to the
     * server.
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
          avi.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The default shopId here is -1, while the other lookups in this class default to 0 or
            // 1.
            int shopId=(int)SPUtils.get(ShowWzActivity.this,"shopId",-1);
            NetUtils.shareT(ShowWzActivity.this,shopId,productId,platform.toString(),0);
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

    private ImageView audio_more;
    private PopupWindow popup;
    LinearLayout wx1;
    LinearLayout wx2;
    LinearLayout qq1;
    LinearLayout wb1;
    LinearLayout scClick;
    LinearLayout toPoster; //海报

    ImageView scImg;    //收藏后斜角判断



    @Override
    public void widgetClick(View v) {
       // Most entries need bd from the product request, so they return silently until doBusiness
       // has finished parsing it.
       switch (v.getId()){
           case R.id.back:
               finish();
               break;
           case R.id.toSp:
               if (bd==null){return;}

               // Only products flagged 1 have a video. The same "id" extra is passed on, and this
               // page finishes so the video page replaces it.
               if (bd.getIsVideo() == 1) {
                   Intent sp = new Intent(this, ShowSpActivity.class);
                   sp.putExtra("id", getIntent().getIntExtra("id", -1));
                   startActivity(sp);
                   finish();
               }else {
                   showToast("此产品没有视频资源");
               }
               break;
           case R.id.toYp:
               if (bd==null){return;}
               if (bd.getIsAudio() == 1) {
                   Intent yp = new Intent(this, AudioDetailActivity.class);
                   yp.putExtra("id", getIntent().getIntExtra("id", -1));
                   startActivity(yp);
                   finish();
               }else {
                   showToast("此产品没有音频资源");
               }
               break;
           case R.id.toPl:
               if (bd==null){return;}
               // Uses the isLogin snapshot from load time, not a fresh SPUtils read.
               if (isLogin){
                   Intent plIntent = new Intent(this, CommentActivity.class);
                   plIntent.putExtra("productId",productId);
                   plIntent.putExtra("name", bd.getProductTitle());
                   plIntent.putExtra("proIntro", bd.getProductInstr());
                   plIntent.putExtra("tag", bd.getCategoryName());
                   plIntent.putExtra("photo", bd.getMainPhoto());
                   plIntent.putExtra("num", bd.getVisitNum());
                   plIntent.putExtra("comTotal", bd.getCommentNum());
                   startActivity(plIntent);
               }else {
                   startAcAndEnd(LoginActivity.class);
               }

               break;
           case R.id.toTw:
               if (bd==null){return;}
               if (isLogin){
                   Intent twIntent=new Intent(this,QuestionActivity.class);
                   twIntent.putExtra("shopId",bd.getShopId());
                   twIntent.putExtra("productId",bd.getProductId());
                   twIntent.putExtra("name",bd.getShopName());
                   twIntent.putExtra("shopImg",bd.getShopPhoto());
                   startActivity(twIntent);
               }else {
                   startAcAndEnd(LoginActivity.class);
               }

               break;
           case R.id.changeTx:

               changeTxSize();
               break;
           case R.id.toXh:
               if (bd==null){return;}
               if (isLogin) {
                   changeXh();
               }else {
                 startAcAndEnd(LoginActivity.class);
               }
               break;
           case R.id.toSc:
               if (bd==null){return;}
               if (isLogin) {
                   changeSc(); //更改收藏状态
               }else {
                   startAcAndEnd(LoginActivity.class);
               }
               break;
           case R.id.wzFx:
               if (bd==null){return;}
               if (isLogin) {
                   shareUrl();
               }else {
                   startAcAndEnd(LoginActivity.class);
               }

               break;
           case R.id.toBuyVip:
               if (bd==null){return;}
               if (isLogin) {

                   // Falls back to shopId 1 when none is stored.
                   int shopId=(int)SPUtils.get(ShowWzActivity.this,"shopId",1);
                   Intent vIntent=new Intent(ShowWzActivity.this, VipCenterActivity.class);
                   vIntent.putExtra("isVip",bd.getIsVIP());
                   vIntent.putExtra("shopId",shopId);
                   startActivity(vIntent);
                   finish();
               }else {
                   startActivity(LoginActivity.class);
               }
               break;
           case R.id.isDt:     //进入Dt活动
               if (bd==null){return;}
               // Re-reads login state here, since the user may have logged in since the page
               // loaded. Playback in PlayerService is stopped before the answer page opens.
               isLogin=(boolean)SPUtils.get(MyApplication.getContext(),"isLogin",false);
               if (isLogin){
                   stopService(new Intent(this, PlayerService.class));
                   Intent dtIntent=new Intent(this,DtH5Activity.class);
                   dtIntent.putExtra("url",bd.getAnswerAwardUrl());
                   dtIntent.putExtra("answerBatchId",bd.getAnswerBatchId());
                   dtIntent.putExtra("productId",bd.getProductId());
                   startActivity(dtIntent);
               }else {
                   startAcAndEnd(LoginActivity.class);
               }


               break;
           case R.id.audio_more:
               if (bd==null){return;}
               showMorePop();
               break;
           // These rows exist only inside the more popup, so popup is non-null whenever they are
           // clicked. Types 1 to 4 map to the four platforms in shareUrl(int).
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
               // bd is not checked here. The popup holding this row is only built by showMorePop,
               // which the audio_more branch reaches only after bd is loaded.
               popup.dismiss();

               isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
               if (isLogin) {
                   // The collect state flips locally right after the NetUtils call, whose outcome
                   // is not checked. Only the popup icon changes here, not the toSc icon.
                   if (bd.getIsColl() == 1) {
                       scImg.setImageResource(R.drawable.scmore);
                       NetUtils.DeleteCollecction(this, 2, getIntent().getIntExtra("id", -1));
                       bd.setIsColl(0);
                       Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
                   } else {
                       scImg.setImageResource(R.drawable.scmore_c);
                       NetUtils.CollectionProduct(this, 2,
                               getIntent().getIntExtra("id", -1),
                               (int) SPUtils.get(this, "shopId", 0),
                               bd.getResourceId());
                       bd.setIsColl(1);
                       showScDialog();
                   }

               }else{
                   // 跳转登录界面
                   startActivity(LoginActivity.class);

               }
               break;
           case R.id.toPoster:   //跳转海报
              getPosterUrl();
               break;



       }
    }

    /**
     * Fetches the product's QR code image and opens PosterActivity with it. The toPoster row is
     * made unclickable first so repeated taps cannot start parallel requests. Each server callback
     * makes it clickable again.
     */
    private void getPosterUrl() {
        toPoster.setClickable(false);
        avi.show();
        popup.dismiss();
        if (!(boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {


            PostRequest url = OkGo.post("http://app.host.example/product/QRcode" + Utils.appendURL(this))
                    .tag(this)
                    .params("productId", bd.getProductId())
                    .params("resType", 1);

            url.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // Status 1 means the body carries result.productQRcode. Any other status hides
                    // the indicator without opening a poster.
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



                private void jsonData(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                        String productQRcode = result.getString("productQRcode");
                        Intent intent = new Intent(ShowWzActivity.this, PosterActivity.class);
                        intent.putExtra("img",productQRcode);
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

    private void showMorePop() {
        // A second tap while the popup is open does nothing. Otherwise a fresh popup and view are
        // inflated each time, so the wx1 to toPoster fields always point at the latest popup.
        if (popup!=null&&popup.isShowing()){
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it. onDismiss then restores the window alpha.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupWindow);
        //显示在屏幕底部，居中对齐
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        //popup setOnDismissListener
        popup.setOnDismissListener(this);
        //设置布局界面按钮的点击事件
        setOnPopupViewClick(view);


        //改变背景颜色
        setBackgroundAlpha(0.5f);
    }

    /**
     * Dims or restores the whole activity window by setting its alpha attribute. For example, 0.5
     * while the popup is open and 1 after it closes.
     */
    public void setBackgroundAlpha(float alpha) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }


    /**
     * Binds the popup rows to fields and sets the collect icon from bd's current isColl. Every row
     * uses this activity as its listener, so their ids are handled by the matching cases in
     * widgetClick.
     */
    private void setOnPopupViewClick(View view) {
        wx1 = (LinearLayout) view.findViewById(R.id.wx1);
        wx2 = (LinearLayout) view.findViewById(R.id.wx2);
        qq1 = (LinearLayout) view.findViewById(R.id.qq1);
        wb1 = (LinearLayout) view.findViewById(R.id.wb1);
        scClick = (LinearLayout) view.findViewById(R.id.scClick);
        scImg = (ImageView) view.findViewById(R.id.scImg);
        toPoster = (LinearLayout) view.findViewById(R.id.toPoster);
        if (bd.getIsColl()==1){
            scImg.setImageResource(R.drawable.scmore_c);
        }else {
            scImg.setImageResource(R.drawable.scmore);
        }
        //绑定
        wx1.setOnClickListener(this);
        wx2.setOnClickListener(this);
        qq1.setOnClickListener(this);
        wb1.setOnClickListener(this);
        scClick.setOnClickListener(this);
        toPoster.setOnClickListener(this);
    }

    //分享
    private void shareUrl() {
        // Builds a web card from the share URL, title, shortened intro and main photo, then opens
        // the share board listing four platforms.
        UMWeb web = new UMWeb(bd.getShareUrl());
        web.setTitle(bd.getProductTitle());//标题
        String intro = bd.getIntro();

        // Keeps at most 30 characters of the intro. For example, a 45-character intro becomes its
        // first 30 characters plus "...", while a 30-character one stays unchanged.
        web.setDescription(intro.length() > 30 ? intro.substring(0, 30) + "..." : intro);
        web.setThumb(new UMImage(this, bd.getMainPhoto()));  //缩略图
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Shares straight to one platform without the board. Type 1 is WeChat moments, 2 is WeChat, 3
     * is QQ, and any other value falls through to Sina.
     */
    private void shareUrl(int type) {
        if (bd==null){return;}
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (!isLogin) {
            startAcAndEnd(LoginActivity.class);
        } else {
            UMWeb web = new UMWeb(bd.getShareUrl());
            web.setTitle(bd.getProductTitle());//标题
            String intro = bd.getIntro();
            web.setDescription(intro.length() > 30 ? intro.substring(0, 30) + "..." : intro);//描述
            web.setThumb(new UMImage(this, bd.getMainPhoto()));  //缩略图
            if (type == 1) {
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            } else if (type == 2) {
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            } else if (type == 3) {
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            } else {
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Umeng share SDK receives the reply coming back from the
        // platform app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    float w3=0;
    float x2=0;
    float y1=0;
    float y2=0;
    /**
     * Picks the action from the current flag: isColl 0 means collect, anything else means remove.
     */
    private void changeSc() {
        if (bd.getIsColl()==0){
            clickSc(0);
        }else {
            clickSc(1);
        }
    }

    //更改收藏，
    private void clickSc(int shouchang) {
        // Updates bd and the toolbar icon immediately after issuing the NetUtils call, without
        // waiting for any reply from it.
        int shopId=(int)SPUtils.get(ShowWzActivity.this,"shopId",0);
        if (shouchang==0){
            //收藏
            NetUtils.CollectionProduct(ShowWzActivity.this,2,productId,shopId,bd.getResourceId());
            bd.setIsColl(1);
            toSc.setImageResource(R.drawable.scimg_p);
            showScDialog();
        }else {
            //收藏取消
            NetUtils.DeleteCollecction(ShowWzActivity.this,2,productId);
            bd.setIsColl(0);
            toSc.setImageResource(R.drawable.scimg);
            Toast.makeText(ShowWzActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
        }
    }

    //更批示Xh图片和状态
    private void changeXh() {
        // isSupport 0 sends type 1 (like); any other value sends type 2 (undo like).
        if (bd==null){return;}
        if (bd.getIsSupport()==0){
            clickXh(1);
        }else {
                clickXh(2);
        }

    }
    //请求网络更改状态
    private void clickXh(int type) {
        // The UI and bd change only after the server answers with status 1. A failed request
        // leaves the like state and count as they were.
        PostRequest url = OkGo.post("http://app.host.example/product/productSupport" + Utils.appendURL(this))
                .tag(this)
                .params("productId", productId)
                .params("type",type)
                .cacheMode(CacheMode.NO_CACHE);
        url.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if ( StatusUtils.getStatus(s)==1) {
                    if (type==1){
                        //刷新页面和状态
                        xhImg.setImageResource(R.drawable.yoxh_p);
                        bd.setIsSupport(1);
                        // The new count comes from the old one in both the text and bd. For
                        // example, supportNum 5 shows 6 and stores 6 on a like, and 4 on an undo.
                        wzXh.setText((bd.getSupportNum()+1)+"");
                        bd.setSupportNum(bd.getSupportNum()+1);

                        txXh.setTextColor(getResources().getColor(R.color.mainColor));
                        wzXh.setTextColor(getResources().getColor(R.color.mainColor));
                    }else {
                        xhImg.setImageResource(R.drawable.ypxh);
                        bd.setIsSupport(0);
                        wzXh.setText((bd.getSupportNum()-1)+"");
                        bd.setSupportNum(bd.getSupportNum()-1);
                        txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
                        wzXh.setTextColor(getResources().getColor(R.color.txt_gray6));
                    }

                }else if (StatusUtils.getCode(s)==300){

                    startAcAndEnd(LoginActivity.class);
                  SPUtils.put(MyApplication.getContext(),"isLogin",false);
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
        // A missing network only shows a toast; the product request is still sent.
        if (!NetUtils.isNetworkConnected(ShowWzActivity.this)) {
            showToast("无网络连接，请检查网络");
        }
        isLogin = (boolean) SPUtils.get(ShowWzActivity.this, "isLogin", false);
        // The product id comes from the "id" extra, or -1 when it is absent. The other
        // Intent-based branches reuse the same extra.
        productId=getIntent().getIntExtra("id",-1);
        // The stored shopId defaults to 1 when none is saved.
        int shopId=(int)SPUtils.get(MyApplication.getContext(),"shopId",1);
        PostRequest url = OkGo.post("http://app.host.example//product/getProductById" + Utils.appendURL(ShowWzActivity.this))
                .tag(this)
                .params("productId", productId)
                .params("resType",1)
                .params("shopId",shopId)
                 .cacheMode(CacheMode.NO_CACHE);
        url.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                jsonData(s);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }

            // Only status 1 is parsed. Otherwise bd stays null and the page stays unfilled. The
            // whole result object becomes bd. Tags are parsed only when the key is present and
            // non-null, so plist stays empty otherwise.
            private void jsonData(String s) {
                ArrayList<ProductTagMode> plist=new ArrayList<>(); //标签数据
                if (StatusUtils.getStatus(s)==1) {
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("result");
                   bd=GsonUtils.parseJsonWithGson(result.toString(),BookDetail.class);
                        if (!result.isNull("tags")) {
                            JSONArray tags = result.getJSONArray("tags");
                            Type listType = new TypeToken<ArrayList<ProductTagMode>>() {
                            }.getType();
                            Gson gson = new Gson();
                            plist = gson.fromJson(tags.toString(), listType);
                        }
                        showUi(bd,plist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /**
     * Fills every view from the parsed product, then builds one tag chip per entry in plist. The
     * loading indicator is hidden on both exits: the early return for no tags, and the end.
     */
    private void showUi(BookDetail bd,ArrayList<ProductTagMode> plist) {
        topTitle.setText(bd.getProductTitle());
        title.setText(bd.getProductTitle());
        anthor.setText(bd.getShopName());
        if (bd.getCreateTime() != null) {
            // Takes characters 5 to 9 of createTime. For a "yyyy-MM-dd HH:mm" string this is the
            // "MM-dd" part, so the text must be at least ten characters long.
            date.setText(bd.getCreateTime().substring(5, 10));
        }
        wzXh.setText(bd.getSupportNum()+"");
        wzTw.setText(bd.getQuestionNum()+"");
        wzPl.setText(bd.getCommentNum()+"");

        //加载头像
        Glide.with(MyApplication.getContext()).load(bd.getShopPhoto()).error(R.drawable.z_head).into(wzImg);

        if (bd.getIsSupport()==0){
            xhImg.setImageResource(R.drawable.ypxh);
            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            wzXh.setTextColor(getResources().getColor(R.color.txt_gray6));
        }else {
            xhImg.setImageResource(R.drawable.yoxh_p);
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            wzXh.setTextColor(getResources().getColor(R.color.mainColor));
        }

        if (bd.getIsColl()==0){
            toSc.setImageResource(R.drawable.scimg);
        }else {
            toSc.setImageResource(R.drawable.scimg_p);
        }

        // The description is HTML text loaded with no base URL.
        wb.loadDataWithBaseURL(null,bd.getProductDesc(), "text/html", "utf-8",null);
        wb.getSettings().setJavaScriptEnabled(true);//支持js
        WebSettings settings2 = wb.getSettings(); //显示图片
        settings2.setBlockNetworkImage(false);//解决图片不显示
        // TextSize's order is SMALLEST, SMALLER, NORMAL, LARGER, LARGEST, so size 0 to 3 maps to
        // SMALLER to LARGEST, matching the four choices in changeTxSize.
        settings2.setTextSize(WebSettings.TextSize.values()[size + 1]);//size 0 小 ~ 3 特大：SMALLER ~ LARGEST
        wb.setWebChromeClient(new WebChromeClient());
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-measures with unspecified width and height after the page finishes, so the
                // WebView recomputes its size from the loaded content.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //重新测量
                wb.measure(w, h);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {//重定向

                // Returning true keeps the WebView from following link taps inside the
                // description.
                return true;//响应本身重定向
            }
        });


        if (bd.getShopName()!=null){
            // Names over six characters are cut. For example, an eight-character name shows its
            // first six plus "...".
            if (bd.getShopName().length()>6){
                dyShopName.setText(bd.getShopName().substring(0,6)+"...");
            }else {
                dyShopName.setText(bd.getShopName());
            }

        }
        Glide.with(MyApplication.getContext()).load(bd.getShopPhoto()).error(R.drawable.head_defeaut).into(dyImg);
        //订阅
        dyClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribes using the load-time isLogin snapshot. The subscribe block is hidden
                // and success is shown without checking the NetUtils outcome.
                if (isLogin){
                    NetUtils.setFocusShop(ShowWzActivity.this,bd.getShopId());
                    showToast("订阅成功");
                    dyLog.setVisibility(View.GONE);
                }else {
                    startAcAndEnd(LoginActivity.class);
                }

            }
        });


        // The answer entry is shown only when the isAward flag is 1.
        if (bd.getIsAward()==1){
            isDt.setVisibility(View.VISIBLE);
        }else {
            isDt.setVisibility(View.GONE);
        }


        if (plist.size()==0){
            avi.hide();
            tagLayout.setVisibility(View.GONE);
            return;
        }else {
            tagLayout.setVisibility(View.VISIBLE);
        }


        // One LayoutParams with 15-pixel margins is shared by every chip. Each chip is inserted at
        // index i, so the tag order matches plist.
        FlexboxLayout.LayoutParams params=new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15,15,15,15);
        for (int i=0;i<plist.size();i++){
            TextView view=(TextView) LayoutInflater.from(this).inflate(R.layout.tag_layout,null);
            view.setText(plist.get(i).getName());
            view.setPadding(35,20,35,20);
            flex.addView(view,i,params);

            // The loop index is copied so the click listener can capture it. Each chip opens
            // TagListActivity with that tag's name and id.
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ShowWzActivity.this,TagListActivity.class);
                    intent.putExtra("title", plist.get(finalI).getName());
                    intent.putExtra("id", plist.get(finalI).getId());
                    startActivity(intent);

                }
            });

        }
        avi.hide();

    }


    /**
     * Read once when the activity is created, defaulting to 1 (normal). Choices made in
     * changeTxSize change only this in-memory value and the WebView, not the stored setting.
     */
    int size=(int) SPUtils.get(MyApplication.getContext(),"textSize",1);//设置里选的字号
    PopupWindow popupWindow;
    /**
     * Builds a four-row dialog with a tick beside the current size. That row is disabled, so
     * picking it again does nothing. Any size outside 0 to 3 is shown as row 1.
     */
    private void changeTxSize() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_txsize, null);
      LinearLayout size3=(LinearLayout) view.findViewById(R.id.size3);
        LinearLayout size2=(LinearLayout) view.findViewById(R.id.size2);
        LinearLayout size1=(LinearLayout) view.findViewById(R.id.size1);
        LinearLayout size0=(LinearLayout) view.findViewById(R.id.size0);
        ImageView gou3=(ImageView) view.findViewById(R.id.g3);
        ImageView gou2=(ImageView) view.findViewById(R.id.g2);
        ImageView gou1=(ImageView) view.findViewById(R.id.g1);
        ImageView gou0=(ImageView) view.findViewById(R.id.g0);

        gou3.setVisibility(View.INVISIBLE);
        gou2.setVisibility(View.INVISIBLE);
        gou1.setVisibility(View.INVISIBLE);
        gou0.setVisibility(View.INVISIBLE);
        if (size==0){
            gou0.setVisibility(View.VISIBLE);
            size0.setEnabled(false);
        }else if (size==1){
            gou1.setVisibility(View.VISIBLE);
            size1.setEnabled(false);
        }else if (size==2){
            gou2.setVisibility(View.VISIBLE);
            size2.setEnabled(false);
        }else if (size==3){
            gou3.setVisibility(View.VISIBLE);
            size3.setEnabled(false);
        }else {
            gou1.setVisibility(View.VISIBLE);
            size1.setEnabled(false);
        }
        // Each row applies its WebView text size, closes the dialog and records the new size. They
        // refer to popupWindow, which is assigned below before the dialog can be shown and
        // clicked.
        size3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wb.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                popupWindow.dismiss();
                size=3;
            }
        });
        size2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wb.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                popupWindow.dismiss();
                size=2;
            }
        });
        size1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wb.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                popupWindow.dismiss();
                size=1;
            }
        });
        size0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wb.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                popupWindow.dismiss();
                size=0;
            }
        });
        popupWindow = new BasePopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    Dialog scDialog;

    /**
     * Shows the collect confirmation dialog and starts the one-second timer that closes it. Each
     * call builds a new dialog in scDialog.
     */
    private void showScDialog() {
        scDialog = new Dialog(this, R.style.CustomDialog);//自定义主题
        scDialog.setContentView(R.layout.dialog_sc);
        Window window = scDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);
        scDialog.show();
        timer.start();

    }


    /**
     * Runs for 1000 ms in 10 ms ticks. The ticks do nothing; on finish it dismisses whatever
     * dialog scDialog holds at that moment.
     */
    CountDownTimer timer=new CountDownTimer(1000,10) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            scDialog.dismiss();
        }
    };



    /**
     * Called when the more popup closes, including on outside taps, to undo the 0.5 dimming from
     * showMorePop.
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_wz;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the immersion bar setup made in doBusiness.
        ImmersionBar.with(this).destroy();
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
        // Looks up each view by id. Note that topTitle, title, anthor and date use the wzTopTitle,
        // wzTitle, wzAuthor and wzDate ids.
        back=$(R.id.back);
        toSp=$(R.id.toSp);
        toYp=$(R.id.toYp);
        toPl=$(R.id.toPl);
        toTw=$(R.id.toTw);

        wzImg=$(R.id.wzImg);
        topTitle=$(R.id.wzTopTitle);
        title=$(R.id.wzTitle);
        wb=$(R.id.wzWeb);
        anthor=$(R.id.wzAuthor);
        date=$(R.id.wzDate);
        wzXh=$(R.id.wzXh);
        wzPl=$(R.id.wzPl);
        wzTw=$(R.id.wzTw);
        xhImg=$(R.id.xhImg);
        changeTx=$(R.id.changeTx);
        toXh=$(R.id.toXh);
        toSc=$(R.id.toSc);
        wzFx=$(R.id.wzFx);
        txXh=$(R.id.txXh);

        dyLog=$(R.id.dyLog);
        dyClick=$(R.id.dyClick);
        dyShopName=$(R.id.dyShopName);
        dyImg=$(R.id.dyImg);
        noVip=$(R.id.noVip);
        vipPay=$(R.id.vipPay);
        toBuyVip=$(R.id.toBuyVip);

        avi=$(R.id.avi);

        isDt=$(R.id.isDt);
        flex=$(R.id.flexTag);
        tagLayout=$(R.id.tagLayout);
        audio_more = $(R.id.audio_more);

    }

    @Override
    public void setListener() {
        // Registers the fixed views with this activity. The popup rows are registered separately
        // in setOnPopupViewClick, because they exist only once the popup is inflated.
        toSp.setOnClickListener(this);
        toYp.setOnClickListener(this);
        back.setOnClickListener(this);
        toPl.setOnClickListener(this);
        toTw.setOnClickListener(this);
        changeTx.setOnClickListener(this);
        toXh.setOnClickListener(this);
        toSc.setOnClickListener(this);
        wzFx.setOnClickListener(this);
        toBuyVip.setOnClickListener(this);
        isDt.setOnClickListener(this);
        audio_more.setOnClickListener(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the indicator when the user comes back, for example from PosterActivity or a share
        // app, where it may have been left showing.
        avi.hide();
    }
}
