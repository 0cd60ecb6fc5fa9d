/*
 * Keeps listening records as LitePal PlayRecordMode rows, where a record is identified by product
 * id, resource id, user id and type. saveData removes any row with that key before saving, so
 * saving through it keeps one row per key.
 */
package com.bratetia.xjlisten.utils;

import com.bratetia.xjlisten.mode.PlayRecordMode;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
*说明：收听时的声音记录
*/
public class PlayRecordUtils {
    public static void saveData(PlayRecordMode recordMode) {
        deleteData(recordMode);
        recordMode.save();
    }

    //查询是否含有该数据
    public static boolean isSave(PlayRecordMode recordMode) {
        List list = DataSupport.where("productId=? and resourceId=? and userId=? and type=?", "" + recordMode.getProductId(),
                "" + recordMode.getResourceId(), recordMode.getUserId(), "" + recordMode.getType()).find(PlayRecordMode.class);
        return list.size() > 0;
    }

    /**
     * 查询数据前20条的数据
     */
    public static List<PlayRecordMode> selectAll() {
        // The 20 highest ids across all users, with no filter by user.
        return DataSupport.order("id desc").limit(20).find(PlayRecordMode.class);
    }

    //删除一条数据
    public static void deleteData(PlayRecordMode recordMode) {
        // isSave runs the same filter first, so a missing record leads to no delete call.
        if (isSave(recordMode))
            DataSupport.deleteAll(PlayRecordMode.class, "productId=? and resourceId=? and userId=? and type=?", "" + recordMode.getProductId(),
                    "" + recordMode.getResourceId(), recordMode.getUserId(), "" + recordMode.getType());
    }

    //批量删除
    public static void deleteAll() {
        DataSupport.deleteAll(PlayRecordMode.class);
    }
}
