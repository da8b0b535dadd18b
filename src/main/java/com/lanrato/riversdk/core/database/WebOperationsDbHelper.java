/*
 * Opens the SQLite database through Android's helper and defines a single WebOperations table,
 * which is created only when the database file is first made.
 */
package com.lanrato.riversdk.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;

public class WebOperationsDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "RiverDBHelper";
    public static final String CREATE_TABLE_SQL = "create table WebOperations (id integer primary key autoincrement, type text, operation text, extentParam text, createTime dateTime);";

    public WebOperationsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version increase only logs, so the existing table and its rows stay as they are, and
        // edits to CREATE_TABLE_SQL reach only newly created databases.
        LogHelper.i(TAG, "onUpgrade oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
    }
}
