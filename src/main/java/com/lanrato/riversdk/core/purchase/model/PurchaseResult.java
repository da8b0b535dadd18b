/*
 * An immutable record of one step's outcome. The success flag is stored on its own rather than
 * derived from responseCode or errorCode, so callers read isSuccess. The class also holds
 * createOrderInfo, the public way other packages build an OrderInfo.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * What one purchase step ended with, and the data it hands on.
 */
public class PurchaseResult<T> {

    private final int responseCode;
    private final int errorCode;
    private final String errorMsg;
    private final boolean success;
    private final T data;

    public PurchaseResult(int responseCode, int errorCode, String errorMsg, boolean success, T data) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.success = success;
        this.data = data;
    }

    /**
     * A new order for the purchase, under orderId ("" while the server has given none).
     */
    public static OrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo,
                                            PurchaseProductDetails productDetails) {
        // orderId is stored as given, and the product details object is kept by reference, not
        // copied.
        return new OrderInfo(orderId, purchaseInfo, productDetails);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PurchaseResult{responseCode=" + responseCode + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg
                + ", success=" + success + ", data=" + data + "}";
    }
}
