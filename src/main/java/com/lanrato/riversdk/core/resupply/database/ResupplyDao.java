/*
 * Stores SDK orders and store purchases in two SQLite tables through one helper. Every public
 * method is synchronized on the DAO, so reads and writes don't interleave. Orders go in and out
 * through the Bundle form of OrderInfo, mapped to columns by one shared table, and are found by
 * transaction id, by SDK order id, or by product and time. Purchases are rebuilt from their stored
 * JSON and signature, and the stored payload, consume status and timestamp are laid over the
 * parsed values. Purchase rows are keyed by the store order id, order rows by the transaction id.
 */
package com.lanrato.riversdk.core.resupply.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.factory.OrderInfoFactory;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders made and the store purchases not yet delivered, kept for resupply. A purchase
 * finds its order by the SDK order id it carries as developer payload.
 */
public class ResupplyDao {

    private static final String TAG = "ResupplyDao";
    private static final String ORDERS = ResupplyDatabaseHelper.ORDER_INFO_TABLE;
    private static final String PURCHASES = ResupplyDatabaseHelper.STORE_PURCHASE_TABLE;

    /** STATUS of an order / PURCHASE_STATE of a purchase. */
    public static final int STATUS_CREATED = 0;
    public static final int STATUS_PAID = 1;
    public static final int STATUS_DELIVER_FAILED = 2;
    public static final int STATUS_REFUSED = 3;

    /** Order columns and the keys of OrderInfo.toBundle / PurchaseInfo.fromBundle they hold. */
    private static final String[][] ORDER_COLUMNS = {
            {"UID", "userId"}, {"LOGIN_ACCOUNT", "loginAccount"}, {"ROLE_ID", "roleId"},
            {"ROLE_NAME", "roleName"}, {"ROLE_LEVEL", "roleLevel"}, {"SERVER_ID", "serverId"},
            {"CP_ORDER_ID", "cpOrderId"}, {"REMARK", "remark"}, {"LOCAL_CURRENCY", "localCurrency"},
            {"LOCAL_MONEY", "localMoney"}, {"PRODUCT_ID", "productId"}, {"ORDER_ID", "orderId"},
            {"TRANS_ID", "transId"}, {"CP_PRODUCT_ID", "cpProductId"}, {"CP_TAG_CURRENCY", "tagCurrency"},
            {"CP_TAG_MONEY", "tagMoney"}, {"CP_PRODUCT_DESC", "productDesc"}, {"IS_REWARD", "isReward"},
            {"TIMESTAMP", "timestamp"}};

    private final ResupplyDatabaseHelper helper;

    public ResupplyDao(Context context) {
        // Using the application context means the helper doesn't hold on to the activity that
        // created the DAO.
        helper = new ResupplyDatabaseHelper(context.getApplicationContext());
    }

