/*
 * Defines the constant key names for social sharing. The lowercase keys cover capability flags and
 * basic record fields, and the uppercase keys cover share settings, share content and reward
 * records. The Facebook share flow reads the reply's data object and its content fields through
 * these keys.
 */
package com.lanrato.riversdk.core.social.constants;

/**
 * 描述: Bundle或者Json参数 Key 定义<br/>
 */

public final class ShareConstants {

    public static final String CAN_SEND = "can_send";
    public static final String CAN_RECEIVE = "can_receive";
    public static final String EXIST_FUNCTION = "exist_function";

    /**
     * 服务器返回Json Data
     */
    public static final String DATA = "data";

    /**
     * KEY_ID and ID differ only in case ('id' vs 'ID'), as do KEY_NAME and NAME. Bundle and JSON
     * lookups are case-sensitive, so use the spelling the data source actually uses.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    public static final String PICTURE = "picture";

    public static final String STATE = "state";

    public static final String FANS_PAGE = "FANS_PAGE";
    public static final String INVITE_TITLE = "INVITE_TITLE";
    public static final String INVITE_MESSAGE = "INVITE_MESSAGE";
    public static final String NOTICE_TITLE = "NOTICE_TITLE";
    public static final String NOTICE_MESSAGE = "NOTICE_MESSAGE";
    public static final String ACCEPT_TOTAL = "ACCEPT_TOTAL";
    public static final String FACEBOOK_SHARE_STATUS = "FACEBOOK_SHARE_STATUS";
    public static final String LINE_SHARE_STATUS = "LINE_SHARE_STATUS";
    public static final String LINE = "LINE";
    public static final String FACEBOOK = "FACEBOOK";
    /**
     * TITLE, LINK, THUMB, DESCRIPTION and TOKEN are read from the data object of the share-content
     * reply with optString, so a missing key gives an empty string there.
     */
    public static final String TITLE = "TITLE";
    public static final String LINK = "LINK";
    public static final String THUMB = "THUMB";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String TOKEN = "TOKEN";

    public static final String ID = "ID";
    public static final String NAME = "NAME";

    public static final String TARGET = "TARGET";
    public static final String REWARD_STATE = "REWARD_STATE";
    public static final String REWARD_STATE_DISPLAY = "REWARD_STATE_DISPLAY";
    public static final String DATE = "DATE";
    public static final String REWARD_TYPE_DISPLAY = "REWARD_TYPE_DISPLAY";
    public static final String STATE_DISPLAY = "STATE_DISPLAY";
    public static final String REWARD_TYPE = "REWARD_TYPE";
    public static final String SENDER = "SENDER";
    public static final String COLOR = "COLOR";
}
