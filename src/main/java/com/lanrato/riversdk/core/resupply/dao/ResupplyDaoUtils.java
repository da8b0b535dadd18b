/*
 * Null-guarded static wrappers around a ResupplyDao. Each method checks that the DAO is non-null
 * and that its key arguments are present, then forwards exactly one DAO call. If a check fails,
 * the method does nothing, or returns null. Purchase data is addressed by the store order id and
 * order info by the transaction id, and updateOrderId writes an order id against a transaction id.
 * A null return can mean either that nothing was found or that the input was rejected, and callers
 * cannot tell which.
 */
package com.lanrato.riversdk.core.resupply.dao;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.database.ResupplyDao;

public class ResupplyDaoUtils {

    /**
     * Returns null when the DAO is null or the id fails StringUtils.isNotEmpty, as well as
     * whenever the DAO itself returns null.
     */
    public static StorePurchaseData getPurchaseDataByGoogleOrderId(
            ResupplyDao resupplyDao, String googleOrderId) {
        if (resupplyDao != null && StringUtils.isNotEmpty(googleOrderId)) {
            return resupplyDao.findPurchaseData(googleOrderId);
        }

        return null;
    }

    public static void saveOrderInfo(ResupplyDao resupplyDao, OrderInfo orderInfo) {
        if (resupplyDao != null && orderInfo != null) {
            resupplyDao.saveOrderInfo(orderInfo);
        }
    }

    /**
     * Both ids must be non-empty. If either is null or empty, the update is skipped and the caller
     * gets no signal.
     */
    public static void updateOrderId(
            ResupplyDao resupplyDao, String transId, String orderId) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId)
                && !TextUtils.isEmpty(orderId)) {
            resupplyDao.updateOrderId(transId, orderId);
        }
    }

    public static void savePurchaseData(ResupplyDao resupplyDao, StorePurchaseData storePurchaseData) {
        if (resupplyDao != null && storePurchaseData != null) {
            resupplyDao.savePurchaseData(storePurchaseData);
        }
    }

    /**
     * The key is the purchase data's own order id. Neither it nor the payload is checked for
     * emptiness, unlike updateDeveloperPayloadByOrderId, which skips empty values.
     */
    public static void updateDeveloperPayload(ResupplyDao resupplyDao, StorePurchaseData storePurchaseData) {
        if (resupplyDao != null && storePurchaseData != null) {
            resupplyDao.updateDeveloperPayload(storePurchaseData.getOrderId(), storePurchaseData.getDeveloperPayload());
        }
    }

    /**
     * Updates the local price only; money and currency are passed on
     * unchecked and may be empty.
     */
    public static void updateLocalPrice(ResupplyDao resupplyDao,
                                             String transId,
                                             String productId,
                                             String localMoney,
                                             String localCurrency) {
        if (resupplyDao != null
                && !TextUtils.isEmpty(transId) && !TextUtils.isEmpty(productId)) {
            resupplyDao.updateLocalPrice(transId, productId, localMoney, localCurrency);
        }
    }

    /**
     * Sets the status on the purchase data looked up by store order id. updateStatusByTransId sets
     * the status on order info instead.
     */
    public static void updateStatusByGpOrderId(ResupplyDao resupplyDao, String gpOrderId, int status) {
        if (resupplyDao != null && !TextUtils.isEmpty(gpOrderId)) {
            resupplyDao.updatePurchaseStatus(gpOrderId, status);
        }
    }

    /**
     * Both the product id and the purchase timestamp must be non-empty, otherwise null is returned
     * without querying.
     */
    public static OrderInfo findOrderInfo(ResupplyDao resupplyDao, String productId, String purchaseTimestamp) {
        if (resupplyDao != null && !TextUtils.isEmpty(productId)
                && !TextUtils.isEmpty(purchaseTimestamp)) {
            return resupplyDao.findOrderInfoByProduct(productId, purchaseTimestamp);
        }

        return null;
    }

    /**
     * Deletes the purchase data keyed by store order id. Order info keyed by transaction id is
     * deleted separately with deleteByTransId.
     */
    public static void removeByGoogleOrderId(ResupplyDao resupplyDao, String googleOrderId) {
        if (resupplyDao != null && StringUtils.isNotEmpty(googleOrderId)) {
            resupplyDao.deletePurchaseData(googleOrderId);
        }
    }

    public static void deleteByTransId(ResupplyDao resupplyDao, String transId) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId)) {
            resupplyDao.deleteOrderInfo(transId);
        }
    }

    public static void updateStatusByTransId(ResupplyDao resupplyDao,
                                             String transId, int status) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId)) {
            resupplyDao.updateOrderStatus(transId, status);
        }
    }

    public static OrderInfo findOrderInfoByTransId(ResupplyDao resupplyDao, String transId) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId)) {
            return resupplyDao.findOrderInfo(transId);
        }
        return null;
    }

    /**
     * An empty payload skips the write here, so this path cannot clear an existing payload;
     * updateDeveloperPayload forwards it as is.
     */
    public static void updateDeveloperPayloadByOrderId(
            ResupplyDao resupplyDao, String gpOrderId, String developerPayload) {
        if (resupplyDao != null
                && !TextUtils.isEmpty(gpOrderId)
                && !TextUtils.isEmpty(developerPayload)) {
            resupplyDao.updateDeveloperPayload(gpOrderId, developerPayload);
        }
    }
}
