package com.lanrato.riversdk.core.purchase.listener;

/**
 * The choices of the recharge mode dialog.
 */
public interface ThirdPaymentDialogListener {

    void onGooglePlayPayment();

    /**
     * The choice of third-party payment over Google Play.
     */
    void onThridPayment();

    void onCancel();
}
