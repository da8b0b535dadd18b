/*
 * Builds the flat string-to-string parameter map that goes with SDK requests. Each obtain overload
 * takes an idle entity from a small static pool or creates a new one. It fills 32 or 33 common
 * device, app and user values from SdkInfo and UserInformation, then lays the caller's Bundle, Map
 * or JSON over them, so a caller key equal to a common key replaces the common value. The entity
 * is then flagged in use. recycle empties it, clears the flag and offers it back to a pool that
 * keeps at most five, and toString renders the entries as one JSON object.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.ad.AppInfoCollector;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述： 参数实体类
 * <p>
 */
public class RequestEntity extends HashMap<String, String> implements Serializable {
    private static final long serialVersionUID = 3923922302930290L;

    /**
     * Each constant is the literal map key. Some keys differ only by case or separator, such as
     * timeStamp and timestamp or roleName and role_name, and these are separate entries.
     */
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    public static final String THIRDPLATFORM = "thirdPlatForm";
    public static final String NETTYPE = "netType";
    public static final String CUSTOMUSERID = "customUserId";
    public static final String USERID = "userId";
    public static final String BUSINESSTOKEN = "businessToken";
    public static final String LANGUAGE = "language";
    public static final String COUNTRY = "country";
    public static final String CHANNELID = "channelId";
    public static final String OSVERSION = "osVersion";
    public static final String SDKVERSION = "sdkVersion";
    public static final String SHARE_TYPE = "shareType";
    public static final String SDKVERSION_NAME = "sdkVersionName";
    public static final String IP = "ip";

    public static final String AUTHTOKEN = "authToken";
    public static final String AUTHSECRET = "authSecret";
    public static final String ACCESSTOKEN = "accessToken";

    public static final String PACKAGEVERSION = "packageVersion";
    public static final String PACKAGENAME = "packageName";
    public static final String CHANNELSOURCE = "channelSource";

    public static final String PTCODE = "ptCode";

    public static final String MERCHANTID = "merchantId";
    public static final String GAMECODE = "gameCode";

    public static final String GAMEID = "gameId";

    public static final String APPLICATIONID = "applicationID";

    public static final String REQUESTID = "requestId";
    public static final String PLAYERID = "playerId";
    public static final String PLAYERLEVEL = "playerLevel";
    public static final String APPID = "appId";
    public static final String FRIEND_LIST = "friendList";
    public static final String GPID = "gpid";
    public static final String UPLOAD_ID = "uploadId";
    public static final String ACTION = "action";
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_VALUE = "eventValue";
    public static final String PART_NUMBER = "partNumber";
    public static final String DATA = "data";

    public static final String PLAYERSIGN = "playerSign";
    public static final String SIGN = "sign";
    public static final String TIMESTAMP = "timeStamp";
    public static final String TS = "ts";
    public static final String DATASIGNATURE = "dataSignature";

    public static final String SDKCHANNEL = "sdkChannel";
    public static final String DEVICEPLATE = "devicePlate";

    public static final String PHONEMODEL = "phoneModel";
    public static final String ANDROIDID = "androidid";
    public static final String UEANDROIDID = "ueAndroidId";
    public static final String IMEI = "imei";
    public static final String TIMEZONE = "timeZone";/**当前所在时区**/
    public static final String RATIO = "ratio";
    public static final String BATTERY = "battery";/**电量信息**/
    public static final String IS_FIRST = "isFirst";
    public static final String IS_LAST = "isLast";
    public static final String IS_DBLINK = "Isdblink";/**是否是DeepLink**/
    public static final String DEEP_LINK_URL = "deepLinkURL";/**DeepLink url**/
    public static final String APP_LANGUAGE = "appLanguage";/**游戏语言**/
    public static final String IS_REWARD = "isReward";
    public static final String IS_PUSH_SETTING_OPENED = "isPushSettingOpened";
    public static final String IS_VPN_ON = "isVpnOn";/**VPN是否打开**/

    public static final String FIREBASETOKEN = "firebaseToken";
    public static final String FIREBASEPROJECTID = "firebaseProjectId";
    public static final String IDTOKEN = "idToken";

