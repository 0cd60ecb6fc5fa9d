/*
 * Stores listening history in its own SQLite file through a plain SQLiteOpenHelper, apart from the
 * LitePal tables used elsewhere in the package. openDataBase must run first: it builds the helper
 * and the mDatabase handle that every query, insert and delete uses. insertBySql and deleteData
 * close the database when done, so a caller must call openDataBase again before the next
 * operation, while the query methods and deleteAllData leave it open for closeDataBase. Reads go
 * through convertToTree, which turns cursor rows into PlayRecordMode objects and leaves out
 * records at 0% progress.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.bratetia.xjlisten.mode.PlayRecordMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：收听历史数据库操作
 */
public class PlayRecordDBDao {

    private static final String DB_NAME = "playrecord.db"; // 数据库的名称
    private static final String TABLE_NAME = "recordplay"; // 数据库表名
    /**
     * Raising this makes onUpgrade drop the table, so every stored record is lost.
     */
    private static final int DB_VERSION = 1; // 数据库版本
    private static String KEY_ID = "id"; //收听历史记录id
    private static String KEY_USERID = "userid"; //当前登录用户
    private static String KEY_SHOPID = "shopid"; //所属商家id
    private static String KEY_PRODUCTID = "productid"; //产品id
    private static String KEY_PRODUCTNAME = "productname"; //产品名字
    private static String KEY_RESOURCEID = "resourceid"; //资源id
    private static String KEY_RESOURCENAME = "resourcename"; //资源名字
    private static String KEY_MAINPHOTO = "mainPhoto"; //图片地址
    private static String KEY_PLAYDAT = "playdate"; //听的日期
    private static String KEY_DURATION = "duration"; //收听进度
    private static String KEY_TYPE = "type"; //类型

    /**
     * Set by openDataBase and null until then.
     */
    private SQLiteDatabase mDatabase;
    private TreeDBOpenHelper mDbOpenHelper;
    private Context mContext = null;

    public PlayRecordDBDao(Context mContext) {
        this.mContext = mContext;
    }

    private static class TreeDBOpenHelper extends SQLiteOpenHelper {

        public TreeDBOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * 当数据库文件创建时，执行该方法;一般我们在这个方法里边，创建数据库表
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every text column is not null, which is why insertBySql binds an empty string for
            // any null field; id autoincrements, so a newer row gets a larger id.
            db.execSQL("create table if not exists " + TABLE_NAME + " (" + KEY_ID + " integer primary key " +
                    "autoincrement, " + KEY_USERID + " text not null, " + KEY_SHOPID +
                    " integer," + KEY_PRODUCTID + " integer," + KEY_PRODUCTNAME + " text not null, " + KEY_RESOURCEID +
                    " integer," + KEY_RESOURCENAME + " text not null, " + KEY_MAINPHOTO + " text not null, "
                    + KEY_PLAYDAT + " text not null, " + KEY_DURATION + " text not null, " + KEY_TYPE + " integer);");

        }

        /**
         * 当数据库的版本号发生变化时，该方法会执行：删除旧表后重新创建
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

    }

    /**
     * 打开数据库
     */
    public void openDataBase() {
        // 用OpenHelper管理数据库
        //数据库的名字,工厂使用默认的,版本号
        mDbOpenHelper = new TreeDBOpenHelper(mContext, DB_NAME, null, DB_VERSION);
        // If the writable open throws SQLException the handle may be read-only, so later writes
        // can throw.
        try {
            // 如果不存在则重新创建一个
            mDatabase = mDbOpenHelper.getWritableDatabase();
        } catch (SQLException e) {
            // 以读写方式打开数据库，如果磁盘已满，则会抛出异常，此时可以用只读方式打开数据库
            mDatabase = mDbOpenHelper.getReadableDatabase();
        }
    }

    /**
     * 关闭数据库连接
     */
    public void closeDataBase() {
        if (null != mDatabase) {
            mDatabase.close();
        }
    }

    /**
     * 查询全部的数据
     */
    public List<PlayRecordMode> queryAllData() {
        // All columns of every user's records, with no order requested.
        Cursor cursor = mDatabase.query(TABLE_NAME,
                new String[]{KEY_ID, KEY_USERID, KEY_SHOPID, KEY_PRODUCTID, KEY_PRODUCTNAME, KEY_RESOURCEID, KEY_RESOURCENAME,
                        KEY_MAINPHOTO, KEY_PLAYDAT, KEY_DURATION, KEY_TYPE}, null, null, null,
                null, null);

        return convertToTree(cursor);
    }


