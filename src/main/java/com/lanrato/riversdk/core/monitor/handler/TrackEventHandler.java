/*
 * Turns SDK function, UI, purchase, failure, statistics and game callbacks into analytics events.
 * Most methods build a HashMap of parameters and pass it to trackEvent(name, key, map), which
 * sends one TrackEventAction to the platform list given at construction and notifies the shared
 * listener list. Game, one-dollar, active-days, first-purchase and register events skip that list
 * and go to fixed providers from AnalyticsProvider. The listener list is created in the
 * constructor with a FirebaseConditionEventListener, grows through registerTrackEventListener, and
 * is shared with every handler returned by withAnalytics.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.TrackEventAction;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.view.RiverDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackEventHandler implements IEventHandler {
    public static final String TAG = "TrackEventHandler";

    private Context mContext;
    /**
     * Read by each trackEvent overload as the set of platforms to send to; the list is kept by
     * reference and never replaced here.
     */
    private List<IRiverDataAnalytics> mDataAnalyticsList;
    /**
     * The same list object is passed to every action and to each CustomEventHandlerImpl from
     * withAnalytics, so a listener registered once applies to all of them.
     */
    private List<ITrackEventListener> mEventListeners;

    public TrackEventHandler(Context context, List<IRiverDataAnalytics> dataAnalyticsList) {
        this.mContext = context;
        this.mDataAnalyticsList = dataAnalyticsList;

        // This must run in the constructor because registerTrackEventListener adds to
        // mEventListeners and would fail on a null list.
        initTrackEventListeners();
    }

    private void initTrackEventListeners() {
        mEventListeners = new ArrayList<>();
        mEventListeners.add(new FirebaseConditionEventListener());
    }

    @Override
    public boolean hasReportedEvent(String eventName) {
        // The answer comes from the EventDao singleton, which is given this handler's context.
        return EventDao.getInstance().hasReportedEvent(mContext, eventName);
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener listener) {
        // Null listeners are skipped so the list never holds a null entry, but duplicates are not
        // checked, so registering one listener twice notifies it twice.
        if (listener != null) {
            mEventListeners.add(listener);
        }
    }


    @Override
    public void trackSDKInit() {
        // The pattern used below is a category as the event name and the action as the key, here
        // custom_sdk_func plus sdk_init with no parameters.
        Map<String, Object> reportMap = new HashMap<String, Object>();
        trackEvent("custom_sdk_func", "sdk_init", reportMap);
    }

    @Override
    public void trackShowPrivacy() {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        trackEvent("custom_sdk_func", "show_privacy", reportMap);
    }

    @Override
    public void trackCallLogin(String type) {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("type", type);
        trackEvent("custom_sdk_func", "call_login", reportMap);
    }

    @Override
    public void trackLoginCallback(String type) {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("type", type);
        trackEvent("custom_sdk_func", "login_callback", reportMap);

        // The version report runs after login_callback has been tracked, and only when the
        // first-run flag is exactly 1.
        if (UserInformation.getInstance().getFirstRunFlag() == 1) {
            SDKVersionReporter.trackSDKVersion();
        }
    }

    @Override
    public void trackLoginCallback(Map<String, Object> reportMap) {
        // The caller's map is sent under the same name and key as the String overload, followed by
        // the same first-run version check.
        trackEvent("custom_sdk_func", "login_callback", reportMap);
        if (UserInformation.getInstance().getFirstRunFlag() == 1) {
            SDKVersionReporter.trackSDKVersion();
        }
    }

    @Override
    public void trackUseLoginCache(String type, Map<String, Object> ext) {
        // A null ext becomes an empty map so the event is still sent; here the caller's type
        // becomes the key under custom_login_cache.
        if (ext == null) {
            ext = new HashMap<>();
        }
        trackEvent("custom_login_cache", type, ext);
    }

    @Override
    public void trackUserCenter(String buttonIdName) {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("type", buttonIdName);
        trackEvent("custom_sdk_func", "user_center", reportMap);
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        // Without role data there is nothing to report, so the event is skipped entirely.
        if (roleData == null) {
            return;
        }
        Map<String, Object> reportMap = new HashMap<String, Object>();
        addRoleDataParams(roleData, reportMap);
        trackEvent("custom_sdk_func", "add_server", reportMap);
    }

    @Override
    public void trackCallBind(String type) {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("type", type);
        trackEvent("custom_sdk_func", "call_bind", reportMap);
    }

    @Override
    public void trackBindCallback(String type) {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("type", type);
        trackEvent("custom_sdk_func", "bind_callback", reportMap);
    }

    @Override
    public void trackBindCallback(Map<String, Object> reportMap) {
        trackEvent("custom_sdk_func", "bind_callback", reportMap);
    }

    @Override
    public void trackInvite(SocialType type, String status) {
        if (type == null) {
            return;
        }
        // The SocialType's simple name becomes the type parameter, and status is stored exactly as
        // given.
        String socialName = type.getSimpleName();
        Map<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("status", status);
        reportMap.put("type", socialName);
        trackEvent("custom_sdk_func", "invite", reportMap);
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        addPurchaseParams(purchaseInfo, reportMap);
        trackEvent("custom_sdk_func", "purchase", reportMap);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String type) {
        Map<String, Object> reportMap = new HashMap<String, Object>();
        addPurchaseParams(purchaseInfo, reportMap);
        reportMap.put("type", type);
        // The key is third_part only for that exact type string, and store for any other value
        // including null, while the map's type entry always keeps the original value.
        if ("third_part".equals(type)) {
            trackEvent("custom_sdk_func", type, reportMap);
        } else {
            trackEvent("custom_sdk_func", "store", reportMap);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String status) {
        if (socialType == null) {
            return;
        }
        String socialName = socialType.getSimpleName();
        Map<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("status", status);
        reportMap.put("type", socialName);
        trackEvent("custom_sdk_func", "share", reportMap);
    }

    /**
     * Copies six role fields into the map, which trackAddServer and trackAddServerFailed both use
     * as their base parameters.
     */
    private void addRoleDataParams(RoleData roleData, Map<String, Object> reportMap) {
        reportMap.put("serverId", roleData.getServerId());
        reportMap.put("roleId", roleData.getRoleId());
        reportMap.put("roleName", roleData.getRoleName());
        reportMap.put("roleLevel", roleData.getRoleLevel());
        reportMap.put("vipLevel", roleData.getVipLevel());
        reportMap.put("diamonds", roleData.getDiamonds());
    }

    /**
     * Public and static so it can be called without an instance; purchaseType goes through
     * String.valueOf, so a purchase type of 2 is stored as "2".
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> reportMap) {
        reportMap.put("productId", purchaseInfo.getProductId());
        reportMap.put("serverId", purchaseInfo.getServerId());
        reportMap.put("roleId", purchaseInfo.getRoleId());
        reportMap.put("roleName", purchaseInfo.getRoleName());
        reportMap.put("roleLevel", purchaseInfo.getRoleLevel());
        reportMap.put("cpOrderId", purchaseInfo.getCpOrderId());
        reportMap.put("isReward", purchaseInfo.isReward());
        reportMap.put("cpProductId", purchaseInfo.getCpProductId());
        reportMap.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
    }


    @Override
    public void trackUIShow(Object object) {
        if (object == null) {
            return;
        }
        // The object's simple class name becomes the event key, so each screen or dialog class
        // gets its own key under custom_sdk_ui.
        String className = object.getClass().getSimpleName();

        Map<String, Object> reportMap = new HashMap<String, Object>();
        try {
            // For a RiverDialog, the tag of its window's decor view is cast to String; a null
            // window or a non-String tag throws, the exception is printed, and the event is still
            // sent without dialogTag.
            if (object instanceof RiverDialog) {
                String dialogTag = (String) ((RiverDialog) object).getWindow().getDecorView().getTag();
                if (!TextUtils.isEmpty(dialogTag)) {
                    reportMap.put("dialogTag", dialogTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        trackEvent("custom_sdk_ui", className, reportMap);
    }

    @Override
    public void trackViewClick(Object object, View view) {
        // Click tracking is handed off to RiverAutoTrackHelper and does not go through trackEvent
        // or the listener list.
        RiverAutoTrackHelper.trackViewOnClick(object, view);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int error, String msg) {
        if (purchaseInfo == null) {
            return;
        }
        Map<String, Object> reportMap = new HashMap<>();
        addPurchaseParams(purchaseInfo, reportMap);
        // platform.name() is called directly, so a platform argument is required.
        reportMap.put("type", platform.name());
        reportMap.put("errorCode", String.valueOf(error));
        reportMap.put("msg", msg);
        // handleMsg runs after errorCode and msg are in the map, so it sees the complete
        // parameters.
        TrackEventUtil.handleMsg(reportMap);

        // Reward purchases, where isReward equals "1", use the pre_register key, and all others
        // use store.
        if ("1".equals(purchaseInfo.isReward())) {
            trackEvent("custom_sdk_failed", "pre_register", reportMap);
        } else {
            trackEvent("custom_sdk_failed", "store", reportMap);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> reportMap) {
        if (purchaseInfo == null) {
            return;
        }
        // Purchase fields and the platform type go in first, and the caller's map is merged on
        // top, so a caller entry such as type replaces the platform name. A null or empty map is
        // skipped.
        Map<String, Object> reportMapTemp = new HashMap<>();
        addPurchaseParams(purchaseInfo, reportMapTemp);
        reportMapTemp.put("type", platform.name());
        if (reportMap != null && reportMap.size() > 0) {
            reportMapTemp.putAll(reportMap);
        }
        TrackEventUtil.handleMsg(reportMapTemp);

        if ("1".equals(purchaseInfo.isReward())) {
            trackEvent("custom_sdk_failed", "pre_register", reportMapTemp);
        } else {
            trackEvent("custom_sdk_failed", "store", reportMapTemp);
        }
    }

    @Override
    public void trackGameEvent(String tenjinEvent, String tenjinEventKey, String eventValue) {
        Map<String, Object> data = new HashMap<>();
        // One map of {tenjinEventKey: eventValue} is shared by the first two actions. For example,
        // arguments (e, "level", "5") send {"level": "5"} to AppsFlyer under name e and to
        // Firebase under name "level", with public data off for both.
        data.put(tenjinEventKey, eventValue);
        //  上报AppsFlyer事件
        TrackEventAction.builder()
                .eventName(tenjinEvent)
                .data(data)
                .needPublicData(false)
                .dataAnalytics(AnalyticsProvider.APPSFLYER)
                .trackListeners(null)
                .build(mContext)
                .track();

        // 上报Firebase事件
        TrackEventAction.builder()
                .eventName(tenjinEventKey)
                .data(data)
                .needPublicData(false)
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();

        // 上报game事件
        Map<String, Object> gameData = new HashMap<>();
        // Adjust gets a different shape, {eventName: key, eventValue: value}, under the
        // tenjinEvent name, and is sent only when the Adjust tracker reports itself enabled.
        gameData.put("eventName", tenjinEventKey);
        gameData.put("eventValue", eventValue);
        // 上报Adjust事件
        if (TrackerProvider.ADJUST.isEnable()) {
            TrackEventAction.builder()
                    .eventName(tenjinEvent)
                    .data(gameData)
                    .needPublicData(false)
                    .dataAnalytics(AnalyticsProvider.ADJUST_FOR_GAME)
                    .trackListeners(null)
                    .build(mContext)
                    .track();
        }
    }

    @Override
    public void trackNDollars(float userPurchaseAmtUSD) {
        // Sends a fixed one_dollar event with an empty map to Firebase with the shared listeners;
        // needPublicData is left at the builder's default.
        Map<String, Object> data = new HashMap<>();
        TrackEventAction.builder()
                .eventName("one_dollar")
                .data(data)
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackUserActiveDays(final int activeDays) {
        // Only positive counts are sent, so 7 becomes the Firebase event activeDays_7, while 0 or
        // a negative count sends nothing.
        if (activeDays > 0) {
            String eventName = "activeDays_" + activeDays;
            Map<String, Object> data = new HashMap<>();
            TrackEventAction.builder()
                    .eventName(eventName)
                    .data(data)
                    .dataAnalytics(AnalyticsProvider.FIREBASE)
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        // Only the product id goes into first_purchase, and a null purchase is skipped above.
        data.put("productId", purchaseInfo.getProductId());

        TrackEventAction.builder()
                .eventName("first_purchase")
                .data(data)
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackAddServerFailed(RoleData roleData, int error, String msg) {
        if (roleData == null) {
            return;
        }
        // Builds role parameters plus errorCode as a string and msg, then runs handleMsg before
        // sending add_server under custom_sdk_failed.
        Map<String, Object> reportMap = new HashMap<>();
        addRoleDataParams(roleData, reportMap);
        reportMap.put("errorCode", String.valueOf(error));
        reportMap.put("msg", msg);
        TrackEventUtil.handleMsg(reportMap);
        trackEvent("custom_sdk_failed", "add_server", reportMap);
    }

    @Override
    public void trackRegisterFailed(int error, String msg) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("errorCode", String.valueOf(error));
        reportMap.put("msg", msg);
        TrackEventUtil.handleMsg(reportMap);
        trackEvent("custom_sdk_failed", "register", reportMap);
    }

    @Override
    public void trackLoginFailed(UserType userType, int error, String msg) {
        if (userType == null) {
            return;
        }

        // The failure key comes from CallLoginType for this user type, so each login type gets its
        // own key under custom_sdk_failed.
        String type = CallLoginType.get(userType);
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("errorCode", String.valueOf(error));
        reportMap.put("msg", msg);
        TrackEventUtil.handleMsg(reportMap);
        trackEvent("custom_sdk_failed", type, reportMap);
    }

    @Override
    public void trackSDKRegister(UserType type) {
        if (type == null) {
            return;
        }
        // The same CallLoginType mapping supplies the type parameter of the Firebase-only
        // sdk_register event.
        String loginType = CallLoginType.get(type);
        Map<String, Object> data = new HashMap<>();
        data.put("type", loginType);
        TrackEventAction.builder()
                .eventName("sdk_register")
                .data(data)
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> reportMap) {
        if (reportMap == null) {
            return;
        }

        // The URL clipping is applied to the caller's own map just before it is sent as
        // web_load_time.
        TrackEventUtil.clipGetRequestUrl(reportMap);
        trackEvent("custom_sdk_statistics", "web_load_time", reportMap);
    }

    @Override
    public void trackWebLoadError(String url, String msg, int errorCode) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("url", url);
        reportMap.put("msg", msg);
        // Here errorCode is stored as an int, unlike the string form in the other failure events;
        // the URL is clipped before handleMsg runs.
        reportMap.put("errorCode", errorCode);
        TrackEventUtil.clipGetRequestUrl(reportMap);
        TrackEventUtil.handleMsg(reportMap);
        trackEvent("custom_sdk_failed", "webview", reportMap);
    }

    @Override
    public void trackPlayTime() {
        // status is "1" when a role id is present and "0" when it is null or empty.
        String uid = UserInformation.getInstance().getRoleId();
        Map<String, Object> data = new HashMap<>();
        if (TextUtils.isEmpty(uid)) {
            data.put("status", "0");
        } else {
            data.put("status", "1");
        }
        trackEvent("custom_sdk_statistics", "play_time", data);
    }

    @Override
    public void trackNetErrorEvent(String eventName, String eventKey, String properities, String error) {
        Gson gson = GsonUtils.getGson();
        Map<String, Object> data = new HashMap<>();
        // msg is added before the JSON properties are merged, so a msg key in properities
        // overwrites the error. Malformed JSON throws JsonSyntaxException, and with no catch here
        // it reaches the caller.
        data.put("msg", error);
        if (!TextUtils.isEmpty(properities)) {
            data.putAll(gson.fromJson(properities, Map.class));
            trackEvent(eventName, eventKey, data);
        } else {
            trackEvent(eventName, eventKey, data);
        }
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> reportMap) {
        if (reportMap == null) {
            return;
        }
        TrackEventUtil.clipGetRequestUrl(reportMap);
        // Same handling as trackWebLoadTime, but recorded under the network key.
        trackEvent("custom_sdk_statistics", "network", reportMap);
    }


    @Override
    public ICustomEventHandler withAnalytics(IRiverDataAnalytics dataAnalytics) {
        // Each call returns a new handler aimed only at the given platform with needPublicData
        // reset to true, while it shares this handler's listener list.
        return new CustomEventHandlerImpl(mContext, dataAnalytics, mEventListeners);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // Sends to every platform in mDataAnalyticsList with no key, leaving needPublicData at the
        // builder's default.
        TrackEventAction.builder()
                .eventName(eventName)
                .data(data)
                .dataAnalyticsList(mDataAnalyticsList)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackEvent(String eventName, String key, Map<String, Object> data) {
        // The keyed map overload is where nearly every tracking method above ends up.
        TrackEventAction.builder()
                .eventName(eventName)
                .eventKey(key)
                .data(data)
                .dataAnalyticsList(mDataAnalyticsList)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackEvent(String eventName, String properities) {
        try {
            // Parse errors are caught and printed, so a malformed string drops the event without
            // notifying listeners.
            Map<String, Object> data = GsonUtils.getGson().fromJson(properities, Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .data(data)
                    .dataAnalyticsList(mDataAnalyticsList)
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, String key, String properities) {
        try {
            // Same parsing and catch as the unkeyed string overload, with the key passed as
            // eventKey.
            Map<String, Object> data = GsonUtils.getGson().fromJson(properities, Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .eventKey(key)
                    .data(data)
                    .dataAnalyticsList(mDataAnalyticsList)
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
