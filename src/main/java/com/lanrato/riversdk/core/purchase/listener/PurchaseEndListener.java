package com.lanrato.riversdk.core.purchase.listener;

/**
 * The screen a purchase chain runs in; told when the purchase has ended.
 */
public interface PurchaseEndListener {

    /**
     * Takes no outcome; the outcome goes to the purchase's callback.
     */
    void onPurchaseEnd();
}
