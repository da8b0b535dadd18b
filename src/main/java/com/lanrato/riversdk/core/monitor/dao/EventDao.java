/*
 * Keeps a count and last time for each reported event name in a SQLite table. It also keeps the
 * play time elapsed in the current reporting period in a preferences file. One lazily created,
 * process-wide instance owns the database helper. The database methods lock on that instance; the
 * preference methods do not.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.database.EventDbHelper;

/**
 * 已上报事件的记录(SQLite)及游戏时长周期的记录
 */
public class EventDao {
    private static final int VERSION = 1;
    public static final String DB_NAME = "RiverEvents.db";
    public static final String TABLE = "Events";
    public static final String EVENT_NAME = "eventName";
    public static final String TIMES = "times";
    public static final String LAST_TIME = "lastTime";
    private static final String PREF_FILE = "RiverDataMonitor";
    private static final String PREF_THROUGH_TIME = "through_time_in_period";

    private static volatile EventDao instance;
    private EventDbHelper dbHelper;

    private EventDao() {
    }

    public static EventDao getInstance() {
        // Double-checked locking; the volatile field stops another thread from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (dbHelper == null) {
            // The application Context keeps the helper from holding an Activity alive.
            dbHelper = new EventDbHelper(context.getApplicationContext(), DB_NAME, null, VERSION);
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * 记录一次事件上报
     */
    public synchronized void recordEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        SQLiteDatabase db = getDatabase(context);
        long now = System.currentTimeMillis();
        // Bumps times for an existing row and stamps lastTime. For a new name it matches no row.
        db.execSQL("update " + TABLE + " set " + TIMES + " = " + TIMES + " + 1, " + LAST_TIME + " = ? where "
                + EVENT_NAME + " = ?", new Object[]{now, eventName});
        ContentValues values = new ContentValues();
        values.put(EVENT_NAME, eventName);
        values.put(TIMES, 1);
        values.put(LAST_TIME, now);
        // Adds the first row with times 1. CONFLICT_IGNORE skips the insert instead of failing
        // when it conflicts with an existing row. So a first call leaves times 1, and a second
        // call raises it to 2 through the update.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized boolean hasReportedEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        Cursor cursor = getDatabase(context).query(TABLE, new String[]{EVENT_NAME}, EVENT_NAME + " = ?",
                new String[]{eventName}, null, null, null);
        try {
            // True when at least one row matches. The cursor is closed in finally even if
            // moveToFirst throws.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存当前上报周期内已经过的游戏时长(毫秒)
     */
    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        PreferenceUtils.putLong(context, PREF_FILE, PREF_THROUGH_TIME, throughTime);
    }

    public long getThroughTimeInPeriod(Context context) {
        // Returns 0 ms when nothing has been saved yet.
        return PreferenceUtils.getLong(context, PREF_FILE, PREF_THROUGH_TIME, 0L);
    }
}
