/*
 * Failure reports for purchase, add-server, registration, login and web page loads, each with an
 * error code and a message.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * SDK失败打点接口
 */
public interface ISDKFailedEventHandler {

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int error, String msg);

    /**
     * Variant that takes a prepared report map instead of a code and a message.
     */
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> reportMap);

    void trackAddServerFailed(RoleData roleData, int error, String msg);

    void trackRegisterFailed(int error, String msg);

    void trackLoginFailed(UserType userType, int error, String msg);

    /**
     * Here the message comes before the code, unlike the other methods.
     */
    void trackWebLoadError(String url, String msg, int errorCode);
}
