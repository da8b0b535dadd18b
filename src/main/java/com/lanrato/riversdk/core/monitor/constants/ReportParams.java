/*
 * Parameter names for report payloads, plus a nested set of purchase stage labels. Top-level
 * constants are ordered alphabetically by constant name. Values mix camelCase ("errorCode") with
 * snake_case ("device_brand"), so each must be copied exactly rather than derived from its
 * constant name.
 */
package com.lanrato.riversdk.core.monitor.constants;

public final class ReportParams {
    public static final String BUTTON = "button";
    public static final String CACHE_LOGIN_TOKEN = "loginToken";
    public static final String CACHE_TIME = "cacheTime";
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String DEVICE_BRAND = "device_brand";
    public static final String DIALOG_TAG = "dialogTag";
    public static final String DIAMONDS = "diamonds";
    public static final String ERRORCODE = "errorCode";
    /**
     * EVENT_NAME and EVENT_VALUE hold the same strings AdjustDataProcessor uses as output keys and
     * reads from its input map as literals, so editing one side alone breaks that match.
     */
    public static final String EVENT_KEY = "eventKey";
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_VALUE = "eventValue";
    public static final String GAMEVERSION = "gameVersion";
    public static final String HIDE_DAYS = "hide_days";
    public static final String MSG = "msg";
    public static final String OPERATIONS = "operations";
    public static final String POPUPIDS = "popupIds";
    public static final String POPUP_EVENT = "popupEvent";
    public static final String PRODUCTID = "productId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String SDK_TRANS_ID = "sdkTransId";
    public static final String SEND_ID = "sendId";
    public static final String SHOW_TIMES_IN_A_DAY = "show_times_in_a_day";
    public static final String STAGE = "stage";
    public static final String STATUS = "status";
    public static final String STATUSCODE = "statusCode";
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String USER_TYPE = "userType";
    /**
     * The constant name mentions a cache reason, but the value is just "reason"; likewise
     * CACHE_LOGIN_TOKEN is "loginToken" with no cache prefix.
     */
    public static final String USE_CACHE_REASON = "reason";
    public static final String VIPLEVEL = "vipLevel";

    /**
     * Labels come in start/end pairs for eight steps: init, query product, query purchase, get
     * order id, in-app purchase, deliver, consume and resupply. Each pair shares a stem and
     * differs only in the _start or _end suffix.
     */
    public static final class PurchaseStage {
        public static final String CONSUME_END = "consume_end";
        public static final String CONSUME_START = "consume_start";
        public static final String DELIVER_END = "deliver_end";
        public static final String DELIVER_START = "deliver_start";
        public static final String GET_ORDERID_END = "get_orderid_end";
        public static final String GET_ORDERID_START = "get_orderid_start";
        public static final String INAPP_PURCHASE_END = "inapp_purchase_end";
        public static final String INAPP_PURCHASE_START = "inapp_purchase_start";
        public static final String INIT_END = "init_end";
        public static final String INIT_START = "init_start";
        public static final String QUERY_PRODUCT_END = "query_product_end";
        public static final String QUERY_PRODUCT_START = "query_product_start";
        public static final String QUERY_PURCHASE_END = "query_purchase_end";
        public static final String QUERY_PURCHASE_START = "query_purchase_start";
        public static final String RESUPPLY_END = "resupply_end";
        public static final String RESUPPLY_START = "resupply_start";
    }
}