    /**
     * 将记录集转换为列表数据并关闭它，没有记录时返回null
     */
    private List<PlayRecordMode> convertToTree(Cursor cursor) {
        // Returns null, not an empty list, when the cursor has no rows; a caller must still handle
        // an empty list, since the 0% filter can drop every row.
        int count = cursor.getCount();
        if (count == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        PlayRecordMode item = null;
        List<PlayRecordMode> tree = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            item = new PlayRecordMode();
            // Column 0 is the id both for queryAllData's projection, which lists KEY_ID first, and
            // for select *, where id is the first column created.
            item.setId(cursor.getInt(0));
            item.setShopId(cursor.getInt(cursor
                    .getColumnIndex(KEY_SHOPID)));
            item.setUserId(cursor.getString(cursor
                    .getColumnIndex(KEY_USERID)));
            item.setProductId(cursor.getInt(cursor
                    .getColumnIndex(KEY_PRODUCTID)));
            item.setProductName(cursor.getString(cursor
                    .getColumnIndex(KEY_PRODUCTNAME)));

            item.setResourceId(cursor.getInt(cursor
                    .getColumnIndex(KEY_RESOURCEID)));
            item.setResourceName(cursor.getString(cursor
                    .getColumnIndex(KEY_RESOURCENAME)));
            item.setMainPhoto(cursor.getString(cursor
                    .getColumnIndex(KEY_MAINPHOTO)));
            item.setPlayDate(cursor.getString(cursor
                    .getColumnIndex(KEY_PLAYDAT)));
            item.setDuration(cursor.getString(cursor
                    .getColumnIndex(KEY_DURATION)));
            item.setType(cursor.getInt(cursor
                    .getColumnIndex(KEY_TYPE)));
            //收听为0%的不返回
            if (!cursor.getString(cursor
                    .getColumnIndex(KEY_DURATION)).equals("0%")) {
                // Records whose duration text is exactly "0%" are skipped after reading, so a page
                // from queryDataList can hold fewer than 20 items: if 3 of the 20 newest rows are
                // at 0%, 17 are returned.
                tree.add(item);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return tree;
    }

    /**
     * 插入数据（先删除相同的记录），完成后关闭数据库
     */
    public boolean insertBySql(PlayRecordMode model) {
        // mDbOpenHelper is null until openDataBase has run, so this also rejects calls made before
        // opening.
        if (mDbOpenHelper == null || model == null) return false;
        SQLiteStatement statement = null;
        try {
            //先删除该数据
            String deleteSql = "delete from " + TABLE_NAME + " where " + KEY_PRODUCTID + "="
                    + model.getProductId() + " and " + KEY_RESOURCEID + "=" + model.getResourceId() + " and " + KEY_TYPE + "=" + model.getType() +
                    " and " + KEY_USERID + "=?";
            // Deleting any record with the same product, resource, type and user first keeps one
            // row per such key, and the new row gets a larger id, so a replayed item moves to the
            // top of queryDataList. Example: productId 5, resourceId 7, type 1 gives where
            // productid=5 and resourceid=7 and type=1 and userid=?.
            mDatabase.execSQL(deleteSql, new Object[]{String.valueOf(model.getUserId())});//删除
            String sql = "insert into " + TABLE_NAME + "(" + KEY_SHOPID + "," + KEY_USERID + "," + KEY_PRODUCTID +
                    "," + KEY_PRODUCTNAME + "," + KEY_RESOURCEID + "," + KEY_RESOURCENAME + "," +
                    KEY_MAINPHOTO + "," + KEY_PLAYDAT + "," + KEY_DURATION + "," + KEY_TYPE + ") "
                    + "values(?,?,?,?,?,?,?,?,?,?)";
            statement = mDatabase.compileStatement(sql);
            // The transaction starts after the delete, so it covers only the insert.
            mDatabase.beginTransaction(); // 手动设置开始事务
            statement.bindLong(1, model.getShopId());
            statement.bindString(2, model.getUserId() == null ? "" : model.getUserId());
            statement.bindLong(3, model.getProductId());
            statement.bindString(4, model.getProductName() == null ? "" : model.getProductName());
            statement.bindLong(5, model.getResourceId());
            statement.bindString(6, model.getResourceName() == null ? "" : model.getResourceName());
            statement.bindString(7, model.getMainPhoto() == null ? "" : model.getMainPhoto());
            statement.bindString(8, model.getPlayDate() == null ? "" : model.getPlayDate());
            statement.bindString(9, model.getDuration() == null ? "" : model.getDuration());
            statement.bindLong(10, model.getType());
            // Returning here skips setTransactionSuccessful, so endTransaction in finally undoes
            // the insert.
            if (statement.executeInsert() < 0) return false;
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (mDatabase != null) {
                    // Commits only if setTransactionSuccessful was reached; otherwise the insert
                    // is rolled back.
                    mDatabase.endTransaction(); // 处理完成
                    mDatabase.close(); // 释放数据库锁
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        closeDataBase();
        return true;
    }


    /**
     * 分页查询(查询第0条起的20条数据)
     */
    public List<PlayRecordMode> queryDataList(String username) {
        // limit 0,20 means offset 0 and at most 20 rows; with id desc these are the user's 20 most
        // recently inserted records, counted before the 0% filter.
        Cursor cursor = mDatabase.rawQuery("select * from " + TABLE_NAME + " where " + KEY_USERID + "= ? " +
                "order by " + KEY_ID + " desc " + "limit " + 0 + "," + 20 + "", new String[]{String.valueOf(username)});

        return convertToTree(cursor);
    }


    /**
     * 删除全部数据
     */
    public long deleteAllData() {

        // Clears every user's history and leaves the database open.
        return mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * 删除单个数据，完成后关闭数据库
     */
    public void deleteData(PlayRecordMode model) {
        // Uses the same four-part match as the delete in insertBySql.
        String deleteSql = "delete from " + TABLE_NAME + " where " + KEY_PRODUCTID + "="
                + model.getProductId() + " and " + KEY_RESOURCEID + "=" + model.getResourceId() + " and " + KEY_TYPE + "=" + model.getType() +
                " and " + KEY_USERID + "=?";
        mDatabase.execSQL(deleteSql, new Object[]{String.valueOf(model.getUserId())});//删除
        // The database is closed afterwards, so openDataBase is needed before further calls.
        closeDataBase();
    }

}
