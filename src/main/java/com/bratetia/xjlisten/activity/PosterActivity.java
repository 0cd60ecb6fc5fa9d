/*
 * Displays a poster whose image URL arrives in the "img" intent extra, sized relative to the
 * screen width. The user can share it to one of four social platforms or save it with a long
 * press. imgUrl, set in doBusiness, is shared state: sharing and saving both do nothing while it
 * is empty. Sharing requires the stored login flag; a share-callback listener toggles a loading
 * indicator, and onActivityResult forwards results to the share SDK. Saving downloads the image
 * into external storage under a timestamp name, then registers it with the media store and the
 * media scanner.
 */
package com.bratetia.xjlisten.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.utils.SPUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosterActivity extends BaseActivity {
    private LinearLayout back;
    private ImageView img;
    private LinearLayout wxFx,pyqFx,qqFx,wbFx;
    /**
     * Loading indicator: shown when a share starts, hidden on every share outcome, and hidden
     * again in doBusiness, onStart and onRestart.
     */
    private AVLoadingIndicatorView avi;
    private InputMethodManager imm;

    /**
     * 此处为ShareAction的回调接口
     */
    private UMShareListener umShareListener = new UMShareListener() {
        // Each of the three callbacks below hides the indicator that this one shows, whether the
        // share succeeds, fails or is cancelled.
        @Override
        public void onStart(SHARE_MEDIA platform) {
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
    public int bindLayout() {
        return R.layout.activity_poster;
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
        // Maps buttons to share types: p_pyq to 1, p_wx to 2, p_qq to 3, p_wb to 4.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.p_wx:
                shareUrl(2);
                break;
            case R.id.p_pyq:
               shareUrl(1);
                break;
            case R.id.p_qq:
                shareUrl(3);
                break;
            case R.id.p_wb:
                shareUrl(4);
                break;
        }
    }

    private void shareUrl(int type){
        // There is nothing to share until doBusiness has read a non-empty URL from the intent.
        if(imgUrl == null || TextUtils.isEmpty(imgUrl)){
            return;
        }
        // The login flag defaults to false when it has never been stored.
        boolean isLogin = (boolean) SPUtils.get(MyApplication.getContext(), "isLogin",false);
        // Without a login the user is sent to LoginActivity through startAcAndEnd, and nothing is
        // shared.
        if(!isLogin){
            //去登录
            startAcAndEnd(LoginActivity.class);
            return;
        }
        UMImage image = new UMImage(PosterActivity.this, imgUrl);
        // SCALE tells the share SDK to scale the image when compressing it.
        image.compressStyle = UMImage.CompressStyle.SCALE;
        // Type 1 goes to WEIXIN_CIRCLE, 2 to WEIXIN and 3 to QQ; 4, and any other value, falls to
        // the final SINA branch.
        if(type == 1){
            new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(image)
                    .setCallback(umShareListener)
                    .share();
        }else if(type == 2){
            new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(image)
                    .setCallback(umShareListener)
                    .share();
        }else if(type == 3){
            new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(image)
                    .setCallback(umShareListener)
                    .share();
        }else{
            new ShareAction(PosterActivity.this).setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(image)
                    .setCallback(umShareListener)
                    .share();
        }

    }
    /**
     * Starts as an empty string, so the emptiness checks in shareUrl and the long-press handler
     * block both actions until doBusiness sets the URL.
     */
    String imgUrl = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK only sees the results of the platform apps it launched if they are
        // forwarded here.
        UMShareAPI.get(PosterActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView(View view) {
        back = $(R.id.back);
        img = $(R.id.posterImg);
        wxFx = $(R.id.p_wx);
        pyqFx = $(R.id.p_pyq);
        qqFx = $(R.id.p_qq);
        wbFx = $(R.id.p_wb);
        avi = $(R.id.avi);
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(imgUrl == null || TextUtils.isEmpty(imgUrl)){
                    return false;
                }
                Toast.makeText(MyApplication.getContext(),"保存中···",Toast.LENGTH_SHORT).show();
                saveImg(imgUrl);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    private void saveImg(final String mUrl){
        // The current timestamp becomes the file name; "sss" pads the seconds to three digits.
        String name = new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date());
        final DownloadManager downloadManager = DownloadService.getDownloadManager(PosterActivity.this);
        // The target directory is the root of external storage; it is created if it does not
        // exist.
        final File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The full file path is the storage root, a slash, the timestamp and ".png".
        final String path = directory.getAbsolutePath().concat("/").concat(name+".png");

        DownloadInfo downloadInfo = null;
        downloadInfo = new DownloadInfo.Builder().setUrl(mUrl)
                .setPath(path)
                .build();

        downloadInfo.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onWaited() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onDownloading(long progress, long size) {
            }

            @Override
            public void onDownloadSuccess() {
                Toast.makeText(MyApplication.getContext(),"保存成功:"+path,Toast.LENGTH_SHORT).show();
                try {
                    // Copies the saved file into the media store. A FileNotFoundException is only
                    // printed, and the scanner broadcast below is still sent.
                    MediaStore.Images.Media.insertImage(PosterActivity.this.getContentResolver(), path, name + ".png", null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
                PosterActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onDownloadFailed(DownloadException e) {
                  // A failed download is logged, and the user is told the save failed.
                  e.printStackTrace();
                  Toast.makeText(MyApplication.getContext(),"网络出错",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRemoved() {

            }

        });
        // Queues the download; only the success and failure callbacks above act on the result.
        downloadManager.download(downloadInfo);
    }

    /**
     * 隐藏软件盘
     */
    private void downSoftInput() {
        // Only calls hideSoftInputFromWindow when the service lookup returned a manager.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    @Override
    public void setListener() {
        back.setOnClickListener(this);
        wxFx.setOnClickListener(this);
        pyqFx.setOnClickListener(this);
        qqFx.setOnClickListener(this);
        wbFx.setOnClickListener(this);

    }

    @Override
    public void doBusiness(Context mContext) {
        ImmersionBar.with(this).transparentStatusBar().
                statusBarDarkFont(false).
                init();
        hideBottomUIMenu();
        imgUrl = getIntent().getStringExtra("img");
        // The poster is 70% of the screen wide and 1.34 times that high. For example, a 1080 px
        // screen gives 756 px wide and (int)(756 × 1.34) = 1013 px high.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        layoutParams.width = (int)(getScreenWidth() * 0.7);
        layoutParams.height = (int)((getScreenWidth() * 0.7) * 1.34);
        img.setLayoutParams(layoutParams);
        // book_def is shown while the image loads and also if loading fails.
        Glide.with(MyApplication.getContext()).load(imgUrl)
                .placeholder(R.drawable.book_def)
                .error(R.drawable.book_def).into(img);
        avi.hide();
    }

    private int getScreenWidth(){
        // Returns the display width in pixels, taken from the application context's window
        // manager.
        WindowManager wm2 = (WindowManager) MyApplication.getContext().getSystemService(MyApplication.getContext().WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm2.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        return width;
    }

    //隐藏虚拟按键
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // Only API 12 to 18 reach this branch, where only the navigation bar is hidden. API 11
            // and below get no change.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // On API 19+, the status bar is hidden as well, and IMMERSIVE_STICKY brings the bars
            // back only briefly when the user swipes from the edge.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the keyboard, navigation bar and indicator on every start, whether or not a share
        // callback arrived while the activity was away.
        downSoftInput();
        hideBottomUIMenu();
        avi.hide();
    }

    @Override
    protected void onRestart() {
        // Android calls onStart right after onRestart, so on a restart these three steps run
        // twice.
        super.onRestart();
        downSoftInput();
        hideBottomUIMenu();
        avi.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
