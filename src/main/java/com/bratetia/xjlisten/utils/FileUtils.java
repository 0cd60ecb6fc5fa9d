/*
 * Writes the head and recommend images as JPEGs into a fixed folder on external storage, creating
 * the folder first. It also decodes downscaled bitmaps from files and checks whether a named image
 * exists in a second folder.
 */
package com.bratetia.xjlisten.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像、推荐图片的本地文件
 */
public class FileUtils {

    public static String IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rryImg/";

    // 按宽高缩小图片
    public static Bitmap ratio(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        // Doubles the power-of-two sample while the halved size still covers both targets. For
        // example, a 4000x3000 image with a 1000x700 target stops at sample 4, giving 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static void saveHeadImg(Bitmap bitmap) {
        saveImg(bitmap, "head.jpg");
    }

    public static void saveRecommendImg(Bitmap bitmap) {
        saveImg(bitmap, "recommend.jpg");
    }

    private static void saveImg(Bitmap bitmap, String name) {
        if (bitmap == null) return;
        creatImageFile();
        // Quality 90 and a fixed file name mean each save overwrites the previous file.
        // Try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(IMG_PATH + name)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void creatImageFile() {
        File dir = new File(IMG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    // 启动广告图是否已下载，name 形如 "/xxx.jpg"
    public static boolean imgHas(String name) {
        return new File(Environment.getExternalStorageDirectory(), "rryPic" + name).exists();
    }
}