    public synchronized void saveOrderInfo(OrderInfo orderInfo) {
        Bundle bundle = orderInfo.toBundle();
        // An order without a time gets the current milliseconds, so findOrderInfoByProduct can
        // compare it with a purchase time. For example, an order saved at 1000 matches a purchase
        // at 2500.
        if (StringUtils.isEmpty(bundle.getString("timestamp"))) {
            bundle.putString("timestamp", String.valueOf(System.currentTimeMillis()));
        }
        ContentValues values = new ContentValues();
        // Every mapped key is stored as a string, including numeric ones such as localMoney. A key
        // missing from the bundle is stored as NULL.
        for (String[] column : ORDER_COLUMNS) {
            values.put(column[0], bundle.getString(column[1]));
        }
        // purchaseType is read as an int, so a missing purchaseType is stored as 0.
        values.put("PURCHASE_TYPE", bundle.getInt("purchaseType"));
        values.put("PLATFORM", PlatformInfo.Platform.GOOGLEPLAY.name());
        // Every save resets the order to created, even when it replaces an existing row.
        values.put("STATUS", STATUS_CREATED);
        // With CONFLICT_REPLACE, an insert that clashes with an existing row on a unique key
        // deletes that row and inserts this one instead of failing.
        db().insertWithOnConflict(ORDERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateOrderId(String transId, String orderId) {
        updateOrder(transId, "ORDER_ID", orderId);
    }

    public synchronized void updateOrderStatus(String transId, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        db().update(ORDERS, values, "TRANS_ID = ?", new String[]{transId});
    }

    public synchronized void updateLocalPrice(String transId, String productId, String localMoney, String localCurrency) {
        ContentValues values = new ContentValues();
        values.put("LOCAL_MONEY", localMoney);
        values.put("LOCAL_CURRENCY", localCurrency);
        // Both the transaction id and the product must match; if the product differs, no row
        // changes.
        db().update(ORDERS, values, "TRANS_ID = ? AND PRODUCT_ID = ?", new String[]{transId, productId});
    }

    /**
     * This method is not synchronized itself; it is only reached through updateOrderId, which
     * holds the lock.
     */
    private void updateOrder(String transId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db().update(ORDERS, values, "TRANS_ID = ?", new String[]{transId});
    }

    public synchronized OrderInfo findOrderInfo(String transId) {
        return findOrder("TRANS_ID = ?", new String[]{transId});
    }

    public synchronized OrderInfo findOrderInfoByOrderId(String orderId) {
        // An empty or null SDK order id returns null without running a query.
        return StringUtils.isEmpty(orderId) ? null : findOrder("ORDER_ID = ?", new String[]{orderId});
    }

    /** The latest order of the product made before the purchase time (milliseconds). */
    public synchronized OrderInfo findOrderInfoByProduct(String productId, String purchaseTimestamp) {
        // Timestamps are stored as text, so the cast makes the comparison numeric. With orders at
        // 1000 and 3000 and a purchase at 2500, only the first qualifies; a text comparison would
        // instead put "999" after "1000".
        return findOrder("PRODUCT_ID = ? AND CAST(TIMESTAMP AS INTEGER) <= ?", new String[]{productId, purchaseTimestamp});
    }

    private OrderInfo findOrder(String where, String[] args) {
        // "id DESC" with a limit of 1 returns the most recently inserted matching row. The try
        // block closes the cursor on every path.
        try (Cursor cursor = db().query(ORDERS, null, where, args, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Bundle bundle = new Bundle();
            for (String[] column : ORDER_COLUMNS) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a mapped column is
                // missing from the table, and nothing here catches it.
                bundle.putString(column[1], cursor.getString(cursor.getColumnIndexOrThrow(column[0])));
            }
            bundle.putInt("purchaseType", cursor.getInt(cursor.getColumnIndexOrThrow("PURCHASE_TYPE")));
            // The local price is rebuilt from the stored columns, so it reflects any later
            // updateLocalPrice.
            PurchaseProductDetails details = new PurchaseProductDetails(bundle.getString("productId"),
                    bundle.getString("localMoney"), bundle.getString("localCurrency"));
            OrderInfo orderInfo = OrderInfoFactory.create(bundle.getString("orderId"), PurchaseInfo.fromBundle(bundle), details);
            // The timestamp is set separately because OrderInfoFactory.create is not given it.
            orderInfo.setTimestamp(bundle.getString("timestamp"));
            return orderInfo;
        }
    }

    public synchronized void deleteOrderInfo(String transId) {
        db().delete(ORDERS, "TRANS_ID = ?", new String[]{transId});
    }

    public synchronized void savePurchaseData(StorePurchaseData purchase) {
        ContentValues values = new ContentValues();
        values.put("PLATFORM", purchase.getPlatform() == null ? null : purchase.getPlatform().name());
        values.put("ORDER_ID", purchase.getOrderId());
        values.put("PRODUCT_ID", purchase.getProductId());
        values.put("PURCHASE_TIME", purchase.getPurchaseTime());
        // An empty payload is stored as NULL, so findPurchases keeps the payload parsed from the
        // JSON instead of overwriting it with an empty string.
        values.put("DEVELOPER_PAYLOAD", StringUtils.isEmpty(purchase.getDeveloperPayload()) ? null : purchase.getDeveloperPayload());
        // Every save marks the purchase paid; updatePurchaseStatus later moves it to
        // deliver-failed or refused.
        values.put("PURCHASE_STATE", STATUS_PAID);
        values.put("SIGNATURE", purchase.getSignature());
        values.put("ORIGIN_PURCHASE_DATA", purchase.getOriginPurchaseData());
        values.put("PURCHASE_TOKEN", purchase.getPurchaseToken());
        values.put("CONSUME_STATUS", purchase.getConsumeStatus());
        values.put("TIMESTAMP", purchase.getTimestamp());
        db().insertWithOnConflict(PURCHASES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized StorePurchaseData findPurchaseData(String gpOrderId) {
        List<StorePurchaseData> list = findPurchases("ORDER_ID = ?", new String[]{gpOrderId});
        // Rows come back in id order, so when several rows share one store order id, the oldest is
        // returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every purchase kept, oldest first. */
    public synchronized List<StorePurchaseData> findPurchases() {
        return findPurchases(null, null);
    }

    private List<StorePurchaseData> findPurchases(String where, String[] args) {
        List<StorePurchaseData> list = new ArrayList<>();
        // Sorting by ascending id returns rows in insertion order.
        try (Cursor cursor = db().query(PURCHASES, null, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                String platform = cursor.getString(cursor.getColumnIndexOrThrow("PLATFORM"));
                try {
                    // Bad JSON throws JSONException, and an unknown platform name makes valueOf
                    // throw IllegalArgumentException. The catch below handles both: it logs and
                    // skips the row but leaves it in the table.
                    StorePurchaseData purchase = new StorePurchaseData(
                            platform == null ? null : PlatformInfo.Platform.valueOf(platform),
                            cursor.getString(cursor.getColumnIndexOrThrow("ORIGIN_PURCHASE_DATA")),
                            cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
                    String payload = cursor.getString(cursor.getColumnIndexOrThrow("DEVELOPER_PAYLOAD"));
                    // A stored payload wins over the one in the JSON, which lets
                    // updateDeveloperPayload attach an SDK order id to a purchase that came
                    // without one.
                    if (payload != null) {
                        purchase.setDeveloperPayload(payload);
                    }
                    purchase.setConsumeStatus(cursor.getInt(cursor.getColumnIndexOrThrow("CONSUME_STATUS")));
                    purchase.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("TIMESTAMP")));
                    list.add(purchase);
                } catch (Exception e) {
                    LogHelper.w(TAG, "unreadable purchase row: " + e);
                }
            }
        }
        return list;
    }

    public synchronized void updateDeveloperPayload(String gpOrderId, String developerPayload) {
        ContentValues values = new ContentValues();
        values.put("DEVELOPER_PAYLOAD", developerPayload);
        db().update(PURCHASES, values, "ORDER_ID = ?", new String[]{gpOrderId});
    }

    public synchronized void updatePurchaseStatus(String gpOrderId, int status) {
        ContentValues values = new ContentValues();
        values.put("PURCHASE_STATE", status);
        db().update(PURCHASES, values, "ORDER_ID = ?", new String[]{gpOrderId});
    }

    public synchronized void updateConsumeStatus(String gpOrderId, int consumeStatus) {
        ContentValues values = new ContentValues();
        values.put("CONSUME_STATUS", consumeStatus);
        db().update(PURCHASES, values, "ORDER_ID = ?", new String[]{gpOrderId});
    }

    public synchronized void deletePurchaseData(String gpOrderId) {
        db().delete(PURCHASES, "ORDER_ID = ?", new String[]{gpOrderId});
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper opens the database on the first call and returns the same open instance
        // afterwards, so calling this for each operation is cheap.
        return helper.getWritableDatabase();
    }
}
