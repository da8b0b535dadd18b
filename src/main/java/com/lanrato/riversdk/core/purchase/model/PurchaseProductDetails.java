package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * A store product's local price: micros of the currency, e.g. "1990000" for 1.99.
 */
public class PurchaseProductDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productId;
    /**
     * Kept as text in micros, a million per unit: 0.99 is "990000".
     */
    private String priceMicros;
    private String currencyCode;

    public PurchaseProductDetails(String productId, String priceMicros, String currencyCode) {
        this.productId = productId;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    /**
     * A copy of details, or empty details when it is null.
     */
    public PurchaseProductDetails(PurchaseProductDetails details) {
        // A null source leaves every field null, which isVaild reports as not valid.
        if (details != null) {
            productId = details.productId;
            priceMicros = details.priceMicros;
            currencyCode = details.currencyCode;
        }
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Valid when the product id, price and currency are all known.
     */
    public boolean isVaild() {
        // An empty string counts as missing, just as null does.
        return notEmpty(productId) && notEmpty(priceMicros) && notEmpty(currencyCode);
    }

    private static boolean notEmpty(String text) {
        return text != null && text.length() > 0;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{productId=" + productId + ", priceMicros=" + priceMicros
                + ", currencyCode=" + currencyCode + "}";
    }
}
