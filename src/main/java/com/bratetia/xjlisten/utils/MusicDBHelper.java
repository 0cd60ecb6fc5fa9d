/*
 * Opens an SQLite file whose name and version the caller supplies. On first use it creates
 * music_table with product id, play time and type columns.
 */
package com.bratetia.xjlisten.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * H5 页面音频的播放进度：productid、type、playtime
 */
public class MusicDBHelper extends SQLiteOpenHelper {

    public MusicDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table music_table(_id integer primary key autoincrement,productid integer,playtime integer,type integer)");
    }

    /**
     * Does nothing, so raising the version number leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