    public static final String APPS = "apps";

    /**登录相关**/
    public static final String LOGINNAME = "loginName";
    public static final String LOGINPWD = "loginPwd";
    public static final String PW = "pw";
    public static final String VIPLEVEL = "vipLevel"; // vip等级

    public static final String LOGINACCOUNT = "loginAccount";
    public static final String BINDACCOUNT = "bindAccount";
    public static final String LOGINTOKEN = "loginToken";

    /**充值相关**/
    public static final String CPORDERID = "cpOrderId";
    public static final String PRODUCTID = "productId";
    public static final String LOCALMONEY = "localMoney";
    public static final String LOCALCURRENCY = "localCurrency";
    public static final String CASTLELEVEL = "castleLevel"; // 城建等级
    public static final String DIAMONDS = "diamonds";
    public static final String STONE = "stone";
    public static final String ROLENAME = "roleName";
    public static final String ROLELEVEL = "roleLevel";
    public static final String CPPRODUCTID = "cpProductId";
    public static final String ERRORCODE = "errorCode";
    public static final String ORDERID = "orderId";
    public static final String TAG_MONEY = "tagMoney";
    public static final String TAG_CURRENCY = "tagCurrency";
    public static final String FB_TIMESTAMP = "timestamp";
    public static final String PURCHASEDATA = "purchaseData";
    public static final String JGPID = "jgPid";
    public static final String UID = "uid";
    public static final String SID = "sid";

    /**角色相关**/
    public static final String ROLEID = "roleId";
    public static final String SERVERID = "serverId";
    public static final String SERVERCODE = "gameServerId";

    /**
     * Same string as APPID, so both constants address one entry.
     */
    public static final String ONESTORE_APPID = "appId";
    public static final String GAME_ID = "game_id";

    public static final String CONFIG_ID = "config_id";

    public static final String GAMEPAY = "gamePay";

    public static final String POST_ID = "postId";
    public static final String MSG = "msg";
    public static final String TYPE = "type";
    public static final String RETRY = "retry";

    public static final String INVITEES = "invitees";
    public static final String TXID = "txid";


    public static final String ADVERTISER = "advertiser";
    public static final String CID = "cid";

    /**
     * A value rather than a key: putPublicExtraParams stores it under CID when UserInformation
     * reports a pre-registered user.
     */
    public static final String CID_FROM_PRE_REGISTER = "1688";

    public static final String SEND_ID = "SEND_ID";

    public static final String ID = "id";

    public static final String MAC = "mac";
    public static final String PARAMS = "params";
    public static final String URL = "url";
    public static final String URLVER = "urlVer";
    public static final String USER = "user";
    public static final String CODE = "code";
    /**
     * Same string as CODE, so writing through either one replaces the value set through the other.
     */
    public static final String AUTHCODE = "code";
    public static final String TOKEN = "token";
    public static final String LOGINID = "loginId";
    public static final String BODY = "body";
    public static final String ACHIEVEMENTID = "achievementId";


    public static final String USER_MODE = "userMode";

    // reward参数
    public static final String REWARD_ID = "rewardId";
    public static final String REWARD_TYPE = "rewardType";
    public static final String REWARD_LIST = "reward_list";
    public static final String DIFFERENCE = "difference";

    public static final String RECORD_LIST = "record_list";

    public static final String PURCHASE_TYPE = "purchaseType";
    public static final String PRODUCT_DESC = "productDesc";
    public static final String DEVICE = "device";
    public static final String DEVICEID = "deviceId";
    public static final String DEVICEMODEL = "deviceModel";

    public static final String SIZE = "size";
    public static final String REMARK = "remark";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_LEVEL = "role_level";
    public static final String ROLE_ID = "role_id";
    public static final String LOGIN_ACCOUNT = "login_account";

    public static final String TRANS_ID = "sdkOrderId";

    public static final String LIST = "list";

    /**
     * In-use flag, set by markInUse when an entity is handed out and cleared by recycle. It is
     * volatile, so a read on another thread sees the latest write.
     */
    private volatile boolean flags = false;

