/*
 * Stores audio track records (MusicMode) in one SQLite table. openDataBase must run before any
 * query or insert, because mDatabase is set only there. Every read goes through convertToTree,
 * which maps cursor rows to MusicMode objects and returns null, not an empty list, when nothing
 * matches. nextAudio and lastAudio step through rows by id. insertBySql batch-inserts in one
 * transaction and then closes the database, so openDataBase must be called again before further
 * use.
 */
package com.bratetia.xjlisten.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.mode.MusicMode;

import java.util.ArrayList;
import java.util.List;

public class AudioDBDao {
    private Context mContext;
    private TreeDBOpenHelper mDbOpenHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Raising this runs onUpgrade, which drops and recreates the table and loses every stored row.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "audioinfo";
    private static final String DB_NAME = "audio.db";
    /**
     * Autoincrement primary key; convertToTree reads it by position 0, so it must stay the first
     * column of every projection and of the table.
     */
    private static String KEY_ID = "id";

    private static String KEY_PRODUCTID = "productid";
    private static String KEY_PROTITLE = "producttitle";
    private static String KEY_DURATION = "duration";
    private static String KEY_RESID = "resourceid";
    private static String KEY_RESTITLE = "resourcetitle";
    private static String KEY_TYPE = "type";
    private static String KEY_ISCOMBINES = "iscombines";
    private static String KEY_AUDIOURL = "audiourl";
    private static String KEY_MAINPHOTO = "mainphoto";
    private static String KEY_ISPLAY = "isplay";

    private static String KEY_SHAREURL = "shareurl";

    private static String KEY_WXURL="wxshareurl";
    private static String KEY_PSHAREURL="pshareurl";
    private static String KEY_INTRO="intro";
    private static String KEY_SHAREPHOTO="sharephoto";

