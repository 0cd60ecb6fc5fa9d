/*
 * Shows the user's QR code images in a swiping pager and shares the image on screen to WeChat,
 * WeChat Moments, QQ or Sina through the UMeng share SDK. doBusiness styles the status bar and
 * sends one request. showUi splits the reply by code into wxList and qqList and turns them into
 * pages and indicator dots. The page listener keeps selectPosition current, and the share board
 * listener uses it to pick an image from both lists. The share callbacks, onRestart and
 * onActivityResult keep the spinner and share button in step with each share.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.QrCodePagerAdapter;
import com.bratetia.xjlisten.mode.QrcodeMode;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.ViewPagerIndicator;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExQrCodeActivity extends BaseActivity {

    private ImageView back;
    private ViewPager pager;
    private LinearLayout indicatorLayout;//底部小点的layout
    private TextView shareButton;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Runs when a platform is tapped on the board that shareUrl opens. Both images are built from
     * the same selectPosition, so that index must be valid in wxList and in qqList; showUi keeps
     * it below the smaller size. WeChat and Moments get the wxList image, while QQ and the last
     * branch get the qqList image. The match is on the enum name string, so any platform other
     * than WEIXIN, WEIXIN_CIRCLE or QQ falls to the SINA branch; with the board's four entries,
     * that means Sina only.
     */
    private ShareBoardlistener shareBoardlistener=new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage wxImage=new UMImage(ExQrCodeActivity.this,wxList.get(selectPosition));
            wxImage.compressStyle= UMImage.CompressStyle.SCALE;

            UMImage qqImage=new UMImage(ExQrCodeActivity.this,qqList.get(selectPosition));
            qqImage.compressStyle= UMImage.CompressStyle.SCALE;
            if(share_media.toString().equals("WEIXIN")){
                //微信
                new ShareAction(ExQrCodeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(wxImage)
                        .setCallback(umShareListener).share();

            }else if(share_media.toString().equals("WEIXIN_CIRCLE")){
                //微信朋友圈
                new ShareAction(ExQrCodeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(wxImage)
                        .setCallback(umShareListener).share();
            }else if(share_media.toString().equals("QQ")){
                //QQ好友
                new ShareAction(ExQrCodeActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(qqImage)
                        .setCallback(umShareListener).share();
            }else{
                //代表新浪微博
                new ShareAction(ExQrCodeActivity.this).setPlatform(SHARE_MEDIA.SINA).withMedia(qqImage)
                        .setCallback(umShareListener).share();
            }

        }
    };
    /**
     * Image URLs of the "wx" and "qq" entries from the server, filled only by showUi; while either
     * list is empty, the share button does nothing.
     */
    ArrayList<String> wxList=new ArrayList<>();
    ArrayList<String> qqList=new ArrayList<>();
    /**
     * Drives the spinner and share button through one share. onStart disables the button, and each
     * of result, error and cancel enables it again, so taps are ignored while a share is in
     * flight.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            loadingIndicator.show();
            shareButton.setEnabled(false);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ExQrCodeActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            // Reports the successful share to the server with the platform name and the fixed
            // value 6.
            NetUtils.shareE(ExQrCodeActivity.this,share_media.toString(),6);
            loadingIndicator.hide();
            shareButton.setEnabled(true);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ExQrCodeActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            loadingIndicator.hide();
            shareButton.setEnabled(true);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

            loadingIndicator.hide();
            shareButton.setEnabled(true);
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_exqrcode;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                this.finish();
                break;
            case R.id.fx:
                // Stops sharing before the reply has filled both lists, or when the server sent no
                // entry for one of them; the share listener indexes both.
                if(wxList.size()==0||qqList.size()==0){
                    return;
                }
                shareUrl();
                break;
        }
    }

    private void shareUrl() {

        new ShareAction(ExQrCodeActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener).open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode,  data);
    }

    @Override
    public void initView(View view) {
        back=$(R.id.back);
        pager=$(R.id.id_viewpager);
        indicatorLayout=$(R.id.ll);
        shareButton=$(R.id.fx);
        loadingIndicator=$(R.id.avi);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //修改状态栏颜色，深色、浅色
                .init();
        getQrcode();
    }

    /**
     * Posts to the QR code endpoint with the query that Utils.appendURL adds, tagged with this
     * activity. Only a reply with status 1 is parsed: result.list holds entries, each with a code,
     * a name and a nested list whose url fields become the entry's slist. Any other status leaves
     * the lists empty; a parse error only hides the spinner.
     */
    private void getQrcode() {
        OkGo.post("http://api.example/user/myExpandQRcode"+ Utils.appendURL(ExQrCodeActivity.this)).tag(this).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        jsonData(response);
                    }

                    @Override
                    public void onCacheSuccess(String response, Call call) {
                        super.onCacheSuccess(response, call);
                    }

                    private void jsonData(String s){
                        if(StatusUtils.getStatus(s)==1){
                            try {
                                JSONArray jsonArray = new JSONObject(s).getJSONObject("result").getJSONArray("list");
                                ArrayList<QrcodeMode> list=new ArrayList<>();
                                for(int i=0;i<jsonArray.length();i++){
                                    QrcodeMode qrcodeMode=new QrcodeMode();
                                   String code= jsonArray.getJSONObject(i).getString("code");
                                   String name=jsonArray.getJSONObject(i).getString("name");

                                    JSONArray array = jsonArray.getJSONObject(i).getJSONArray("list");
                                    ArrayList<String> l=new ArrayList<>();
                                    for(int j=0;j<array.length();j++){
                                        l.add(array.getJSONObject(j).getString("url"));
                                    }
                                    qrcodeMode.setCode(code);
                                    qrcodeMode.setName(name);
                                    qrcodeMode.setSlist(l);

                                    list.add(qrcodeMode);
                                }
                                showUi(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingIndicator.hide();
                            }
                        }
                    }
                });
    }

    /**
     * Adds the urls of every "wx" entry to wxList and of every "qq" entry to qqList, then builds
     * one page per pair. For example, 3 wx urls and 2 qq urls give count 2: the adapter gets the
     * first 2 qq urls, the indicator shows 2 dots, and selectPosition stays in 0..1, which is
     * valid for both lists.
     */
    private void showUi(ArrayList<QrcodeMode> list) {

        for(int i=0;i<list.size();i++){
            if(list.get(i).getCode().equals("wx")){
                wxList.addAll(list.get(i).getSlist());
            }
            if(list.get(i).getCode().equals("qq")){
                qqList.addAll(list.get(i).getSlist());
            }
        }

        // Hidden before the count check, so the spinner stops even when no pages are shown.
        loadingIndicator.hide();
        int count=Math.min(qqList.size(),wxList.size());
        if(count==0){
            return;
        }
        pager.setPageMargin(60);
        pager.setOffscreenPageLimit(3);
        // The qq sublist is copied into a new list, so the adapter's list does not share storage
        // with qqList.
        QrCodePagerAdapter pagerAdapter = new QrCodePagerAdapter(this,new ArrayList<>(qqList.subList(0,count)),wxList);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new ScaleInTransformer());
        // Subclassed so that each page change also records selectPosition for the share listener;
        // the dots still change through ViewPagerIndicator's own onPageSelected, which is called
        // first.
        ViewPagerIndicator qrCodePagerIndicator=new ViewPagerIndicator(this,pager,indicatorLayout,count){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectPosition=position;
            }
        };
        pager.setOnPageChangeListener(qrCodePagerIndicator);//小点跟着变化
    }

    /**
     * Index of the page on screen; 0 matches the pager's first page before any swipe.
     */
    int selectPosition=0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    /**
     * Resets the spinner and button on return to this activity, in case no share callback restored
     * them.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadingIndicator.hide();
        shareButton.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UMeng analytics needs onResume and onPause paired in each activity to track sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
