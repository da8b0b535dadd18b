/*
 * Keeps a local SQLite database through Android's SQLiteOpenHelper, with one table of order
 * records and one of store purchase records. The framework calls onCreate to build both tables the
 * first time the file named by DATABASE_NAME is opened. When the stored version is below
 * DATABASE_VERSION, it calls onUpgrade instead, which drops and rebuilds both tables, so saved
 * rows are lost on every version bump.
 */
package com.lanrato.riversdk.core.resupply.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * These names are joined into SQL text without quoting, so they must stay plain identifiers.
     */
    public static String DATABASE_NAME = "RiverSDK_resupply.db";
    public static String ORDER_INFO_TABLE = "resupply_order_info";
    public static String STORE_PURCHASE_TABLE = "resupply_store_purchase_data";
    /**
     * Raising this number makes onUpgrade run on existing installs, which erases both tables.
     */
    private static final int DATABASE_VERSION = 8;


    public ResupplyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TRANS_ID is unique, so inserting a second row with the same non-null transaction id
        // violates the constraint, while SQLite still allows several NULLs.
        String createOrderInfoTableSql = "create table " + ORDER_INFO_TABLE + "("
                + "id integer PRIMARY KEY AUTOINCREMENT, "
                + "UID varchar(50), "
                + "LOGIN_ACCOUNT varchar(50), "
                + "ROLE_ID varchar(50), "
                + "ROLE_NAME varchar(50), "
                + "ROLE_LEVEL varchar(32), "
                + "SERVER_ID varchar(15), "
                + "CP_ORDER_ID varchar(100), "
                + "REMARK text, "
                + "LOCAL_CURRENCY varchar(24), "
                + "LOCAL_MONEY varchar(24), "
                + "PLATFORM varchar(24), "
                + "PURCHASE_TYPE integer, "
                + "PRODUCT_ID varchar(64), "
                + "ORDER_ID varchar(100), "
                + "TRANS_ID varchar(64) unique, "
                + "CP_PRODUCT_ID varchar(64), "
                + "CP_TAG_CURRENCY varchar(50), "
                + "CP_TAG_MONEY varchar(50), "
                + "CP_PRODUCT_DESC text, "
                + "EXT varchar(100), "
                + "STATUS integer, "
                + "IS_REWARD varchar(2), "
                + "PURCHASE_MODE varchar(2), "
                + "TIMESTAMP varchar(50)" + ")";

        // ORDER_ID and DEVELOPER_PAYLOAD are each unique, so a repeated store order id or payload
        // is rejected on insert.
        String createStorePurchaseTableSql = "create table " + STORE_PURCHASE_TABLE + "("
                + "id integer PRIMARY KEY AUTOINCREMENT, "
                + "PLATFORM varchar(10), "
                + "ORDER_ID varchar(100) unique, "
                + "PACKAGE_NAME varchar(50), "
                + "PRODUCT_ID varchar(64), "
                + "PURCHASE_TIME integer, "
                + "DEVELOPER_PAYLOAD varchar(100) unique, "
                + "PURCHASE_ID varchar(50), "
                + "PURCHASE_STATE integer, "
                + "SIGNATURE text, "
                + "ORIGIN_PURCHASE_DATA text, "
                + "PURCHASE_TYPE integer, "
                + "PURCHASE_TOKEN text, "
                + "CONSUME_STATUS integer, "
                + "EXT varchar(100), "
                + "TIMESTAMP varchar(50)" + ")";

        // SQLiteOpenHelper runs onCreate inside a transaction, so if the second statement fails
        // the first table is rolled back too.
        db.execSQL(createOrderInfoTableSql);
        db.execSQL(createStorePurchaseTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of "if exists", the drop succeeds even when a table is missing, and onCreate
        // then rebuilds both tables with the current schema.
        db.execSQL("drop table if exists " + ORDER_INFO_TABLE);
        db.execSQL("drop table if exists " + STORE_PURCHASE_TABLE);
        onCreate(db);
    }
}
