/*
 * Creates the SQLite table that holds search history, where each row gets an auto-increment id, a
 * search term and a timestamp the database fills on insert.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SearchDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "SearchSQLite";
    /*
     *	创建一个表，3个字段：
     *	_id ： 主键自增长
     * 	sername ：用于存放搜索记录
     * 	upTime ：记录时间
     */
    private static final String CREATE_TABLE = "create table ser_table(_id integer primary key autoincrement,sername varchar(20),upTime DATETIME DEFAULT CURRENT_TIMESTAMP)";
    /**
     * The constructor does not use this constant; the version comes from the caller.
     */
    public static final int VERSION = 1;

    public SearchDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only logs a message and leaves the table unchanged.
        Log.i(TAG, "update Database------------->");
    }

}
