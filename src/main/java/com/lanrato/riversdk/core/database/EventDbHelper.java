/*
 * Builds the SQLite table that counts reported events, one row per event name; the framework runs
 * onCreate the first time the database file is opened, and onUpgrade only logs the two versions
 * and leaves the table as it is.
 */
package com.lanrato.riversdk.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * SQLite helper for the Events table: one row per reported event name with its count.
 */
public class EventDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "EventDbHelper";
    /**
     * eventName is the primary key, so each name holds at most one row; times and lastTime are
     * plain integers.
     */
    public static final String CREATE_TABLE_SQL = "create table Events (eventName text primary key, times integer, lastTime integer);";

    public EventDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogHelper.i(TAG, "onUpgrade oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
    }
}
