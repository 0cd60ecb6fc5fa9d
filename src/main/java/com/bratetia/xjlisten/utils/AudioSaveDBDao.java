/*
 * Stores one saved listening position per product and resource id pair in its own SQLite file.
 * openDataBase must run before any other method, since every query uses the handle it opens;
 * closeDataBase releases it. refresh acts as an upsert, select reads a position back, and the
 * delete methods remove one pair or all rows.
 */
package com.bratetia.xjlisten.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetia.xjlisten.mode.AudioRecord;

/**
 * 音频收听位置（productid、resid 对应的 savetime）
 */
public class AudioSaveDBDao {

    private static final String TABLE_NAME = "audiosave";
    private static final String WHERE = "productid=? and resid=?";
    private Context mContext;
    private SQLiteDatabase mDatabase;

    public AudioSaveDBDao(Context context) {
        this.mContext = context;
    }

    public void openDataBase() {
        mDatabase = new SQLiteOpenHelper(mContext, "audiosave.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table has no unique constraint on productid and resid. Only refresh's
                // update-then-insert order keeps one row per pair.
                db.execSQL("create table " + TABLE_NAME + "(id integer primary key autoincrement,productid integer,resid integer,savetime integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public void closeDataBase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    private String[] args(AudioRecord record) {
        return new String[]{String.valueOf(record.getProductId()), String.valueOf(record.getResId())};
    }

    // 保存（已有则更新）收听位置
    public void refresh(AudioRecord record) {
        ContentValues values = new ContentValues();
        values.put("savetime", record.getSaveTime());
        // Example: saving 120000 for product 5, resource 9 updates the existing row when one
        // matches. On the first save update returns 0 rows, so a new row is inserted with all
        // three values.
        if (mDatabase.update(TABLE_NAME, values, WHERE, args(record)) == 0) {
            values.put("productid", record.getProductId());
            values.put("resid", record.getResId());
            mDatabase.insert(TABLE_NAME, null, values);
        }
    }

    // 上次收听位置，没有则为 0
    public long select(AudioRecord record) {
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"savetime"}, WHERE, args(record), null, null, null);
        long time = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return time;
    }

    public void delete(AudioRecord record) {
        mDatabase.delete(TABLE_NAME, WHERE, args(record));
    }

    public void deleteAllData() {
        mDatabase.delete(TABLE_NAME, null, null);
    }
}