    public AudioDBDao(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 打开数据库
     */
    public void openDataBase() {
        // A new helper is made on every call; the read-only fallback still opens the database, but
        // inserts and deletes on it then fail.
        mDbOpenHelper = new TreeDBOpenHelper(mContext, DB_NAME, null, DB_VERSION);
        try {
            mDatabase = mDbOpenHelper.getWritableDatabase();

        } catch (SQLException e) {
            mDatabase = mDbOpenHelper.getReadableDatabase();
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDataBase() {
        // The null check covers close being called before openDataBase.
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * 插入数据
     */
    public long insertData(MusicMode audioInfo) {
        // Nullable text values are replaced with "" because the schema declares those columns not
        // null. productTitle, duration and audioUrl are put unchanged, so a null in any of them
        // makes insert fail and return -1.
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCTID, audioInfo.getProductId());
        values.put(KEY_PROTITLE, audioInfo.getProductTitle());
        values.put(KEY_DURATION, audioInfo.getDuration());
        values.put(KEY_RESID, audioInfo.getResourceId());
        if (audioInfo.getResourceTitle() != null) {
            values.put(KEY_RESTITLE, audioInfo.getResourceTitle());
        } else {
            values.put(KEY_RESTITLE, "");
        }
        values.put(KEY_TYPE, audioInfo.getType());
        values.put(KEY_ISCOMBINES, audioInfo.getIsCombines());
        values.put(KEY_AUDIOURL, audioInfo.getAudioUrl());
        if (audioInfo.getMainPhoto() != null) {
            values.put(KEY_MAINPHOTO, audioInfo.getMainPhoto());
        } else {
            values.put(KEY_MAINPHOTO, "");
        }
        if (audioInfo.getPshareUrl() != null) {
            values.put(KEY_PSHAREURL, audioInfo.getPshareUrl());
        } else {
            values.put(KEY_PSHAREURL, "");
        }
        if (audioInfo.getShareUrl() != null) {
            values.put(KEY_SHAREURL, audioInfo.getShareUrl());
        } else {
            values.put(KEY_SHAREURL, "");
        }
        if(audioInfo.getWxShareUrl()!=null){
            values.put(KEY_WXURL,audioInfo.getWxShareUrl());
        }else{
            values.put(KEY_WXURL,"");
        }
        if(audioInfo.getIntro()!=null){
            values.put(KEY_INTRO,audioInfo.getIntro());
        }else{
            values.put(KEY_INTRO,"");
        }
        if (audioInfo.getSharePhoto() != null) {
            values.put(KEY_SHAREPHOTO, audioInfo.getSharePhoto());
        } else {
            values.put(KEY_SHAREPHOTO, "");
        }
        values.put(KEY_ISPLAY, audioInfo.getIsPlay());
        long rowid = mDatabase.insert(TABLE_NAME, null, values);
        return rowid;
    }

    /**
     * 删除所有
     *
     * @return
     */
    public long deleteAllData() {
        // A null where clause deletes every row; the returned count is the number removed.
        long count = mDatabase.delete(TABLE_NAME, null, null);
        return count;
    }

    /**
     * 查询一级产品
     *
     * @param id
     * @return
     */
    public List<MusicMode> queryData(int id) {
        // Selects rows whose productid equals id; the result is null when none match.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{KEY_ID, KEY_PRODUCTID, KEY_PROTITLE, KEY_DURATION,
                        KEY_RESID, KEY_RESTITLE, KEY_TYPE, KEY_ISCOMBINES, KEY_AUDIOURL, KEY_MAINPHOTO
                        , KEY_SHAREURL, KEY_WXURL, KEY_PSHAREURL, KEY_INTRO, KEY_SHAREPHOTO, KEY_ISPLAY}, KEY_PRODUCTID + "=" + id,
                null, null, null, null);
        return convertToTree(cursor);
    }
     /**
     * 查询精典资源音频
     * @param id
     * @return
     */
    public List<MusicMode> queryJdData(int id) {
        // Same projection as queryData, but filtered on resourceid instead of productid.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{KEY_ID, KEY_PRODUCTID, KEY_PROTITLE, KEY_DURATION,
                        KEY_RESID, KEY_RESTITLE, KEY_TYPE, KEY_ISCOMBINES, KEY_AUDIOURL, KEY_MAINPHOTO
                ,KEY_SHAREURL, KEY_WXURL, KEY_PSHAREURL, KEY_INTRO, KEY_SHAREPHOTO,KEY_ISPLAY}, KEY_RESID + "=" + id,
                null, null, null, null);
        return convertToTree(cursor);
    }


    /**
     * 查询全部
     *
     * @return
     */
    public List<MusicMode> queryDataList() {
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{KEY_ID, KEY_PRODUCTID, KEY_PROTITLE, KEY_DURATION,
                        KEY_RESID, KEY_RESTITLE, KEY_TYPE, KEY_ISCOMBINES, KEY_AUDIOURL, KEY_MAINPHOTO,
                        KEY_SHAREURL, KEY_WXURL, KEY_PSHAREURL, KEY_INTRO, KEY_SHAREPHOTO , KEY_ISPLAY}, null,
                null, null, null, null);
        return convertToTree(cursor);
    }

    /**
     * 下一个
     *
     * @param pos
     * @return
     */
    public MusicMode nextAudio(int pos) {
        // The subquery yields pos only if a row with that id exists; otherwise the comparison is
        // with NULL and matches nothing. Example: ids 1, 2, 5 with pos 2 return the row with id 5.
        String sqlString = "select * from audioinfo where id>(select id from audioinfo where id=" + pos + ") limit 1";
        Cursor cursor = mDatabase.rawQuery(sqlString, null);
        // When there is no later row, or pos is not stored, this wraps around to the first row
        // SQLite returns; on an empty table convertToTree gives null and the method returns null.
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            cursor = mDatabase.rawQuery("select * from audioinfo limit 1", null);
        }
        List<MusicMode> list = convertToTree(cursor);
        return list == null ? null : list.get(0);
    }

    /**
     * 上一个
     *
     * @param pos
     * @return
     */
    public MusicMode lastAudio(int pos) {
        // Ordering by id descending with limit 1 picks the nearest smaller id. Example: ids 1, 2,
        // 5 with pos 5 return the row with id 2.
        String sqlString = "select * from audioinfo where id<(select id from audioinfo where id=" + pos + ") order by id desc limit 1";
        Cursor cursor = mDatabase.rawQuery(sqlString, null);
        // At the smallest id, or when pos is not stored, a toast is shown and null is returned.
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            Toast.makeText(MyApplication.getContext(), "已经是最新的音频了", Toast.LENGTH_SHORT).show();
            return null;
        }
        return convertToTree(cursor).get(0);
    }

    /**
     * 查询结果的转型
     *
     * @param cursor
     * @return
     */
    private List<MusicMode> convertToTree(Cursor cursor) {
        // The cursor is closed on both paths, so callers must not reuse it afterwards.
        int count = cursor.getCount();
        if (count == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<MusicMode> audioInfoList = new ArrayList<MusicMode>();
        for (int i = 0; i < count; i++) {
            MusicMode audioInfo = new MusicMode();
            audioInfo.setId(cursor.getInt(0));
            // Columns are located by name, so this works for both the explicit projections and
            // "select *".
            audioInfo.setProductId(cursor.getInt(cursor.getColumnIndex(KEY_PRODUCTID)));
            audioInfo.setProductTitle(cursor.getString(cursor.getColumnIndex(KEY_PROTITLE)));
            audioInfo.setDuration(cursor.getString(cursor.getColumnIndex(KEY_DURATION)));
            audioInfo.setResourceId(cursor.getInt(cursor.getColumnIndex(KEY_RESID)));
            audioInfo.setResourceTitle(cursor.getString(cursor.getColumnIndex(KEY_RESTITLE)));
            audioInfo.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
            audioInfo.setIsCombines(cursor.getInt(cursor.getColumnIndex(KEY_ISCOMBINES)));
            audioInfo.setAudioUrl(cursor.getString(cursor.getColumnIndex(KEY_AUDIOURL)));
            audioInfo.setMainPhoto(cursor.getString(cursor.getColumnIndex(KEY_MAINPHOTO)));
            audioInfo.setIsPlay(cursor.getInt(cursor.getColumnIndex(KEY_ISPLAY)));
            audioInfo.setShareUrl(cursor.getString(cursor.getColumnIndex(KEY_SHAREURL)));
            audioInfo.setWxShareUrl(cursor.getString(cursor.getColumnIndex(KEY_WXURL)));
            audioInfo.setPshareUrl(cursor.getString(cursor.getColumnIndex(KEY_PSHAREURL)));
            audioInfo.setIntro(cursor.getString(cursor.getColumnIndex(KEY_INTRO)));
            audioInfo.setSharePhoto(cursor.getString(cursor.getColumnIndex(KEY_SHAREPHOTO)));
            audioInfoList.add(audioInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return audioInfoList;
    }

    /**
     * Opens DB_NAME at DB_VERSION and creates the single table on first use.
     */
    private static class TreeDBOpenHelper extends SQLiteOpenHelper {

        public TreeDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every text column is declared not null, which is why both insert paths substitute ""
            // for null strings.
            String sqlString = "create table if not exists " + TABLE_NAME + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_PRODUCTID + " integer," + KEY_PROTITLE + " text not null, " + KEY_DURATION + " text not null," + KEY_RESID + " integer," + KEY_RESTITLE
                    + " text not null," + KEY_TYPE + " integer," + KEY_ISCOMBINES + " integer," + KEY_AUDIOURL + " text not null,"
                    + KEY_MAINPHOTO + " text not null,"
                    + KEY_SHAREURL + " text not null,"
                    + KEY_WXURL + " text not null,"
                    + KEY_PSHAREURL + " text not null,"
                    + KEY_INTRO + " text not null,"
                    + KEY_SHAREPHOTO + " text not null,"
                    + KEY_ISPLAY + " integer);";
            db.execSQL(sqlString);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sqlString = "DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL(sqlString);
            onCreate(db);

        }

    }

    // 批量插入，结束后关闭数据库
    public boolean insertBySql(List<MusicMode> audios) {
        // Returns false when openDataBase was never called (no helper) or there is nothing to
        // insert.
        if (mDbOpenHelper == null || audios == null || audios.size() <= 0) {
            return false;
        }
        try {

            // The bind indices below follow this column order, which differs from insertData:
            // isplay is 10, sharephoto 14 and intro 15. Adding or moving a column means
            // renumbering every bind.
            String sql = "insert into " + TABLE_NAME + "(" + KEY_PRODUCTID + "," + KEY_PROTITLE + "," + KEY_DURATION
                    + "," + KEY_RESID + "," + KEY_RESTITLE + "," + KEY_TYPE + "," + KEY_ISCOMBINES + "," + KEY_AUDIOURL
                    + "," + KEY_MAINPHOTO + "," + KEY_ISPLAY+","+KEY_SHAREURL+","+KEY_WXURL+","+KEY_PSHAREURL+","+KEY_SHAREPHOTO+"," + KEY_INTRO + ")" + " values" +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Compiled once and reused for each row; each iteration's binds overwrite the previous
            // row's values.
            SQLiteStatement stat = mDatabase.compileStatement(sql);
            mDatabase.beginTransaction(); // 手动设置开始事务
            // 批量插入
            for (MusicMode audio : audios) {
                stat.bindLong(1, audio.getProductId());
                stat.bindString(2, audio.getProductTitle() == null ? "" : audio.getProductTitle());
                stat.bindString(3, audio.getDuration() == null ? "" : audio.getDuration());
                stat.bindLong(4, audio.getResourceId());
                stat.bindString(5, audio.getResourceTitle() == null ? "" : audio.getResourceTitle());
                stat.bindLong(6, audio.getType());
                stat.bindLong(7, audio.getIsCombines());
                stat.bindString(8, audio.getAudioUrl() == null ? "" : audio.getAudioUrl());
                stat.bindString(9, audio.getMainPhoto() == null ? "" : audio.getMainPhoto());
                stat.bindLong(10, audio.getIsPlay());
                stat.bindString(11, audio.getShareUrl() == null ? "" : audio.getShareUrl());
                stat.bindString(12, audio.getWxShareUrl() == null ? "" : audio.getWxShareUrl());
                stat.bindString(13, audio.getPshareUrl() == null ? "" : audio.getPshareUrl());
                stat.bindString(14, audio.getSharePhoto() == null ? "" : audio.getSharePhoto());
                stat.bindString(15, audio.getIntro() == null ? "" : audio.getIntro());

                long result = stat.executeInsert();
                // executeInsert returns -1 on failure. Returning here skips
                // setTransactionSuccessful, so endTransaction in finally rolls back every row of
                // the batch.
                if (result < 0) {
                    return false;
                }

            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            mDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path: ends the transaction (commit only if marked successful) and
            // closes the database, so a later call needs openDataBase first.
            try {
                if (mDatabase != null) {
                    mDatabase.endTransaction(); // 结束事务
                    mDatabase.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
