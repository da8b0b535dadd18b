/*
 * Builds the parameter maps and URL strings that the SDK's web pages are opened with: login
 * passport, user center, account binding, store purchase, customer chat, support tickets, role
 * forwarding, event tracking, channel service and forgotten password. Each builder reads current
 * values from the SdkInfo and UserInformation singletons (game identifiers and keys from the SDK
 * data map; account, user id, server and role from the user). It takes a fresh timestamp from
 * ActivityUtils and, where a signature is needed, joins fields in a fixed order and passes the
 * text to Encryptor.encrypt. Several builders first append page fields onto a target URL with
 * WebViewUtil.appendParams, then place that URL as the "forward" value of a login map, nesting one
 * request inside another. Every map carries its destination under the "url" key beside the query
 * fields. No state is kept between calls, since every member is static.
 */
package com.lanrato.riversdk.gm99.request;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99Endpoints;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Web跳转参数的封装
 *
 */
public class Gm99WebParams {

    public static final String TAG = "GM99WebParamsWrapper";

    /**
     * 拼接 passport 登录参数
     *
     * @param forwardURL 参数中的 forward
     */
    public static Map<String, String> buildPassportParams(String forwardURL) {
        SdkInfo sdkInfo = SdkInfo.getInstance();
        // PRODUCTID is sent under gameId and GAMECODE under gameCode. This passport signature uses
        // the SECRETKEY entry, while the user-center, bind and role-forward builders sign with
        // PASSPORTKEY instead.
        String gameId = sdkInfo.getDataMap().getStringData("PRODUCTID");
        String gameCode = sdkInfo.getDataMap().getStringData("GAMECODE");
        String passportKey = sdkInfo.getDataMap().getStringData("SECRETKEY");
        // The zone field is filled from the app language held by UserInformation, not from a
        // country value.
        String zone = UserInformation.getInstance().getAppLanguage();
        String serverId = UserInformation.getInstance().getServerId();

        // The timestamp is read once, so the value inside the signed text and the value sent as
        // timeStamp are the same string.
        String timeStamp = ActivityUtils.getTimeStamp();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginUserId = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();
        Bundle bundleParams = new Bundle();

        // Signature input is uid, login token, gameCode, timestamp and key, concatenated with no
        // separators. For example, uid "12", token "ab", gameCode "g", timestamp "100" and key "k"
        // give "12abg100k". Reordering or adding a field changes the resulting sign. A null part
        // is concatenated as the text "null".
        String secretStr = loginUserId + loginToken + gameCode + timeStamp + passportKey;
        String sign = Encryptor.encrypt(secretStr);

        // The url entry names the login endpoint; the remaining bundle entries are the query
        // fields for it.
        bundleParams.putString("url", "https://account.platform.example/" + GM99Endpoints.DIR_LOGIN_PATH);
        bundleParams.putString("loginName", loginAccount);
        bundleParams.putString("loginToken", loginToken);
        bundleParams.putString("uid", loginUserId);
        bundleParams.putString("sign", sign);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("zone", zone);
        bundleParams.putString("serverId", serverId);
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        // The forward key is set only for a non-empty forwardURL, so a null or empty argument
        // leaves the map without any forward entry.
        if (StringUtils.isNotEmpty(forwardURL)) {
            bundleParams.putString("forward", forwardURL);
        }
        // Conversion from the Bundle to the returned map is left to RequestEntity.obtain, the same
        // step the purchase and event builders use.
        return RequestEntity.obtain(bundleParams);
    }

    /**
     * 拼接 passport 地址
     *
     * @param forwardURL 参数中的 forward
     */
    public static String buildPassportUrl(String forwardURL) {
        // Turns the passport map into a URL string through WebViewUtil.buildUrl. buildWebUrl calls
        // this with its own generated URL as forwardURL, so the result can carry a whole second
        // URL inside its forward field.
        return WebViewUtil.buildUrl(buildPassportParams(forwardURL));
    }

