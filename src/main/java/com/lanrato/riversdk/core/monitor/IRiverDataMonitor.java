/*
 * Public facade of the statistics module. It covers generic and section-based events, game events,
 * and SDK flow points such as login, bind, purchase and add-server. It also covers UI and timing
 * reports, failure reports and ad-attribution events. It also holds settings that shape reporting:
 * the game version, ignored screens, network interceptors and track listeners.
 */
package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.handler.ICustomEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;
import java.util.Set;

/**
 * 统计入口接口
 */
public interface IRiverDataMonitor {

    /**
     * Class names added here are skipped by the per-Activity UI-show report.
     */
    void addIgnoreUIShowList(Set<String> classNameSet);

    /**
     * An interceptor returning true for a URL suppresses that URL's load-time report.
     */
    void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor);

    String getGameVersion();

    void setGameVersion(String gameVersion);

    String getPlayId();

    boolean hasReportedEvent(String eventName);

    /**
     * The listener is called after each event is reported.
     */
    void registerTrackEventListener(ITrackEventListener trackEventlistener);

    /**
     * Returns a handler that sends events to the given analytics platform only.
     */
    ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics);

    void trackEvent(String eventCode, Map<String, Object> params);

    void trackEvent(String eventCode, String params);

    void trackEvent(String eventSection, String eventCode, Map<String, Object> params);

    void trackEvent(String eventSection, String eventName, String bizInfo);

    void trackGameEvent(String eventAction, String eventTag, String resultState);

    void trackNetErrorEvent(String eventSection, String errorCode, String httpUrl, String errorMsg);

    void trackSDKInit();

    void trackShowPrivacy();

    void trackCallLogin(String loginMode);

    void trackLoginCallback(String result);

    void trackLoginCallback(Map<String, Object> reportParams);

    void trackUseLoginCache(String resultState, Map<String, Object> reportMap);

    void trackUserCenter(String eventCode);

    void trackAddServer(RoleData roleData);

    void trackCallBind(String loginMode);

    void trackBindCallback(String result);

    void trackBindCallback(Map<String, Object> reportParams);

    void trackInvite(SocialType socialType, String resultState);

    void trackShare(SocialType socialType, String resultState);

    void trackCallPurchase(PurchaseInfo purchaseInfo);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String purchaseStartType);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    void trackNDollars(float dollars);

    void trackUserActiveDays(int days);

    void trackSDKRegister(UserType userType);

    /**
     * The object is the screen being shown; RiverActivityLifecycleCallback passes each resumed
     * Activity.
     */
    void trackUIShow(Object object);

    void trackViewClick(Object object, View view);

    void trackWebLoadTime(Map<String, Object> reportMap);

    void trackWebLoadError(String url, String description, int errorCode);

    void trackNetWorkLoadTime(Map<String, Object> data);

    void trackPlayTime();

    /**
     * Two forms exist: an error code with a message, or a ready-made map of report parameters.
     */
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String errorMsg);

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> reportParams);

    void trackAddServerFailed(RoleData roleData, int errorCode, String errMsg);

    void trackRegisterFailed(int errorCode, String errorMsg);

    void trackLoginFailed(UserType userType, int errorCode, String errorMsg);
}
