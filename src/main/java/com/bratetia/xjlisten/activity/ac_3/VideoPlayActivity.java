/*
 * Shows one video from the intent's resUrl, with the chapter's HTML text below it. onCreate reads
 * the intent extras, binds the views, starts playback in toPlay, and then init posts a
 * chapterDetail request for productId. A successful reply goes through jsonData into showUi, which
 * renders the chapter content in the X5 web view. A posted EventBus String "video" makes
 * videoStatus report playback progress through SimpleUtils.upRecord. The player is released in
 * onStop through the VideoPlayerManager singleton, and the EventBus registration made in onCreate
 * is removed in onDestroy.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.bratetia.xjlisten.mode.CourseDetailListMode;
import com.bratetia.xjlisten.utils.SimpleUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.ycvideo.VideoControll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.smtt.sdk.WebViewClient;

import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.yczbj.ycvideoplayerlib.VideoPlayer;
import org.yczbj.ycvideoplayerlib.VideoPlayerManager;

public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Filled from the intent in onCreate; tilte is shown both in spTitle and in the player
     * controller.
     */
    private String tilte, resUrl;
    private String photo;
    private TextView spTitle;
    private VideoPlayer videoPlayer;
    private int productId;
    private int categoryId;
    private ImageView back;
    private X5WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        openCj();
        // The check stops the activity being registered twice, which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tilte = getIntent().getStringExtra("title");
        resUrl = getIntent().getStringExtra("resUrl");
        photo = getIntent().getStringExtra("photo");
        // When either extra is missing it becomes 1, so the chapter request and the progress
        // record then use id 1.
        productId=getIntent().getIntExtra("productId",1);
        categoryId=getIntent().getIntExtra("categoryId",1);

        // initView must run first, because toPlay and showUi use the view fields it assigns.
        initView();
        toPlay();
        init();
    }

    private void init() {
        // The product id is sent as the "id" parameter, and Utils.appendURL adds its query suffix
        // to the endpoint. The request is tagged with this activity.
        PostRequest request = OkGo.post("http://app.listen-service.example/bookCourse/chapterDetail"+Utils.appendURL(this)).tag(this).params("id", productId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Only replies that StatusUtils accepts are parsed; otherwise the web view stays
                // empty.
                boolean isStatus= StatusUtils.getIsStatus(s);
                if (isStatus){
                    jsonData(s);
                }
            }
        });
    }

    private void jsonData(String s) {

        try {
            JSONObject josnObj=new JSONObject(s);
            JSONObject rObj=josnObj.getJSONObject("result");
            JSONObject cObj=rObj.getJSONObject("chapter");
                // The nested result.chapter object is turned back into a string and mapped onto
                // CourseDetailListMode by fastjson. A missing key throws JSONException, which is
                // only printed.
                CourseDetailListMode mode= JSON.parseObject(cObj.toString(),CourseDetailListMode.class);
            showUi(mode);



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showUi(CourseDetailListMode mode) {
        // The chapter content is an HTML string rendered with no base URL, so relative links and
        // images have nothing to resolve against.
        web.loadDataWithBaseURL(null,mode.getContent(),"text/html","utf-8",null);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBlockNetworkImage(false);
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Once the page finishes, the web view is measured again with UNSPECIFIED specs so
                // it takes the natural size of its content.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //重新测量
                web.measure(w, h);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String s) {
                //下面的代码是重写了网页加载，点击网页中失效的链接不会打开自带的浏览器
                return true;
            }
        });
    }

    private void toPlay() {
        // With no resUrl, the title, controller and playback are all skipped, and only the chapter
        // text is loaded.
        if (resUrl == null)
            return;

        spTitle.setText(tilte);


        videoPlayer.setUp(resUrl,null);
        //视频是否从上传位置开始播放
        videoPlayer.continueFromLastPosition(false);

        VideoControll controller = new VideoControll(this);
        controller.setTitle(tilte);

        controller.setMemberType(true,true,0,false);
        // The cover photo is loaded with the application context into the controller's image view.
        Glide.with(MyApplication.getContext()).load(photo).into(controller.imageView());

        videoPlayer.setController(controller);
        // The controller is attached before start so that playback runs under it.
        videoPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the activity stops, the shared manager releases the current player.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }


    @Override
    public void onBackPressed() {
        // The player manager handles back first; the activity closes only when the manager reports
        // that it did not.
        if (VideoPlayerManager.instance().onBackPressed()){
            return;
        } else {
            super.onBackPressed();
        }
    }
    @Subscribe
    public void videoStatus(String e){
        // Other event strings are ignored. For example, position 30000 and duration 120000 give f
        // = 0.25, which the "#0" format turns into "25".
        if (e.equals("video")){
            float f=( float)videoPlayer.getCurrentPosition()/(float)videoPlayer.getDuration();
            DecimalFormat df = new DecimalFormat( "#0" );
            String s = df.format(f*100);
            // The percentage string and the raw position are sent together with productId and
            // categoryId.
            SimpleUtils.upRecord(productId,0,categoryId,s, videoPlayer.getCurrentPosition(),5);}
    }
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        videoPlayer=findViewById(R.id.video_player);
        spTitle=findViewById(R.id.spTitle);
        web=findViewById(R.id.web);
        back.setOnClickListener(this);
    }
    private void openCj() {
        // The transparent status bar with dark icons is applied only above API 19; older devices
        // keep the default bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(true)
                    .init();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                // The back arrow is the only view that registers this listener.
                finish();
                break;
                default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration made in onCreate, so events stop reaching an activity that
        // has been destroyed.
        EventBus.getDefault().unregister(this);
    }
}