    /**
     * Returns an entity that holds only the common parameters.
     */
    public static RequestEntity obtain() {
        return EntityPool.obtainDefault();
    }

    /**
     * Common parameters plus every Bundle entry, each turned into text.
     */
    public static RequestEntity obtain(Bundle bundle) {
        return EntityPool.obtainWithBundle(bundle);
    }

    /**
     * Common parameters plus the map's entries; null values become empty strings.
     */
    public static RequestEntity obtain(Map<String, Object> paramsMap) {
        return EntityPool.obtainWithMap(paramsMap);
    }

    /**
     * Common parameters plus the top-level fields of a JSON object string; blank or malformed text
     * adds nothing.
     */
    public static RequestEntity obtain(String json) {
        return EntityPool.obtainWithJson(json);
    }

    /**
     * Private, so instances come only through the pool. A capacity of 64 with HashMap's default
     * 0.75 load factor holds 48 entries before resizing, which is above the 32 or 33 common keys.
     */
    private RequestEntity() {
        super(64);
    }

    /**
     * Static pool of idle entities. The obtain methods and recycleEntity are static synchronized,
     * so they share the EntityPool class lock. pollAvailable takes no lock of its own and is
     * called only from inside those methods.
     */
    private static class EntityPool {
        /**
         * At most five idle entities are kept; recycled entities beyond that are not stored.
         */
        private final static int MAX_POOL_SIZE = 5;
        private final static Deque<RequestEntity> POOL = new ArrayDeque<>(8);

        /**
         * 查找可用的RequestEntity
         * @return
         */
        private static RequestEntity pollAvailable() {
            if (POOL.size() == 0) {
                return null;
            }
            // Takes entities from the head. One still flagged in use is removed without being put
            // back, and the next one is tried. A null result tells the caller to allocate.
            while(!POOL.isEmpty()) {
                RequestEntity entity = POOL.poll();
                if (!entity.isInUse()) {
                    return entity;
                }
            }
            return null;
        }

        /**
         * 获取默认的RequestEntity，默认初始化为带公有参数
         *
         * @return
         */
        private static synchronized RequestEntity obtainDefault() {
            // Reuses an idle entity when one exists and allocates otherwise.
            RequestEntity request = pollAvailable();
            if (request == null) {
                request = new RequestEntity();
            }
            // Common parameters go in before the flag is set. A reused entity arrives empty
            // because recycle cleared it.
            request.putPublicParams();
            request.markInUse();

            return request;
        }

        /**
         * Bundle初始化的RequestEntity，默认初始化为带公有参数
         *
         * @param bundle
         * @return
         */
        private static synchronized RequestEntity obtainWithBundle(Bundle bundle) {
            RequestEntity request = pollAvailable();
            if (request == null) {
                request = new RequestEntity();
            }
            request.putPublicParams();

            // Bundle entries are written after the common ones, so a bundle key with the same name
            // wins.
            request.putBundle(bundle);
            request.markInUse();

            return request;
        }

        private static synchronized RequestEntity obtainWithMap(Map<String, Object> paramsMap) {
            RequestEntity request = pollAvailable();
            if (request == null) {
                request = new RequestEntity();
            }
            request.putPublicParams();

            // Same order as with a Bundle: map values overwrite common values that share a key.
            request.putObjMap(paramsMap);
            request.markInUse();

            return request;
        }

        private static synchronized RequestEntity obtainWithJson(String json) {
            RequestEntity request = pollAvailable();
            if (request == null) {
                request = new RequestEntity();
            }
            request.putPublicParams();

            // JSON fields also come after the common values and replace any with the same name.
            request.putJsonStr(json);
            request.markInUse();

            return request;
        }

        private static synchronized void recycleEntity(RequestEntity entity) {
            // ArrayDeque refuses null elements, so a null entity is turned away here before add.
            if (entity == null) {
                return;
            }
            // With five idle entities already stored, a sixth recycled one is dropped and left to
            // the garbage collector.
            if (POOL.size() >= MAX_POOL_SIZE) {
                return;
            }
            // add appends at the tail and poll takes from the head, so idle entities are reused
            // oldest first.
            POOL.add(entity);
        }
    }