    /**
     * 拼接需要登录的跳转地址
     *
     * @param forwardURL 跳转的目标地址
     */
    public static String buildAuthUrl(String forwardURL) {
        // Always wraps the target in a passport URL, because it calls buildWebUrl with needLogin
        // set to true.
        return buildWebUrl(forwardURL,true);
    }

    /**
     * 拼接用户中心参数
     */
    public static Map<String, Object> buildUserCenterParams(Activity context) {

        // The tracking call runs on every build, before any field is read, so each call to this
        // method records an "open" event, even when the map is never shown.
        RiverDataMonitor.getInstance().trackUserCenter("open");
        Map<String, Object> loginParams = new HashMap<>();

        SdkInfo sdkInfo = SdkInfo.getInstance();
        String gameId = sdkInfo.getDataMap().getStringData("PRODUCTID");
        String zone = UserInformation.getInstance().getAppLanguage();
        String country = SdkInfo.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = sdkInfo.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // The token below is signed with PASSPORTKEY, not the SECRETKEY used by
        // buildPassportParams.
        String passportKey = sdkInfo.getDataMap().getStringData("PASSPORTKEY");

        // Star-joined triple of account, game id and server id. For example, account "ann", game
        // id "7" and server "3" give "ann*7*3"; a null part becomes the text "null".
        String params = loginAccount + "*" + gameId + "*" + serverId;

        StringBuffer buffer = new StringBuffer("https://account.platform.example/center/mobile");
        Map<String, Object> param = new HashMap<>();
        param.put("devicePlate", devicePlate);
        param.put("gameId", gameId);
        param.put("serverId", serverId);
        param.put("roleId", roleId);
        param.put("roleName", roleName);
        param.put("roleLevel", roleLevel);
        param.put("zone", zone);
        param.put("country", country);
        param.put("userName", loginAccount);
        param.put("params", params);
        // User-center fields are appended onto the center URL, and that whole URL becomes the
        // forward value. Role and device data therefore travel nested inside forward, not as
        // top-level keys of the returned map.
        String forward = WebViewUtil.appendParams(buffer.toString(), param);
        // The map is local to this method, so clearing it only empties it after its contents were
        // used for forward.
        param.clear();

        // Token text is account, timestamp and key; for example "ann", "100" and "k" give
        // "ann100k" before encryption. The same timeStamp value is sent alongside, so the sent
        // pair matches the signed text.
        String token = loginAccount + timeStamp + passportKey;
        String encryptToken = Encryptor.encrypt(token);

        // The top-level url is the login endpoint, not the user center. The user-center address
        // reaches the page only through forward.
        loginParams.put("url", "https://account.platform.example/" + GM99Endpoints.DIR_LOGIN_PATH);
        loginParams.put("loginName", loginAccount);
        loginParams.put("token", encryptToken);
        loginParams.put("timeStamp", timeStamp);
        loginParams.put("zone", zone);
        loginParams.put("forward", forward);
        return loginParams;
    }

