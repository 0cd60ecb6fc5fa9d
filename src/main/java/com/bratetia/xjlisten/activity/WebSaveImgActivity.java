/*
 * Shows a web page from the "url" intent extra in an X5 web view, with an optional "title" extra
 * in the top bar, and stops music playback on entry. The page client shows the loading indicator
 * when a page starts and hides it when the page finishes. Long-pressing an image asks for
 * confirmation, then stores the image URL in picUrl and starts a worker thread that queues a
 * download to external storage and registers the file with the media store. Page script can close
 * the screen or hide the top bar through the "stub" bridge. A share listener and fxImg send an
 * image to the WEIXIN platform, and onActivityResult passes results back to the share SDK.
 */
package com.bratetia.xjlisten.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import com.gyf.barlibrary.ImmersionBar;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.PlayerService;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebSaveImgActivity extends BaseActivity{
    private ImageView back;
    private X5WebView web;
    private AVLoadingIndicatorView avi;
    private TextView titleTx;
    private LinearLayout topBar;

    @Override
    public int bindLayout() {
        return R.layout.activity_websaveimg;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void initView(View view) {
        back=$(R.id.back);
        web=$(R.id.x5Webv);
        avi=$(R.id.avi);
        titleTx=$(R.id.topTitle);
        topBar=$(R.id.topBar);
    }

    @Override
    public void setListener() {
        // Only the back view is registered, so widgetClick only needs the back id.
        back.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        //沉浸式
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();

        //标题
        String Title=getIntent().getStringExtra("title");
        if(Title!=null){
            titleTx.setText(Title+"");
        }

        //音乐停掉
        stopService(new Intent(this, PlayerService.class));
        // After stopping the service, a new PlayerService instance is asked whether it is playing,
        // and stop() runs only if getIsPlaying reports true.
        PlayerService playerService=new PlayerService();
        if(playerService.getIsPlaying()){
            playerService.stop();
        }

        // The extra is passed to loadUrl as is, with nothing added to it.
        String url=getIntent().getStringExtra("url");
        //加载h5
        web.loadUrl(url);

        // The client is set after loadUrl is called, and from then on it drives the indicator:
        // onPageStarted shows it and onPageFinished hides it.
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                avi.show();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                avi.hide();
            }
        });

        //长按图片
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The hit test describes the element under the last touch, and its type decides
                // whether the save dialog is offered.
                final WebView.HitTestResult hitTestResult = web.getHitTestResult();
                //如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebSaveImgActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // For IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE, getExtra holds the image
                            // URL. It is kept in the picUrl field and then handed to the worker
                            // thread.
                            picUrl=hitTestResult.getExtra();
                            // savePic runs off the UI thread, so no view is touched inside it.
                            // Results are reported through the download listener's toasts.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    savePic(picUrl);
                                }
                            }).start();

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                    // Returning true consumes the long press on images. Other hit types return
                    // false, so the web view's default handling still runs.
                    return true;
                }
                return false;
            }
        });

        //js与java交互
        web.addJavascriptInterface(new JsToJava(),"stub");
    }

    private class JsToJava{

        //关闭此次H5
        @JavascriptInterface
        public void close(int aa,int bb,int cc) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        //隐藏标题栏
        @JavascriptInterface
        public void hidenBar(int aa,int bb,int cc) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Every outcome hides the indicator that onStart shows. Success and error also show a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            avi.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WebSaveImgActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            avi.hide();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebSaveImgActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            avi.hide();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            avi.hide();
        }
    };
    /**
     * The path may be local or a network address. The thumbnail is always the launcher icon, and
     * the share goes straight to WEIXIN without a share board.
     */
    private void fxImg(String path){
        UMEmoji emoji = new UMEmoji(WebSaveImgActivity.this,path);//本地或者是网络路径
        emoji.setThumb(new UMImage(this,R.mipmap.ic_launcher));//缩略图
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(emoji).setCallback(umShareListener).share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required so the share SDK receives the results of the apps it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * picUrl is written on the UI thread in the dialog's confirm button and read on the worker
     * thread. Inside savePic, the path field is shadowed by a local final path.
     */
    String picUrl;
    String path="";
    private void savePic(String picUrl){
        //文件名
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmsss");
        final String timeStamp = dateFormat.format(new Date());

        final DownloadManager downloadManager= DownloadService.getDownloadManager(this);

        //获取本地路径
        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }

        final String path;
        // The extension depends on a plain substring test. A URL ending "a.gif?x=1" or "b.GIF"
        // gets .gif, "c.Gif" gets .jpg, and so does any other URL.
        if(picUrl.contains("gif")||picUrl.contains("GIF")){
            path = file.getAbsolutePath().concat("/").concat(timeStamp+".gif");
        }else {
            path = file.getAbsolutePath().concat("/").concat(timeStamp+".jpg");
        }
        DownloadInfo info = new DownloadInfo.Builder().setUrl(picUrl)
                .setPath(path)
                .build();
        info.setDownloadListener(new DownloadListener() {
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
                // The toast uses the application context and shows the full saved path.
                Toast.makeText(MyApplication.getContext(),"保存成功:"+path,Toast.LENGTH_SHORT).show();

                try {
                    // insertImage also adds the saved file to the MediaStore images. A
                    // FileNotFoundException is only printed, and the scan broadcast below still
                    // runs.
                    MediaStore.Images.Media.insertImage(getContentResolver(), path, new File(path).getName(), null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                //更新相册
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
                sendBroadcast(intent);

            }
            @Override
            public void onDownloadFailed(DownloadException e) {
                e.printStackTrace();
                Toast.makeText(MyApplication.getContext(),"网络出错",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onRemoved() {

            }
        });
        // The download is only queued here. Completion or failure is reported later through the
        // listener callbacks above.
        downloadManager.download(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //沉浸式释放资源
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void initParms(Bundle parms) {

    }
}