    /**
     * 将bundle里的内容放入当前类中
     *
     * @param bundle
     */
    private void putBundle(Bundle bundle) {
        // A null or empty bundle adds nothing.
        if (bundle == null || bundle.size() == 0) {
            return;
        }

        Iterator<String> keys = bundle.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();

            // Bundle.get may return any object, and String.valueOf gives its text. A null value
            // becomes the four-letter text null, so the empty branch is reached only for values
            // whose text is empty.
            String value = String.valueOf(bundle.get(key));
            if (value != null && !value.isEmpty()) {
                this.put(key, value);
            } else {
                this.put(key, "");
            }
        }
    }

    /**
     * Copies each top-level field as text. For the input {"a":1,"b":{"c":2}} it stores a as 1 and
     * b as the text {"c":2}; a JSON null becomes the text null.
     */
    private void putJsonStr(String jsonStr) {
        if (jsonStr == null || "".equals(jsonStr.trim())) {
            return;
        }

        try {
            // Malformed text throws here before any put, so the catch leaves only the common
            // values in the map.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray paramsName = jsonObject.names();
            // names() is null for an empty object
            if (paramsName == null) {
                return;
            }
            int paramsSize = paramsName.length();
            String tempKey;
            for (int index = 0; index < paramsSize; index++) {
                tempKey = paramsName.get(index).toString();
                this.put(tempKey, String.valueOf(jsonObject.opt(tempKey)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for the common parameters, called by every obtain method before the
     * caller's values are added.
     */
    private void putPublicParams() {
        putPublicExtraParams();
    }

    /**
     * 公用参数
     */
    private void putPublicExtraParams() {
        // Each value is read from SdkInfo and UserInformation at the moment of the call, so a
        // value changed after an earlier request shows up in the next one. Before SdkInfo.init has
        // run, many of these are empty strings.
        this.put(PACKAGENAME, SdkInfo.getInstance().getPackageName());//包名

        // getGpid reads the stored value when the cached one is empty. It stays empty until the
        // background advertising-id lookup has saved one.
        String gpid = SdkInfo.getInstance().getGpid();// gpid

        this.put(GPID, gpid);

        this.put(MAC, SdkInfo.getInstance().getMac());// mac

        this.put(PACKAGEVERSION, SdkInfo.getInstance().getPackageVersion());// 包版本

        // getDataBundle fills the config bundle on first use if it is still empty.
        this.put(PUBLISHPLATFORM, SdkInfo.getInstance().getDataBundle().getStringData(SdkConfigKeys.PUBLISH_PLATFORM));

        this.put(PHONEMODEL, SdkInfo.getInstance().getPhoneModel());// 手机型号

        this.put(ANDROIDID, SdkInfo.getInstance().getAndroidId());// 隐私合规适配_android id

        this.put(UEANDROIDID, SdkInfo.getInstance().getUeAndroidId());// 隐私合规适配_未经处理的android id

        this.put(IMEI, SdkInfo.getInstance().getImei());// imei

        this.put(NETTYPE, SdkInfo.getInstance().getNetType());// 网络类型

        // 增加应用信息的收集上报
        this.put(APPS, AppInfoCollector.getInstance().getAppsInfo());
        // getCustomUserId falls back to the stored id when the cached one is empty.
        this.put(CUSTOMUSERID, SdkInfo.getInstance().getCustomUserId());

        this.put(LANGUAGE, SdkInfo.getInstance().getLanguage());

        this.put(COUNTRY, SdkInfo.getInstance().getCountry());

        this.put(OSVERSION, SdkInfo.getInstance().getOsVersion());

        this.put(SDKVERSION, SdkInfo.getInstance().getSdkVersion());

        this.put(SDKVERSION_NAME, SdkInfo.getInstance().getSdkVersionName());

        // Read through getDataMap, which reloads the config map when it is empty. The map itself
        // reloads once more when this key has no value.
        this.put(PTCODE, SdkInfo.getInstance().getDataMap().getStringData("PTCODE"));

        String devicePlate = SdkInfo.getInstance().getDevicePlate();

        this.put(DEVICEPLATE, devicePlate);

        // Read from the same config entry as PUBLISHPLATFORM, so both keys carry the same value.
        this.put(CHANNELID, SdkInfo.getInstance().getDataBundle().getStringData(SdkConfigKeys.PUBLISH_PLATFORM));
        this.put(TIMEZONE, SdkInfo.getInstance().getTimeZone());
        this.put(BATTERY, SdkInfo.getInstance().getBattery());
        this.put(RATIO, SdkInfo.getInstance().getRatio());
        // These flags are stored as the text true or false.
        this.put(IS_FIRST, String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
        this.put(IS_DBLINK, String.valueOf(UserInformation.getInstance().getDeepLinkFlag()));
        this.put(DEEP_LINK_URL, UserInformation.getInstance().getDeepLinkUrl());
        this.put(APP_LANGUAGE, UserInformation.getInstance().getAppLanguage());

        this.put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
        // ptCode is the copy SdkInfo.init took of the PTCODE config entry, while the PTCODE key
        // above reads that entry afresh.
        this.put(ADVERTISER, SdkInfo.getInstance().getPtCode());
        this.put(USER_MODE, SdkInfo.getInstance().getDataMap().getStringData("USER_MODE"));
        // Added only for pre-registered users. recycle clears the map, so a reused entity carries
        // no CID from an earlier request.
        if (UserInformation.getInstance().isFromPreRegister()) {
            this.put(CID, CID_FROM_PRE_REGISTER);
        }

        String pid = SdkInfo.getInstance().getDataBundle().getStringData(SdkConfigKeys.PID);
        this.put(JGPID, pid);
        // The VPN state is checked again on every obtain.
        this.put(IS_VPN_ON, String.valueOf(NetworkUtils.isVpnOn()));
    }

    /**
     * For example, {level=12, name=null} stores level as 12 and name as an empty string.
     */
    private void putObjMap(Map<String, Object> paramsMap) {
        if (paramsMap == null || paramsMap.size() == 0) {
            return;
        }

        Iterator<String> keys = paramsMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();

            Object valObj = paramsMap.get(key);
            if (valObj == null) {
                this.put(key, "");
                continue;
            }

            String value = String.valueOf(valObj);
            if (value != null && !value.isEmpty()) {
                this.put(key, value);
            } else {
                this.put(key, "");
            }
        }
    }

    private void putStringMap(Map<String, String> paramsMap) {
        if (paramsMap == null || paramsMap.size() == 0) {
            return;
        }

        Iterator<String> keys = paramsMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();

            String value = paramsMap.get(key);
            if (value != null && !value.isEmpty()) {
                this.put(key, value);
            } else {
                this.put(key, "");
            }
        }
    }

    /**
     * Returns an empty string, never null, when StringUtils rejects the key, when the key is
     * absent or when its value is null.
     */
    public String getValue(String key) {
        if (!StringUtils.isNotEmpty(key)) {
            return "";
        }
        if (!containsKey(key)) {
            return "";
        }
        if (get(key) == null) {
            return "";
        }
        return get(key);
    }

    /**
     * Read by pollAvailable to skip entities that are still handed out.
     */
    boolean isInUse() {
        return flags;
    }

    void markInUse() {
        flags = true;
    }

    /**
     * Clears every entry, common ones included, before offering the entity back, so the next
     * obtain starts empty and refills it. The caller must stop using this object afterwards,
     * because the pool may hand it to another caller.
     */
    public void recycle() {
        clear();
        flags = false;

        EntityPool.recycleEntity(this);
    }

    /**
     * Builds a JSON object from the entries. An entry with a null value is left out, because
     * JSONObject.put with a null value removes the name. A null key makes put throw, and that
     * exception is only printed.
     */
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }

        JSONObject json = new JSONObject();
        for (Entry<String, String> entry : entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
