/*
 * Shows one video product from the intent's "id" extra: it stops the background player service,
 * posts a product lookup, and parses the result into a BookDetail and a tag list that showUi turns
 * into the title, like and collect state, an HTML description, a video player with a member-trial
 * controller, shop info, a quiz entry and tag chips. All taps on the views bound in initView and
 * on the bottom "more" popup go through the single onClick switch, and most branches need bd,
 * which stays null until the lookup succeeds. The isLogin flag is cached in a field, refreshed in
 * onResume and re-read from SPUtils by several handlers before acting. An EventBus String event
 * "video" uploads the player's progress, and share results reach the share SDK through
 * onActivityResult.
 */
package com.bratetia.xjlisten.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.mode.BookDetail;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.mode.ProductTagMode;
import com.bratetia.xjlisten.utils.GsonUtils;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.PlayRecordDBDao;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.ycvideo.VideoControll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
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
 * Also serves as the dismiss listener for the "more" popup so the dimmed window can be restored
 * when the popup closes.
 */
public class ShowSpActivity extends AppCompatActivity implements View.OnClickListener ,PopupWindow.OnDismissListener{
    private ImageView back;
    private TextView spTitle;
    private ImageView spSc;
    private X5WebView wb;
    private ImageView spFx,audio_more;
    private ImageView spXhImg;
    private TextView xhNum,spPlNum;
    private LinearLayout ypCom,ypSc,ypFx,llVip,toPayVip,xhClick,toBeVip,isDt;
    /**
     * Bottom "more" popup built by showMorePop; the popup button branches in onClick dismiss it,
     * which relies on it having been shown first.
     */
    private PopupWindow popup;
    /**
     * Product detail parsed from the lookup response; null until then, so every click branch that
     * reads it guards on null or is reachable only through a guarded one.
     */
    private BookDetail bd;
    private TextView txXh;
    private PlayerService service;
    private RelativeLayout dyLog;
    private CircleImageView dyImg;
    private TextView dyShopName,dyClick,vipMoney;
    private FlexboxLayout flex;
    private  LinearLayout tagLayout;
    /**
     * Cached copy of the "isLogin" preference; read in onCreate and onResume and overwritten by
     * handlers that re-read it before navigating.
     */
    private boolean isLogin=false;
    private RelativeLayout payVipLL;
    private LinearLayout topSP,bottomSp;
    private View topView;
    VideoPlayer videoPlayer;
    /**
     * Starts true and becomes false in showUi only when the product is marked read-all and the
     * user is not VIP.
     */
    boolean canSee=true;
    /**
     * Views of the current popup, rebound by setOnPopupViewClick each time a popup is inflated;
     * toPoster is toggled clickable by getPosterUrl.
     */
    LinearLayout wx1,wx2,qq1,wb1,scClick,toPoster;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp);
        // topView must be found before openCj, which changes its visibility.
        topView=findViewById(R.id.topView);
        openCj();
        service=new PlayerService();
        if (service.getIsPlaying()){//如果有正在播放的音频
            int tag= (int) SPUtils.get(ShowSpActivity.this,"musicTag",-1);
        }
        // The guard keeps a second registration from reaching EventBus, which rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Stops any audio the player service is running so it does not play over the video.
        stopService(new Intent(this,PlayerService.class));

        // Only warns; the lookup below is still sent and simply fails without a network.
        if (!NetUtils.isNetworkConnected(this)){
            Toast.makeText(this, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
        // Views are bound before initData because the asynchronous response writes straight into
        // them through showUi.
        initView();
        initData();
        // Read after the request is sent, but the response arrives later on the callback, so click
        // handlers set up in showUi see this value.
        isLogin = (Boolean) SPUtils.get(this, "isLogin", false);
    }


    /**
     * Above API 19 the status bar becomes transparent with dark icons and topView is shown as a
     * spacer under it; on older devices topView keeps its layout visibility.
     */
    private void openCj() {//透明状态栏
        if (Build.VERSION.SDK_INT > 19) {
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(true)
                    .init();
            topView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the layout views and wires the clicks that need no product data; the like, collect and
     * subscribe listeners are attached later in showUi because they read bd.
     */
    public void initView(){
        flex=findViewById(R.id.flexTag);
        tagLayout=findViewById(R.id.tagLayout);
        videoPlayer =  findViewById(R.id.video_player);
        back=findViewById(R.id.back);
        spTitle=findViewById(R.id.spTitle);
        spSc=findViewById(R.id.spSc);
        wb=findViewById(R.id.spWeb);

        spXhImg=findViewById(R.id.xhImg);//点赞图片
        // Assigns the field declared next to scDialog, not a local.
        scImg=findViewById(R.id.scImg);//收藏图片
        xhNum=findViewById(R.id.ypXh);
        spPlNum=findViewById(R.id.txPl);
        xhClick=findViewById(R.id.xhClick);
        ypCom=findViewById(R.id.ypCom);
        ypSc=findViewById(R.id.ypSc);
        ypFx=findViewById(R.id.ypFx);
        spFx=findViewById(R.id.spFx);

        llVip=findViewById(R.id.llVip);
        toPayVip=findViewById(R.id.toPayVip);
        txXh=findViewById(R.id.txXh);
        dyLog=findViewById(R.id.dyLog);
        dyClick=findViewById(R.id.dyClick);
        dyShopName=findViewById(R.id.dyShopName);
        dyImg=findViewById(R.id.dyImg);
        topSP=findViewById(R.id.topSP);
        bottomSp=findViewById(R.id.bottomSp);
        payVipLL=findViewById(R.id.payVip);
        vipMoney=findViewById(R.id.vipMoney);
        toBeVip=findViewById(R.id.toBeVip);
        isDt=findViewById(R.id.isDt);
        audio_more=findViewById(R.id.audio_more);

        audio_more.setOnClickListener(this);

        spFx.setOnClickListener(this);
        back.setOnClickListener(this);
        ypCom.setOnClickListener(this);
        ypFx.setOnClickListener(this);
        llVip.setOnClickListener(this);
        toBeVip.setOnClickListener(this);
        isDt.setOnClickListener(this);
    }


    public void initData(){
        // Missing extras give productId -1 and shopId 1, and both are still sent as request
        // parameters.
        int productId=getIntent().getIntExtra("id",-1);
        int shopId =(int)SPUtils.get(MyApplication.getContext(),"shopId",1);
        // resType 3 is sent with the lookup; the request is tagged with this activity so OkGo can
        // match it to the screen, and NO_CACHE forces a fresh fetch each time.
        PostRequest request= OkGo.post("http://app.example//product/getProductById"+Utils.appendURL(ShowSpActivity.this) )
                .tag(ShowSpActivity.this)
                .params("productId",productId)
                .params("resType",3)
                .params("shopId",shopId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Parsing runs on the callback, which fills the views directly.
                jsonData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Failures are passed to the base callback only, so the screen stays empty with no
                // message.
                super.onError(call, response, e);

            }
            private void jsonData(String s){
                // Only status 1 is treated as success; any other status leaves bd null and every
                // guarded click does nothing.
                if (StatusUtils.getStatus(s)==1){
                    try {
                        JSONObject js=new JSONObject(s);
                        JSONObject jresult=js.getJSONObject("result");
                        bd= GsonUtils.parseJsonWithGson(jresult.toString(),BookDetail.class);

                        ArrayList<ProductTagMode> plist=new ArrayList<>();
                        // A missing or null "tags" key leaves plist empty, which makes showUi hide
                        // the tag row.
                        if(!jresult.isNull("tags")) {
                            JSONArray tags=jresult.getJSONArray("tags");
                            // TypeToken keeps the generic element type so Gson builds
                            // ProductTagMode items rather than untyped maps.
                            Type type = new TypeToken<ArrayList<ProductTagMode>>(){}.getType();
                            plist = new Gson().fromJson(tags.toString(), type);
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
     * Receives every String posted on the default EventBus and acts only on "video"; it reads bd,
     * so it expects the lookup to have finished.
     */
    @Subscribe
    public void videoStatus(String str){
        if (str.equals("video")){
           int id=getIntent().getIntExtra("id",-1);
            long position= videoPlayer.getCurrentPosition();
            long duration= videoPlayer.getDuration();
            // Progress ratio as a float; for example 30000 ms played of 120000 ms gives 0.25, and
            // the "#0" pattern formats 25.0 as "25".
            float mp =(float) position/(float)duration;
            DecimalFormat df = new DecimalFormat("#0");
            String nps=df.format(mp*100);
            // Uploads the rounded percentage string plus the raw position in milliseconds, passing
            // resource id from bd and the constants 0 and 2.
            SimpleUtils.upRecord(id,bd.getResourceId(),0,nps,videoPlayer.getCurrentPosition(),2);
        }

    }

    /**
     * Called once per successful lookup; it both paints the current state and installs the
     * listeners that later change bd in place.
     */
    private void showUi(BookDetail bd, ArrayList<ProductTagMode> plist){
        spTitle.setText(bd.getProductTitle());
        // An isColl of 1 shows the filled collect icon; any other value shows the empty one.
        if (bd.getIsColl()==1){
            scImg.setImageResource(R.drawable.ypsc_on);
        }else {
            scImg.setImageResource(R.drawable.ypsc);
        }
        // An isSupport of 1 shows the liked icon and main color on the label and count, anything
        // else the gray style.
        if (bd.getIsSupport()==1){
            spXhImg.setImageResource(R.drawable.xf2);
            txXh.setTextColor(getResources().getColor(R.color.mainColor));
            xhNum.setTextColor(getResources().getColor(R.color.mainColor));
        }else {
            spXhImg.setImageResource(R.drawable.xf1);
            txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
            xhNum.setTextColor(getResources().getColor(R.color.txt_gray6));
        }
        xhNum.setText(""+bd.getSupportNum());
        spPlNum.setText(""+bd.getCommentNum());

        String str=bd.getProductDesc();
        // The description is HTML held in bd and loaded as data with no base URL.
        wb.loadDataWithBaseURL(null,str,"text/html","utf-8",null);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setBlockNetworkImage(false);
        wb.setWebChromeClient(new WebChromeClient());

        // Toggles the like optimistically: the icon, count and bd change first and changeSupport
        // sends type 1 to like or 2 to unlike; with supportNum 10 and isSupport 0 a tap shows 11,
        // stores isSupport 1 and sends 1. The view is not rolled back if the request fails.
        xhClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the cached flag; a logged-out user is sent to login and this screen stays
                // open.
                if (isLogin){
                    if (bd.getIsSupport()==1){
                        spXhImg.setImageResource(R.drawable.xf1);
                        xhNum.setText(""+(bd.getSupportNum()-1));
                        bd.setSupportNum(bd.getSupportNum()-1);
                        bd.setIsSupport(0);
                        changeSupport(2);
                        txXh.setTextColor(getResources().getColor(R.color.txt_gray6));
                        xhNum.setTextColor(getResources().getColor(R.color.txt_gray6));
                    }else {
                        spXhImg.setImageResource(R.drawable.xf2);
                        xhNum.setText(""+(bd.getSupportNum()+1));
                        bd.setSupportNum(bd.getSupportNum()+1);
                        bd.setIsSupport(1);
                        changeSupport(1);
                        txXh.setTextColor(getResources().getColor(R.color.mainColor));
                        xhNum.setTextColor(getResources().getColor(R.color.mainColor));
                    }
                }else {
                    Intent intent=new Intent(ShowSpActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Toggles collection through NetUtils with item type 4 and the intent id; adding also
        // shows the collect dialog, which the one-second timer closes.
        ypSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin){
                    // bd.isColl is updated locally so the popup's collect icon built later in
                    // setOnPopupViewClick matches.
                    if (bd.getIsColl()==1){
                        scImg.setImageResource(R.drawable.ypsc);
                        NetUtils.DeleteCollecction(ShowSpActivity.this,4,getIntent().getIntExtra("id",-1));
                        bd.setIsColl(0);
                        Toast.makeText(ShowSpActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                    }else {
                        scImg.setImageResource(R.drawable.ypsc_on);
                        NetUtils.CollectionProduct(ShowSpActivity.this,4,getIntent().getIntExtra("id",-1),(int)SPUtils.get(ShowSpActivity.this,"shopId",0),bd.getResourceId());
                        bd.setIsColl(1);
                        showScDialog();
                    }
                }else {
                    Intent intent=new Intent(ShowSpActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Only a read-all product seen by a non-VIP user clears canSee.
        if (bd.getIsReadAll()==1){
            if (bd.getIsVIP()==0){
                canSee=false;
            }
        }



        videoPlayer.setUp(bd.getResUrl(), null);
        // Passing false makes the player start from the beginning rather than a remembered
        // position.
        videoPlayer.continueFromLastPosition(false);
        VideoControll controll = new VideoControll(this);
        controll.setTitle(bd.getProductTitle());
        ArrayList<String> memberList=new ArrayList<>();
        // This single message is the controller's member prompt shown when the trial ends.
        memberList.add("试看结束，开通VIP观看全部内容");
        controll.setMemberContent(memberList);
        controll.setMemberType(true,true, 0,false);
        Glide.with(MyApplication.getContext()).load(bd.getMainPhoto()).into(controll.imageView());
        // The member prompt re-reads the login preference instead of trusting the cache, then
        // opens the VIP center with shopId 1 or the login screen, closing this screen in both
        // cases.
        controll.setOnMemberClickListener(new OnMemberClickListener() {
            @Override
            public void onClick(int position) {
                isLogin =(boolean)SPUtils.get(MyApplication.getContext(),"isLogin",false);
                if (isLogin){
                    //去开通VIP
                    Intent intent=new Intent(ShowSpActivity.this, VipCenterActivity.class);
                    intent.putExtra("isVip", bd.getIsVIP());
                    intent.putExtra("shopId",1);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent=new Intent(ShowSpActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // The controller is attached only after its title, prompt, cover image and listener are
        // set.
        videoPlayer.setController(controll);



        vipMoney.setText(""+bd.getInformation());
        // Each branch of this check hides the subscribe bar, whatever the shop id or focus state.
        if(bd.getShopId()==1){
            dyLog.setVisibility(View.GONE);
        }else {
            if (bd.getIsFocusShop()==1){
                dyLog.setVisibility(View.GONE);
            }else {
                dyLog.setVisibility(View.GONE);
            }
        }

        if (bd.getShopName()!=null){
            // Names longer than six characters are cut to six plus "..." so "ABCDEFGH" shows as
            // "ABCDEF..."; a null name leaves the label as laid out.
            if (bd.getShopName().length()>6){
                dyShopName.setText(bd.getShopName().substring(0,6)+"...");
            }else {
                dyShopName.setText(bd.getShopName());
            }
        }

        // Falls back to the default head image if the shop photo fails to load.
        Glide.with(MyApplication.getContext()).load(bd.getShopPhoto()).error(R.drawable.head_defeaut).into(dyImg);

        dyClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscribing sends the shop id through NetUtils and hides the bar at once with a
                // success toast, without waiting for the server.
                if (isLogin){
                    //去关注
                    NetUtils.setFocusShop(ShowSpActivity.this,bd.getShopId());
                    Toast.makeText(ShowSpActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
                    dyLog.setVisibility(View.GONE);
                }else {
                    Intent intent=new Intent(ShowSpActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


        // An isAward of 1 shows the quiz entry that onClick opens through DtH5Activity.
        if (bd.getIsAward()==1){
            isDt.setVisibility(View.VISIBLE);
        }else {
            isDt.setVisibility(View.GONE);
        }

        if (plist.size()==0){
            tagLayout.setVisibility(View.GONE);
        }else {
            tagLayout.setVisibility(View.VISIBLE);

            //动态添加标签
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置边距
            layoutParams.setMargins(15, 15, 15, 15);
                    // Each tag is inflated without a parent and inserted at index i, so chips keep
                    // the server's order; padding is in pixels.
                    for (int i=0;i<plist.size();i++){
                        TextView tv=(TextView) LayoutInflater.from(ShowSpActivity.this).inflate(R.layout.tag_layout,null) ;

                        tv.setText(plist.get(i).getName());
                        tv.setPadding(35,20,35,20);

                        flex.addView(tv, i, layoutParams);
                        // The index is copied to a final local so the anonymous listener can read
                        // it.
                        final int finalI = i;
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(ShowSpActivity.this, TagListActivity.class);
                                intent.putExtra("title",plist.get(finalI).getName());
                                intent.putExtra("id",plist.get(finalI).getId());
                                startActivity(intent);
                            }
                        });
                    }
        }


    }


    /**
     * Stores a local play record only for a logged-in user with a loaded product; all is the total
     * and pos the position, in the same unit.
     */
    private void savePlayRecord( int all,int pos){
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(),"isLogin",false);
        if (!isLogin||bd==null) return;
        // The session token, default "1", is stored as the record's user id.
        String sessionid = (String)SPUtils.get(MyApplication.getContext(), "sessionToken", "1");
        int shopId = (int) SPUtils.get(MyApplication.getContext(),"shopId",1);
        PlayRecordMode mode = new PlayRecordMode();
        mode.setUserId(sessionid);
        mode.setShopId(shopId);
        mode.setProductId(bd.getProductId());
        mode.setProductName(bd.getProductTitle());
        mode.setResourceId(0);
        mode.setResourceName("");
        mode.setType(2);
        mode.setMainPhoto(bd.getMainPhoto());

        // The play date keeps only month and day, so records from different years look the same.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        mode.setPlayDate(date);
        // Percentage truncated toward zero: pos 45 of all 200 gives 22.5 and is stored as "22%";
        // an all of 0 gives an infinite or NaN ratio that the int cast turns into
        // Integer.MAX_VALUE or 0.
        int progress = (int)(((double)pos)/((double)all)*100);
        mode.setDuration(progress+"%");

        // The database is opened for this one insert and closed right after.
        PlayRecordDBDao mbp = new PlayRecordDBDao(MyApplication.getContext());
        mbp.openDataBase();
        mbp.insertBySql(mode);
        mbp.closeDataBase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cached flag so returning from LoginActivity unlocks the login-gated
        // clicks.
        isLogin = (Boolean) SPUtils.get(this, "isLogin", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing on every stop means the video does not keep playing once this screen is
        // covered or backgrounded.
        VideoPlayerManager.instance().releaseVideoPlayer();

    }
    @Override
    public void onBackPressed() {
        // When the player manager reports that it handled back, the activity stays open.
        if (VideoPlayerManager.instance().onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    /**
     *
     * @param type  1 点赞 2 取消点赞
     */
    private void changeSupport(int type){
        // The product id comes from the intent, not from bd, so it matches the id used for the
        // lookup.
        PostRequest request= OkGo.post("http://app.example/product/productSupport"+Utils.appendURL(ShowSpActivity.this) )
                .tag(ShowSpActivity.this)
                .params("productId",getIntent().getIntExtra("id",-1))
                .params("type",type)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Status 0 with code 300 is treated as an expired login: the flag is cleared and
                // the user is sent to login and this screen closes; other failures are ignored and
                // the optimistic like stays on screen.
                if (StatusUtils.getStatus(s)==0){
                    if (StatusUtils.getCode(s)==300){
                        SPUtils.put(MyApplication.getContext(),"isLogin",false);
                        startActivity(new Intent(ShowSpActivity.this,LoginActivity.class));
                        finish();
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
     * Single dispatcher for the views bound in initView and the popup buttons; branches that use
     * bd return at once while it is null.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.isDt:
                if (bd==null) return;
                // Re-reads the preference rather than the cache before opening the quiz page,
                // which gets the award URL, answer batch id and product id.
                isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
                if (!isLogin){
                    startActivity(new Intent(this,LoginActivity.class));
                    finish();
                    return;
                }
                Intent intent=new Intent(this,DtH5Activity.class);
                intent.putExtra("url",bd.getAnswerAwardUrl());
                intent.putExtra("answerBatchId",bd.getAnswerBatchId());
                intent.putExtra("productId",bd.getProductId());
                startActivity(intent);
                break;
            case R.id.llVip:
                if (bd==null) return;
                // The VIP center gets the stored shopId, default 1, and the current VIP flag; this
                // screen closes either way.
                if (isLogin){
                    int shopId = (int) SPUtils.get(ShowSpActivity.this,"shopId",1);
                    Intent intent1=new Intent(this,VipCenterActivity.class);
                    intent1.putExtra("isVip",bd.getIsVIP());
                    intent1.putExtra("shopId",shopId);
                    startActivity(intent1);
                    finish();
                }else {
                    startActivity(new Intent(this,LoginActivity.class));
                    finish();
                }
                break;
            case R.id.toYp:
                if (bd==null) return;
                // Switches to the audio view of the same product only when bd says it has audio,
                // otherwise shows a toast.
                if(bd.getIsAudio()==1){
                    Intent intent1=new Intent(this, AudioDetailActivity.class);
                    intent1.putExtra("id",getIntent().getIntExtra("id",-1));
                    startActivity(intent1);
                    finish();
                }else {
                    Toast.makeText(this, "此产品没有音频资源", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toWz:
                if (bd==null) return;
                // Switches to the article view only when bd says it has an article.
                if(bd.getIsArctile()==1){
                    Intent intent2=new Intent(this, ShowWzActivity.class);
                    intent2.putExtra("id",getIntent().getIntExtra("id",-1));
                    startActivity(intent2);
                    finish();
                }else {
                    Toast.makeText(this, "此产品没有文章资源", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ypCom:
                if (bd==null) return;
                // Hands the comment screen product type 2 and the counts and texts it shows in its
                // header.
                Intent intent3=new Intent(this,CommentActivity.class);
                intent3.putExtra("productId",bd.getProductId());
                intent3.putExtra("productType",2);
                intent3.putExtra("name",bd.getProductTitle());
                intent3.putExtra("proIntro",bd.getProductInstr());
                intent3.putExtra("tag",bd.getCategoryName());
                intent3.putExtra("photo",bd.getMainPhoto());
                intent3.putExtra("num",bd.getVisitNum());
                intent3.putExtra("comTotal",bd.getCommentNum());
                startActivity(intent3);
                break;
            case R.id.ypFx:
                // Opens the share panel with no login check, unlike spFx below.
                shareUrl();
                break;
            case R.id.spFx:
                if (bd == null) return;
                if (isLogin){
                    shareUrl();
                }else {
                    startActivity(new Intent(this,LoginActivity.class));
                    finish();
                }
                break;
            // The four popup share buttons map to shareUrl types 1 to 4; the popup is dismissed
            // first so the share UI is not covered.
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
            case R.id.toBeVip:
                if (bd==null) return;
                if (isLogin){
                    int shopId = (int) SPUtils.get(ShowSpActivity.this,"shopId",1);
                    Intent intent1=new Intent(this,VipCenterActivity.class);
                    intent1.putExtra("isVip",bd.getIsVIP());
                    intent1.putExtra("shopId",shopId);
                    startActivity(intent1);
                    finish();
                }else {
                    startActivity(new Intent(this,LoginActivity.class));
                    finish();
                }
                break;
            case R.id.audio_more:
                if (bd==null) return;
                showMorePop();
                break;
            case R.id.toPoster:
                getPosterUrl();
                break;
            case R.id.scClick:
                popup.dismiss();
                // Reuses the collect listener from showUi by clicking ypSc, so the same login
                // check, request and dialog apply.
                ypSc.performClick();
                break;
        }
    }

    /**
     * toPoster is disabled to stop repeated requests and re-enabled only after a status-1 response
     * is parsed; showMorePop inflates fresh views each time, so a later popup has a clickable
     * button again.
     */
    private void getPosterUrl(){
        toPoster.setClickable(false);
        popup.dismiss();
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (!isLogin){
            startActivity(new Intent(this,LoginActivity.class));
        }else {
            PostRequest request= OkGo.post("http://app.example/product/QRcode"+Utils.appendURL(ShowSpActivity.this) )
                    .tag(ShowSpActivity.this)
                    .params("productId", bd.getProductId())
                    .params("resType", 3);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    if (StatusUtils.getStatus(s)==1){
                        jsonData(s);
                    }
                }

                private void jsonData(String s){
                   try {
                       JSONObject js = new JSONObject(s);
                       // The QR code string from the result is passed on as the "img" extra for
                       // PosterActivity to show.
                       String str = js.getJSONObject("result").getString("productQRcode");
                       Intent intent = new Intent(ShowSpActivity.this, PosterActivity.class);
                       intent.putExtra("img", str);
                       startActivity(intent);
                   }catch (JSONException e){
                       e.printStackTrace();
                   }
                    toPoster.setClickable(true);

                }

            });
        }
    }

    private void showMorePop(){
        // A popup already on screen is left as is instead of stacking a second one.
        boolean isShow = popup != null && popup.isShowing();
        if (isShow) return;
        View popupView = LayoutInflater.from(this).inflate(R.layout.yp_more_pop, null);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置相应的背景
        popup.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow可获得焦点
        popup.setFocusable(true);
        //设置PopupWindow是否能响应外部点击事件
        popup.setOutsideTouchable(true);
        //设置动画
        popup.setAnimationStyle(R.style.PopupWindow);
        //在View的底部显示弹出窗口。
        popup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        // The dismiss listener undoes the dimming applied just below.
        popup.setOnDismissListener(this);
        setOnPopupViewClick(popupView);
        setBackgroundAlpha(0.5f);
    }

    /**
     * Binds and wires the buttons of a newly inflated popup and sets its collect icon from
     * bd.isColl.
     */
    private void setOnPopupViewClick(View view){
        wx1=view.findViewById(R.id.wx1);
        wx2=view.findViewById(R.id.wx2);
        qq1=view.findViewById(R.id.qq1);
        wb1=view.findViewById(R.id.wb1);
        scClick=view.findViewById(R.id.scClick);
        // Local view from the popup that shadows the scImg field of the main screen.
        ImageView scImg=view.findViewById(R.id.scImg);
        toPoster=view.findViewById(R.id.toPoster);

        if (bd.getIsColl() == 1){
            scImg.setImageResource(R.drawable.scmore_c);
        }else {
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
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Shares straight to one platform after a fresh login check: 1 is WEIXIN_CIRCLE, 2 WEIXIN, 3
     * QQ and any other value SINA.
     */
    private void shareUrl(int type){
        if (bd == null) return;
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
        if (!isLogin){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
            return;
        }
        UMWeb web = new UMWeb(bd.getShareUrl());
        web.setTitle(bd.getProductTitle());//标题
        String desc = bd.getIntro();
        // Intros longer than 30 characters are cut to 30 plus "...", so a 40-character intro
        // becomes 33 characters.
        if (desc.length()>30) web.setDescription(desc.substring(0,30)+"...");
        else web.setDescription(desc);
        web.setThumb(new UMImage(this, bd.getMainPhoto()));  //缩略图

        if (type == 1){
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                    .withMedia(web)
                    .setCallback(umShareListener)//回调监听器
                    .share();
        }else if (type == 2){
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                    .withMedia(web)
                    .setCallback(umShareListener)//回调监听器
                    .share();
        }else if (type==3){
            new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)//传入平台
                    .withMedia(web)
                    .setCallback(umShareListener)//回调监听器
                    .share();
        }else {
            new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)//传入平台
                    .withMedia(web)
                    .setCallback(umShareListener)//回调监听器
                    .share();
        }
    }

    /**
     * Opens the share SDK's own panel limited to the same four platforms, with the same title,
     * description and thumbnail as the single-platform version.
     */
    private void shareUrl(){
        if (bd == null) return;
        UMWeb web = new UMWeb(bd.getShareUrl());
        web.setTitle(bd.getProductTitle());//标题
        String desc = bd.getIntro();
        if (desc.length()>30) web.setDescription(desc.substring(0,30)+"...");
        else web.setDescription(desc);
        web.setThumb(new UMImage(this, bd.getMainPhoto()));  //缩略图
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)//自定义展示面板上的平台
                .setCallback(umShareListener).open();
    }

    /**
     * Shared by both share paths; the SDK reports here once a share started by either path ends.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            //分享成功的回调
            Toast.makeText(ShowSpActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            // A successful share is reported to the server with the stored shopId, default -1, the
            // platform name and type 1.
            int shopId = (int) SPUtils.get(ShowSpActivity.this,"shopId",-1);
            NetUtils.shareT(ShowSpActivity.this,
                    shopId,bd.getProductId(),share_media.toString(),1);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ShowSpActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(ShowSpActivity.this, " 分享取消啦", Toast.LENGTH_SHORT).show();
        }
    };




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share SDK can finish shares that came back from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Collect confirmation dialog, recreated on every add and closed by timer or onDestroy.
     */
    Dialog scDialog;
    ImageView scImg;
    private void showScDialog(){
        // Each collect builds a new dialog and restarts the shared timer, which dismisses
        // whichever dialog scDialog holds when it finishes.
        scDialog=new Dialog(ShowSpActivity.this,R.style.CustomDialog);
        scDialog.setContentView(R.layout.dialog_sc);
        Window window = scDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置显示的位置
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        scDialog.show();
        timer.start();
    }

    /**
     * Runs for 1000 ms with 10 ms ticks that do nothing; only onFinish matters, closing the
     * collect dialog after one second.
     */
    CountDownTimer timer=new CountDownTimer(1000,10) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            scDialog.dismiss();
        }
    };



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Routes the back key through onBackPressed so the player manager sees it first; returning
        // true stops default back handling running again.
        if (KeyEvent.KEYCODE_BACK== keyCode) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onDismiss() {
        // Restores full window opacity whenever the popup closes, whether by a button or an
        // outside touch.
        setBackgroundAlpha(1f);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so onFinish cannot run after the activity is gone, and dismisses a
        // dialog still showing so its window is not leaked.
        timer.cancel();
        if (scDialog != null && scDialog.isShowing()) {
            scDialog.dismiss();
        }
        // Unregistering balances the registration in onCreate so the bus stops delivering "video"
        // events to a destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
