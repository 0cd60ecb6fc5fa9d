/*
 * Keeps AudioRecord rows through LitePal's DataSupport, identifying a record by its productId and
 * resId pair. saveData deletes any rows with the same pair before saving, so saving through it
 * replaces rather than duplicates. The other methods delete, test for, or fetch rows by that pair.
 */
package com.bratetia.xjlisten.utils;

import com.bratetia.xjlisten.mode.AudioRecord;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AudioRecordUtils {

    /**
     * @param record 保存数据
     */
    public static void saveData(AudioRecord record) {
        deleteData(record);
        record.save();
    }

    /**
     * @param record 删除数据
     */
    public static void deleteData(AudioRecord record) {
        if (isSave(record)) {
            // The ids are turned into strings with "" + because LitePal's ? placeholders take
            // string arguments.
            DataSupport.deleteAll(AudioRecord.class, "productId=? and resId=?", "" + record.getProductId(), "" + record.getResId());
        }
    }

    public static void deletAll() {
        // Removes every AudioRecord row regardless of ids.
        DataSupport.deleteAll(AudioRecord.class);
    }

    /**
     * @param record 判断是否保存过
     */

    public static boolean isSave(AudioRecord record) {
        // True when at least one row has the same productId and resId.
        List<AudioRecord> records = DataSupport.where("productId=? and resId=?", "" + record.getProductId(),
                "" + record.getResId()).find(AudioRecord.class);
        return records.size() > 0;
    }

    /**
     * 获取数据
     *
     * @param record
     * @return
     */
    public static AudioRecord findRecord(AudioRecord record) {
        List<AudioRecord> records = DataSupport.where("productId=? and resId=?", "" + record.getProductId(),
                "" + record.getResId()).find(AudioRecord.class);
        // Returns the first matching row, or null when none match.
        if (records != null && records.size() > 0) {
            return records.get(0);
        }
        return null;
    }
}