    /**
     * 拼接购买请求参数
     */
    public static Map<String, Object> buildPurchaseParams(Activity context, Bundle bundle) {
        // purchaseInfo stays null when the bundle is null, has no "purchase_info" entry, or holds
        // an object of another type. In those cases only the role data read through PurchaseDao is
        // sent.
        PurchaseInfo purchaseInfo = null;
        if (bundle != null) {
            Serializable purchaseObj = bundle.getSerializable("purchase_info");
            if (purchaseObj instanceof PurchaseInfo) {
                purchaseInfo = (PurchaseInfo) purchaseObj;
            }
        }
        // Server and role values here come from PurchaseDao reads on the context, not from
        // UserInformation as in the other builders.
        PurchaseDao purchaseDao = new PurchaseDao();

        Map<String, Object> loginParams = new HashMap<>();
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String serverId = purchaseDao.getServerId(context);
        String roleId = purchaseDao.getRoleId(context);
        String roleName = purchaseDao.getRoleName(context);
        String roleLevel = purchaseDao.getRoleLevel(context);

        String loginUserId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        String timeStamp = ActivityUtils.getTimeStamp();

        // Sign input is gameCode, serverId, user id and timestamp. The serverId in this text is
        // always the PurchaseDao value, even when purchaseInfo later replaces the serverId that is
        // sent.
        String token = gameCode + serverId + loginUserId + timeStamp;
        String sign = Encryptor.encrypt(token);

        // The url is put straight into the result map instead of the bundle, so it does not pass
        // through RequestEntity.obtain.
        loginParams.put("url", "https://store.platform.example/mobile");
        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("serverId", serverId);
        bundleParams.putString("roleId", roleId);
        bundleParams.putString("roleName", roleName);
        bundleParams.putString("roleLevel", roleLevel);
        bundleParams.putString("loginAccount", loginAccount);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("sign", sign);
        // Bundle.putString on an existing key replaces the value, so when purchaseInfo is present
        // its serverId and role fields override the PurchaseDao ones written above.
        if (purchaseInfo != null) {
            bundleParams.putString("productId", purchaseInfo.getProductId());
            bundleParams.putString("serverId", purchaseInfo.getServerId());
            bundleParams.putString("roleId", purchaseInfo.getRoleId());
            bundleParams.putString("roleName", purchaseInfo.getRoleName());
            bundleParams.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundleParams.putString("cpOrderId", purchaseInfo.getCpOrderId());
            bundleParams.putString("cpProductId", purchaseInfo.getCpProductId());
            bundleParams.putString("remark", purchaseInfo.getRemark());
            bundleParams.putString("tagCurrency", purchaseInfo.getTagCurrency());
            bundleParams.putString("tagMoney", purchaseInfo.getTagMoney());
            bundleParams.putString("productDesc", purchaseInfo.getProductDesc());
        }
        // Entries from the obtained map are copied into the result, which already holds url. An
        // entry whose value is null is skipped by the check below, so it never appears in the
        // returned map.
        Map<String, String> params = RequestEntity.obtain(bundleParams);
        Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (null != value) {
                loginParams.put(key, value.toString());
            }
        }
        return loginParams;
    }

    /**
     * 拼接客服中心参数(这个只带有客服中心的参数)
     */
    public static Map<String, Object> buildChatParamsWithDomain(Activity context, String domain) {
        // No signature or timestamp is built for chat. The domain argument is stored exactly as
        // given, including null.
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String serverID = UserInformation.getInstance().getServerId();
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");

        Map<String, Object> loginParams = new HashMap<>();

        loginParams.put("url", "https://chat.platform.example/v2/");
        loginParams.put("loginAccount", loginAccount);
        loginParams.put("gameId", gameId);
        loginParams.put("serverId", serverID);
        loginParams.put("domain", domain);
        // The fixed sdkToken text and the package-based sdkTokenData are sent the same way by the
        // chat, forward, support-order and role-forward builders.
        loginParams.put("sdkToken", "android-app");
        loginParams.put("sdkTokenData", context.getPackageName() + "/http/www.platform.example/kfchat");
        return loginParams;
    }

    /**
     * 拼接绑定界面的界面参数
     */
    public static Map<String, Object> buildBindViewParams(Activity context) {
        // Has the same shape as buildUserCenterParams: bind-page fields go into forward and a
        // signed login map wraps them. It has no role fields and no star-joined params value, and
        // it makes no tracking call.
        Map<String, Object> loginParams = new HashMap<>();

        SdkInfo sdkInfo = SdkInfo.getInstance();
        String gameId = sdkInfo.getDataMap().getStringData("PRODUCTID");
        String zone = UserInformation.getInstance().getAppLanguage();
        String country = SdkInfo.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = sdkInfo.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String passportKey = sdkInfo.getDataMap().getStringData("PASSPORTKEY");

        Map<String, Object> forwardParams = new HashMap<>();
        StringBuffer buffer = new StringBuffer("https://account.platform.example/bind/view");
        forwardParams.put("devicePlate", devicePlate);
        forwardParams.put("gameId", gameId);
        forwardParams.put("serverId", serverId);
        forwardParams.put("zone", zone);
        forwardParams.put("country", country);
        forwardParams.put("userName", loginAccount);
        // The bind page URL with its device, game, server, zone, country and user fields becomes
        // the forward value of the login map.
        String forward = WebViewUtil.appendParams(buffer.toString(), forwardParams);
        forwardParams.clear();

        // Same token rule as the user center: account, timestamp and PASSPORTKEY, concatenated and
        // then encrypted.
        String token = loginAccount + timeStamp + passportKey;
        String encryptToken = Encryptor.encrypt(token);

        loginParams.put("url", "https://account.platform.example/" + GM99Endpoints.DIR_LOGIN_PATH);
        loginParams.put("loginName", loginAccount);
        loginParams.put("token", encryptToken);
        loginParams.put("timeStamp", timeStamp);
        loginParams.put("zone", zone);
        loginParams.put("forward", forward);
        return loginParams;
    }


    /**
     * 跳转参数
     */
    public static Map<String, Object> buildForwardParams(Activity context, Bundle bundleParams) {
        // No signature or timestamp is produced. The url and roleId come from the caller's bundle,
        // while the server id comes from UserInformation.
        Map<String, Object> params = new HashMap<>();

        String serverId = UserInformation.getInstance().getServerId();
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // bundleParams must not be null. Bundle.getString returns null for a missing key, and
        // HashMap stores that null as the value.
        String roleId = bundleParams.getString("roleId");
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        params.put("url", bundleParams.getString("url"));
        params.put("origin", "sdk");
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("loginAccount", loginAccount);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", context.getPackageName() + "/http/www.platform.example/kfchat");

        return params;
    }

    /**
     * Builds a URL from user, role and SDK fields, with forwardURL under its url key. When
     * needLogin is true, the whole result is wrapped as the forward of a passport URL. gameId and
     * game_id both carry PRODUCTID, and zone and appLanguage both carry the app language, under
     * different key names.
     */
    public static String buildWebUrl(String forwardURL, boolean needLogin) {
        SdkInfo sdkInfo = SdkInfo.getInstance();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String productId = sdkInfo.getDataMap().getStringData("PRODUCTID");
        String gameCode = sdkInfo.getDataMap().getStringData("GAMECODE");
        String appLanguage = UserInformation.getInstance().getAppLanguage();
        String language = SdkInfo.getInstance().getLanguage();
        String country = sdkInfo.getCountry();
        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = sdkInfo.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginUserId = UserInformation.getInstance().getUserId();

        Map<String, String> params = new HashMap<>();
        params.put("devicePlate", devicePlate);
        params.put("plat", devicePlate);
        params.put("gameId", productId);
        params.put("zone", appLanguage);
        params.put("country", country);
        params.put("userName", loginAccount);
        params.put("origin", "sdk");
        params.put("loginAccount", loginAccount);
        params.put("sdkToken", "android-app");


        params.put("game_id", productId);
        params.put("gameCode", gameCode);
        params.put("userId", loginUserId);
        // plat was already put with the same value above; a HashMap keeps one entry per key, so
        // this put leaves the map unchanged.
        params.put("plat", devicePlate);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("timeStamp", timeStamp);
        // language comes from SdkInfo and can differ from appLanguage, which comes from
        // UserInformation.
        params.put("language", language);
        params.put("appLanguage", appLanguage);
        // The url key carries the destination, as in the other maps given to WebViewUtil.buildUrl.
        params.put("url", forwardURL);

        String forward = WebViewUtil.buildUrl(params);

        String newUrl = forward;
        //是否需要拼接登录属性
        if (needLogin) {
            // buildPassportParams reads its own timestamp and builds its own sign, so the inner
            // and outer timestamps come from separate reads.
            newUrl = buildPassportUrl(forward);
        }
        return newUrl;
    }

    /**
     * 拼接工单参数
     */
    public static Map<String, Object> buildSupportOrderParams(Activity context) {
        // No signature is built. packageVersion from SdkInfo is the field that sets this map apart
        // from the chat and forward maps.
        Map<String, Object> params = new HashMap<>();

        String serverId = UserInformation.getInstance().getServerId();
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String loginUserId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();


        params.put("url", "https://support.platform.example/SupportOrder/create");
        params.put("origin", "sdk");
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("loginAccount", loginAccount);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", context.getPackageName() + "/http/www.platform.example/kfchat");
        params.put("packageVersion", SdkInfo.getInstance().getPackageVersion());
        return params;
    }


    /**
     * 角色转发跳转参数
     */
    public static Map<String, Object> buildRoleForwardParams(Activity context, Bundle bundleParams) {

        // Server, role and target url come from the caller's bundle instead of UserInformation, so
        // the forward can name a role other than the stored one. The account, user id and keys
        // still come from the singletons.
        Map<String, Object> loginParams = new HashMap<>();
        SdkInfo sdkInfo = SdkInfo.getInstance();
        String gameId = sdkInfo.getDataMap().getStringData("PRODUCTID");
        String gameCode = sdkInfo.getDataMap().getStringData("GAMECODE");
        String zone = UserInformation.getInstance().getAppLanguage();
        String country = SdkInfo.getInstance().getCountry();
        String serverId = bundleParams.getString("serverId");
        String roleId = bundleParams.getString("roleId");
        String roleLevel = bundleParams.getString("roleLevel");
        String roleName = bundleParams.getString("roleName");
        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = sdkInfo.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String passportKey = sdkInfo.getDataMap().getStringData("PASSPORTKEY");

        String params = loginAccount + "*" + gameId + "*" + serverId;
        String loginUserId = UserInformation.getInstance().getUserId();

        // The bundle must contain "url": a null value makes the StringBuffer constructor throw
        // NullPointerException.
        StringBuffer buffer = new StringBuffer(bundleParams.getString("url"));
        Map<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("devicePlate", devicePlate);
        forwardParams.put("plat", devicePlate);
        forwardParams.put("gameId", gameId);
        forwardParams.put("serverId", serverId);
        forwardParams.put("zone", zone);
        forwardParams.put("country", country);
        forwardParams.put("userName", loginAccount);
        forwardParams.put("origin", "sdk");
        forwardParams.put("loginAccount", loginAccount);
        forwardParams.put("sdkToken", "android-app");
        forwardParams.put("sdkTokenData", context.getPackageName() + "/http/www.platform.example/kfchat");
        forwardParams.put("params", params);
        forwardParams.put("game_id", gameId);
        forwardParams.put("gameCode", gameCode);
        forwardParams.put("userId", loginUserId);
        // The server id is also sent as sid, and the bundle's roleId as role_id. These are the key
        // names buildEventParams reads from its role bundle.
        forwardParams.put("sid", serverId);
        // This repeats the plat entry put above with the same value, leaving the map unchanged.
        forwardParams.put("plat", devicePlate);
        forwardParams.put("roleName", roleName);
        forwardParams.put("roleLevel", roleLevel);
        forwardParams.put("role_id", roleId);
        forwardParams.put("timeStamp", timeStamp);
        forwardParams.put("cid", "sdk");
        forwardParams.put("scid", "sdk");
        String forward = WebViewUtil.appendParams(buffer.toString(), forwardParams);
        forwardParams.clear();

        // Token text is account, timestamp and PASSPORTKEY, the same rule as the user-center and
        // bind builders.
        String token = loginAccount + timeStamp + passportKey;
        String encryptToken = Encryptor.encrypt(token);

        loginParams.put("url", "https://account.platform.example/" + GM99Endpoints.DIR_LOGIN_PATH);
        loginParams.put("loginName", loginAccount);
        loginParams.put("token", encryptToken);
        loginParams.put("timeStamp", timeStamp);
        loginParams.put("zone", zone);
        loginParams.put("forward", forward);
        return loginParams;
    }

    /**
     * 角色转发passport跳转参数
     */
    public static Map<String, Object> buildRoleForwardPassportParams(Activity context, Bundle bundleParams) {

        // Produces the same keys and values as buildRoleForwardParams, step for step, for the same
        // inputs; only the timestamp read at call time differs.
        Map<String, Object> loginParams = new HashMap<>();
        SdkInfo sdkInfo = SdkInfo.getInstance();
        String gameId = sdkInfo.getDataMap().getStringData("PRODUCTID");
        String gameCode = sdkInfo.getDataMap().getStringData("GAMECODE");
        String zone = UserInformation.getInstance().getAppLanguage();
        String country = SdkInfo.getInstance().getCountry();
        String serverId = bundleParams.getString("serverId");
        String roleId = bundleParams.getString("roleId");
        String roleLevel = bundleParams.getString("roleLevel");
        String roleName = bundleParams.getString("roleName");
        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = sdkInfo.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String passportKey = sdkInfo.getDataMap().getStringData("PASSPORTKEY");

        String params = loginAccount + "*" + gameId + "*" + serverId;
        String loginUserId = UserInformation.getInstance().getUserId();

        // As in buildRoleForwardParams, a bundle without "url" makes this constructor throw
        // NullPointerException.
        StringBuffer buffer = new StringBuffer(bundleParams.getString("url"));
        Map<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("devicePlate", devicePlate);
        forwardParams.put("plat", devicePlate);
        forwardParams.put("gameId", gameId);
        forwardParams.put("serverId", serverId);
        forwardParams.put("zone", zone);
        forwardParams.put("country", country);
        forwardParams.put("userName", loginAccount);
        forwardParams.put("origin", "sdk");
        forwardParams.put("loginAccount", loginAccount);
        forwardParams.put("sdkToken", "android-app");
        forwardParams.put("sdkTokenData", context.getPackageName() + "/http/www.platform.example/kfchat");
        forwardParams.put("params", params);
        forwardParams.put("game_id", gameId);
        forwardParams.put("gameCode", gameCode);
        forwardParams.put("userId", loginUserId);
        forwardParams.put("sid", serverId);
        forwardParams.put("plat", devicePlate);
        forwardParams.put("roleName", roleName);
        forwardParams.put("roleLevel", roleLevel);
        forwardParams.put("role_id", roleId);
        forwardParams.put("timeStamp", timeStamp);
        forwardParams.put("cid", "sdk");
        forwardParams.put("scid", "sdk");
        String forward = WebViewUtil.appendParams(buffer.toString(), forwardParams);
        forwardParams.clear();

        String token = loginAccount + timeStamp + passportKey;
        String encryptToken = Encryptor.encrypt(token);
        loginParams.put("url", "https://account.platform.example/" + GM99Endpoints.DIR_LOGIN_PATH);
        loginParams.put("loginName", loginAccount);
        loginParams.put("token", encryptToken);
        loginParams.put("timeStamp", timeStamp);
        loginParams.put("zone", zone);
        loginParams.put("forward", forward);
        return loginParams;
    }

    /**
     * 拼接客服中心参数
     */
    public static Map<String, Object> buildChatParams(Activity context) {
        // Gives the same map as buildChatParamsWithDomain without the domain key, and with no
        // signature or timestamp.
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String serverId = UserInformation.getInstance().getServerId();
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");

        Map<String, Object> loginParams = new HashMap<>();

        loginParams.put("url", "https://chat.platform.example/v2/");
        loginParams.put("loginAccount", loginAccount);
        loginParams.put("gameId", gameId);
        loginParams.put("sdkToken", "android-app");
        loginParams.put("serverId", serverId);
        loginParams.put("sdkTokenData", context.getPackageName() + "/http/www.platform.example/kfchat");
        return loginParams;
    }

    /**
     * 格式化数据埋点参数
     */
    public static Map<String, Object> buildEventParams(Activity context, Bundle roleParams) {
        // The defaults are empty only when roleParams is null. If roleParams is present but lacks
        // a key, getString returns null, and the copy loop below drops any null entry.
        String roleId = "";
        String roleName = "";
        String serverId = "";
        if (roleParams != null) {
            // The keys role_id, roleName and sid match the names the role-forward builders put
            // into their forward fields.
            roleId = roleParams.getString("role_id");
            roleName = roleParams.getString("roleName");
            serverId = roleParams.getString("sid");
        }
        Map<String, Object> loginParams = new HashMap<>();

        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String loginUserId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = SdkInfo.getInstance().getDevicePlate();

        // The url goes straight into the result map. The other fields pass through
        // RequestEntity.obtain and are copied only when non-null.
        loginParams.put("url", "https://events.platform.example/sdk");
        Bundle bundleParams = new Bundle();
        bundleParams.putString("game_id", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("userId", loginUserId);
        bundleParams.putString("role_id", roleId);
        bundleParams.putString("sid", serverId);
        bundleParams.putString("plat", devicePlate);
        bundleParams.putString("roleName", roleName);
        bundleParams.putString("loginAccount", loginAccount);
        bundleParams.putString("timeStamp", timeStamp);
        // This bundle carries no sign field. The copy pattern matches buildPurchaseParams: entries
        // with null values are skipped.
        Map<String, String> params = RequestEntity.obtain(bundleParams);
        Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (null != value) {
                loginParams.put(key, value.toString());
            }
        }
        return loginParams;
    }

    /**
     * 拼接渠道参数
     */
    public static Map<String, Object> buildIncludeParams(Activity context,String includeName) {
        Map<String, Object> includeParams = new HashMap<>();
        String ptCode = SdkInfo.getInstance().getDataMap().getStringData("PTCODE");
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        // PTCODE is encrypted first, and that encrypted text then becomes part of the signed
        // input, so the sign applies encrypt over an already encrypted value.
        String encryptPtCode = Encryptor.encrypt(ptCode);
        String loginUserId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String language = SdkInfo.getInstance().getLanguage();
        String country = SdkInfo.getInstance().getCountry();
        String timeStamp = ActivityUtils.getTimeStamp();
        String devicePlate = SdkInfo.getInstance().getDevicePlate();
        String token;
        String sign;

        includeParams.put("url", "https://service.platform.example/toService.do");
        includeParams.put("includeName", includeName);

        // Two sign shapes. Without a user id the input is encrypted PTCODE plus timestamp; with
        // one, the id is inserted in between and also sent as userId. For example, encrypted code
        // "E", uid "12" and timestamp "100" give "E12100", or "E100" when the id is empty.
        if (StringUtils.isEmpty(loginUserId)) {
            token = encryptPtCode + timeStamp;
            sign = Encryptor.encrypt(token);
        } else {
            token = encryptPtCode + loginUserId + timeStamp;
            includeParams.put("userId", loginUserId);
            sign = Encryptor.encrypt(token);
        }
        includeParams.put("language", language);
        includeParams.put("country", country);
        includeParams.put("gameCode", gameCode);

        includeParams.put("sign", sign);
        includeParams.put("timeStamp", timeStamp);
        includeParams.put("devicePlate", devicePlate);
        // userName is put on both branches, so it is present even when no user id is set.
        includeParams.put("userName", loginAccount);
        return includeParams;
    }

    /**
     * 拼接忘记密码
     */
    public static Map<String, Object> buildForgotPasswordParams() {
        // Reads no user or SDK state, so the map is the same on every call.
        Map<String, Object> params = new HashMap<>();
        params.put("url", "https://account.platform.example/center/m_forgot_pwd");
        params.put("origin", "sdk");
        return params;
    }
}
