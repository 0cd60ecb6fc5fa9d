/*
 * Supplies the pages of a ViewPager that shows images, one per page. The page count comes from
 * slist, but each page's image URL comes from wxList at the same position. instantiateItem
 * inflates a page, loads the image with Glide and adds a long-press that saves it. saveImg queues
 * a download to the external storage root under a timestamp name. On success its listener
 * registers the file with MediaStore and broadcasts a media scan. destroyItem removes the same
 * view that instantiateItem added, and isViewFromObject matches it because the page view itself
 * serves as the key object.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QrCodePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> slist;
    /**
     * Holds image URLs indexed by page position. It must have at least getCount() entries, or
     * instantiateItem fails for the later pages.
     */
    private ArrayList<String> wxList;

    public QrCodePagerAdapter(Context context, ArrayList<String> slist,ArrayList<String> wxList) {
        this.context = context;
        this.slist = slist;
        this.wxList=wxList;
    }

    @Override
    public int getCount() {
        return slist.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh view is inflated for every page, because PagerAdapter does not recycle views the
        // way list adapters do.
        View view= LayoutInflater.from(context).inflate(R.layout.item_codeimg,null);
        ImageView img=view.findViewById(R.id.img);
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context,"保存中···",Toast.LENGTH_SHORT).show();
                saveImg(wxList.get(position));
                return false;
            }
        });
        // The placeholder is shown until Glide finishes loading the URL.
        Glide.with(MyApplication.getContext()).load(wxList.get(position)).placeholder(R.drawable.code_deimg).into(img);
        container.addView(view);
        // Returning the added view makes it the page's key object, which isViewFromObject and
        // destroyItem rely on.
        return view;
    }

    /**
     * The parameter is a single image URL. Its name does not refer to the slist field.
     */
    private void saveImg(String slist) {
        // The file name comes from the current time, so each save goes to a new file unless two
        // saves produce the same formatted timestamp.
        final String fileName = new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date());
        DownloadManager downloadManager = DownloadService.getDownloadManager(context);
        // The image is saved directly under the external storage root. mkdirs runs only if that
        // directory is missing.
        final File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        final String path = dirFile.getAbsolutePath().concat("/").concat(fileName + ".jpg");

        // Binds the URL to the target path. Of the listener callbacks below, only success and
        // failure do anything.
        DownloadInfo info = new DownloadInfo.Builder().setUrl(slist).setPath(path)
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
            public void onRemoved() {

            }

            @Override
            public void onDownloading(long progress, long size) {

            }

            // Shows the saved path, then inserts the file into MediaStore under the name fileName
            // plus ".jpg". A FileNotFoundException from the insert is only logged, and the scan
            // broadcast still goes out afterwards.
            @Override
            public void onDownloadSuccess() {
                Toast.makeText(context, "保存成功:" + path, Toast.LENGTH_SHORT).show();
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            path, fileName + ".jpg", null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));      //这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
            }

            // Every download failure shows the same network-error message, whatever the cause.
            @Override
            public void onDownloadFailed(DownloadException e) {
                e.printStackTrace();
                Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
            }
        });
        // The download runs asynchronously, and the listener callbacks arrive later.
        downloadManager.download(info);
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works here because instantiateItem returns the page view itself.
        return view==o;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
