/*
 * Caches JSON strings for product lists in a LitePal table of PlayListCache rows, keyed by five
 * caller values plus the app's version name. saveCache uses hasCache to choose between updating
 * the matching rows and inserting a new one, and initCache reads the JSON back; all three build
 * the same six-column filter. Because the version name is part of every key, rows written under an
 * earlier app version stop matching after an upgrade and stay in the table until deleteAllCache
 * clears it.
 */
package com.bratetia.xjlisten.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.mode.PlayListCache;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
*说明：产品列表的数据保存
*/
public class PlayListCacheUtils {
    /**
     * 是否已有产品列表的缓存数据
     */
    public static boolean hasCache(int type, int productType, int shopId, int isFree, String time) {
        // A null time never counts as cached, so saveCache then takes the insert branch.
        if (time == null)
            return false;
        // Arguments map to columns by position, not by name: type is matched against productId,
        // productType against type, isFree against categoryId and time against params.
        List<PlayListCache> caches = DataSupport.where("productId=? and type=? and shopId=? and categoryId=? and params=?" +
                        " and verson=?", "" + type, "" + productType, "" + shopId, "" + isFree, time,
                getVerson()).find
                (PlayListCache.class);
        return caches.size() > 0;

    }

    /**
     * 产品列表的数据保存
     */
    public static void saveCache(int type, int productType, int shopId, int isFree, String time,
                                 String json) {
        if (hasCache(type, productType, shopId, isFree, time)) {
            ContentValues values = new ContentValues();

            values.put("json", json);
            values.put("verson", getVerson());
            // Only json really changes here; verson is already part of the filter, so it is
            // written back with the same value.
            DataSupport.updateAll(PlayListCache.class, values,
                    "productId=? and type=? and shopId=? and categoryId=? and params=?" +
                            " and verson=?",
                    "" + type, "" + productType, "" + shopId, "" + isFree, time, getVerson());
        } else {
            new PlayListCache(type, productType, shopId, isFree, time, getVerson(), json).save();
        }
    }

    /**
     * 读取产品列表的缓存数据，没有时返回null
     */
    public static String initCache(int type, int productType, int shopId, int isFree,
                                   String time) {
        List<PlayListCache> caches = DataSupport.where("productId=? and type=? and shopId=? and categoryId=? and params=?" +
                " and verson=?", "" + type, "" + productType, "" + shopId, "" + isFree, time,
                getVerson()).find(PlayListCache.class);
        if (caches.size() > 0) {
            // If several rows match, the first one the query returns is used.
            return caches.get(0).getJson();
        } else {
            return null;
        }
    }

    public static void deleteAllCache() {
        DataSupport.deleteAll(PlayListCache.class);
    }

    public static String getVerson() {
        PackageInfo pi = getPackageInfo(MyApplication.getContext());
        String vName = "" + pi.versionName;
        return vName;
    }


    /**
     * 获取apk包的信息
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

}
