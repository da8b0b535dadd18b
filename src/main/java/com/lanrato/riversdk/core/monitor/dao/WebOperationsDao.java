/*
 * Keeps web operation records in a local SQLite table and reads or removes them by type, by exact
 * creation time, or by creation time below a bound. One shared instance comes from getInstance.
 * init must run on it before any other method, since every database call goes through dbHelper,
 * which only init creates.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.utils.ValueUtils;
import com.lanrato.riversdk.core.database.WebOperationsDbHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

public class WebOperationsDao {
    private static final int VERSION = 1;
    public static final String DB_NAME = "WebOperations.db";
    public static final String TABLE = "WebOperations";
    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction finishes.
     */
    private static volatile WebOperationsDao instance;
    private WebOperationsDbHelper dbHelper;
    private Context mContext;

    private WebOperationsDao() {

    }

    public static WebOperationsDao getInstance(){
        if (instance==null){
            synchronized (WebOperationsDao.class){
                if (instance==null){
                    instance=new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    /**
     * The helper is built only on the first call; later calls replace mContext but keep the
     * existing helper. Stores the application context, which outlives any single activity.
     */
    public void init(Context context){
        mContext=context.getApplicationContext();
        if (dbHelper==null) dbHelper=new WebOperationsDbHelper(mContext,DB_NAME,null,VERSION);
    }

    /**
     * A null bean is silently ignored. createTime is taken from getOperationTime.
     */
    public void insert(WebOperationNode bean){
        if (bean!=null){
            ContentValues values=new ContentValues();
            values.put(TYPE,bean.getType());
            values.put(OPERATION,bean.getOperation());
            values.put(EXTENTPARAM,bean.getExtentParam());
            values.put(CREATETIME,bean.getOperationTime());
            SQLiteDatabase database=dbHelper.getWritableDatabase();
            database.insert(TABLE,null,values);
        }

    }

    /**
     * Removes every row whose createTime equals the bean's, so nodes that share a timestamp are
     * all deleted; unlike insert, a null bean throws here.
     */
    public void delete(WebOperationNode bean){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete(TABLE,CREATETIME+"=?",new String[]{bean.getOperationTime()});
    }

    /**
     * Uses the same strict less-than bound as queryListBefore. With timeStamp 1000, a row at 999
     * is removed and a row at 1000 stays, so querying and then deleting with one value covers the
     * same rows unless the table changes in between.
     */
    public void deleteBefore(long timeStamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, CREATETIME + " < ?", new String[]{ValueUtils.longToString(timeStamp)});// 将小于该时间戳的数据删除
    }

    public void deleteBy(String type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, TYPE + " = ?", new String[]{type});
    }

    public List<WebOperationNode> queryListBefore(long timeStamp) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE + " where " + CREATETIME + "<?", new String[]{ValueUtils.longToString(timeStamp)});// 查询小于该时间戳的数据
        List<WebOperationNode> list = new ArrayList<>();
        String type;
        String operation;
        String extentParam;
        String createTime;
        WebOperationNode bean;
        while (cursor.moveToNext()){
            // Columns are looked up by name, so the table's column order does not matter; when no
            // row matches, the method returns an empty list, not null.
            type = cursor.getString(cursor.getColumnIndex(TYPE));
            operation = cursor.getString(cursor.getColumnIndex(OPERATION));
            extentParam = cursor.getString(cursor.getColumnIndex(EXTENTPARAM));
            createTime = cursor.getString(cursor.getColumnIndex(CREATETIME));
            bean = new WebOperationNode(type, operation, extentParam, createTime);
            list.add(bean);
        }
        cursor.close();
        return list;
    }
}
