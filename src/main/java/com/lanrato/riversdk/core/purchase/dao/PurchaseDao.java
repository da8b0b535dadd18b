/*
 * Thin accessors over PreferenceUtils in the PREF_FILE inherited from LoginDao. They cover three
 * boolean flags that default to false, an upgrade flag that is only written here, and one slot
 * holding a pending StorePurchaseData as Gson JSON. An empty string means no pending data, so
 * saving null, clearing and never saving all read back the same way.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Purchase state kept in the login preferences: the purchase flags, the store data of a purchase
 * not yet delivered, and (through LoginDao) the role last saved by saveRole.
 */
public class PurchaseDao extends LoginDao {

    public static final String LOG_TAG = "PurchaseDao";

    public String getServerId(Context applicationContext) {
        // The server id is the server code LoginDao keeps; there is no separate purchase key for
        // it.
        return getServerCode(applicationContext);
    }

    public boolean isFromPreRegister(Context applicationContext) {
        // A flag never written reads as false.
        return PreferenceUtils.getBoolean(applicationContext, PREF_FILE, PrefKeys.isFromPreRegister, false);
    }

    public void setFromPreRegister(Context applicationContext, boolean isFromPreRegister) {
        PreferenceUtils.putBoolean(applicationContext, PREF_FILE, PrefKeys.isFromPreRegister, isFromPreRegister);
    }

    public boolean isThirdPaymentOpen(Context applicationContext) {
        return PreferenceUtils.getBoolean(applicationContext, PREF_FILE, PrefKeys.thirdPaymentStatus, false);
    }

    public void setThirdPaymentOpen(Context applicationContext, boolean isOpen) {
        PreferenceUtils.putBoolean(applicationContext, PREF_FILE, PrefKeys.thirdPaymentStatus, isOpen);
    }

    public void setUpgradeRequired(Context applicationContext, boolean isUpgradeRequired) {
        PreferenceUtils.putBoolean(applicationContext, PREF_FILE, PrefKeys.upgradeBill, isUpgradeRequired);
    }

    public boolean hasPrePurchaseData(Context applicationContext) {
        // Checks only that the string is non-empty, so this is true even for stored text that
        // getPrePurchaseData cannot parse.
        return StringUtils.isNotEmpty(PreferenceUtils.getString(applicationContext, PREF_FILE, PrefKeys.preStorePurchaseData, ""));
    }

    /**
     * The saved store data, or null when none is saved or it cannot be read.
     */
    public StorePurchaseData getPrePurchaseData(Context applicationContext) {
        String json = PreferenceUtils.getString(applicationContext, PREF_FILE, PrefKeys.preStorePurchaseData, "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse exception is logged and turned into null rather than thrown to the caller.
            return GsonUtils.getGson().fromJson(json, StorePurchaseData.class);
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "getPrePurchaseData error:" + e);
            return null;
        }
    }

    /**
     * Saving null clears the saved data.
     */
    public void savePrePurchaseData(Context applicationContext, StorePurchaseData storePurchaseData) {
        // Null is written as the empty string, the same value clearPrePurchaseData writes, so
        // hasPrePurchaseData then reports false.
        String json = storePurchaseData == null ? "" : GsonUtils.getGson().toJson(storePurchaseData);
        PreferenceUtils.putString(applicationContext, PREF_FILE, PrefKeys.preStorePurchaseData, json);
    }

    public void clearPrePurchaseData(Context applicationContext) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, PrefKeys.preStorePurchaseData, "");
    }
}
