/*
 * Stores local download records in one SQLite table through a single shared instance. A save uses
 * insert-or-replace on the id, so saving an existing id overwrites that row. A lookup by id
 * returns the record, or null when no row matches, and a delete removes by id. Android database
 * errors are rethrown as the checked java.sql.SQLException, so callers handle one exception type.
 */
package com.bratetia.xjlisten.down;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * 本地下载记录（MyBusinessInfLocal），id 为下载地址的 hashCode
 */
public class DBController {

    private static final String TABLE_NAME = "mydownloadinfo";
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still build
     * only one instance.
     */
    private static DBController instance;
    private final SQLiteOpenHelper helper;

    private DBController(Context context) {
        // Uses the database file download.db at version 1; onCreate makes the table the first time
        // the database is opened.
        helper = new SQLiteOpenHelper(context, "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE_NAME + "(id integer primary key,name text,icon text,url text,type integer,productid integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DBController getInstance(Context context) throws SQLException {
        if (instance == null) {
            // Uses the application context, so the singleton holds no activity passed in.
            instance = new DBController(context.getApplicationContext());
        }
        return instance;
    }

    public void createOrUpdateMyDownloadInfo(MyBusinessInfLocal info) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("name", info.getName());
        values.put("icon", info.getIcon());
        values.put("url", info.getUrl());
        values.put("type", info.getType());
        values.put("productid", info.getProductId());
        try {
            // CONFLICT_REPLACE removes any row with the same primary key before inserting the new
            // one.
            helper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    // 没有记录返回 null
    public MyBusinessInfLocal findMyDownloadInfoById(int id) throws SQLException {
        // Columns are read by position in select order: 0 name, 1 icon, 2 url, 3 type, 4
        // productid. Try-with-resources closes the cursor on every path, including the early
        // return.
        try (Cursor c = helper.getReadableDatabase().rawQuery("select name,icon,url,type,productid from " + TABLE_NAME + " where id=?",
                new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst()) return null;
            return new MyBusinessInfLocal(id, c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4));
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    public void deleteMyDownloadInfo(int id) throws SQLException {
        try {
            // Deleting an id that has no row removes nothing.
            helper.getWritableDatabase().delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }
}
