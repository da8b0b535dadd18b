/*
 * Holds the platform's service base URLs, relative request paths, request keys and numeric codes
 * as static constants, on top of the shared endpoint constants it extends. Every base URL ends
 * with a slash, and most paths do not begin with one, so appending a path to a base leaves a
 * single slash between them. Most members are final; a few are plain static fields that any code
 * can reassign at runtime.
 */
package com.lanrato.riversdk.gm99.constant;

import com.lanrato.riversdk.core.constant.ApiEndpoints;

/**
 * 平台的Endpoints:自己进行添加
 * "url must end with /"
 */
public class GM99Endpoints extends ApiEndpoints {

    //域名
    public static final String GM99_DOMAIN = "portal.example";

    public static final String MFB_APPS_URL = "https://mfbapps.portal.example/";
    public static final String PASSPORT_URL = "https://passport.portal.example/";
    public static final String MAB_PASSPORT_URL = "https://mabpassportsdk.portal.example/";
    public static final String STORE_URL = "https://mstore.portal.example/";
    public static final String SUPPORT_URL = "https://msupport.portal.example/";
    public static final String EVENTS_API_URL = "https://eventsapi.portal.example/";
    public static final String SERVICE_URL = "https://service.portal.example/";
    public static final String EVENTS_URL = "https://events.portal.example/";


    public static final String INSTALL_INFO_PATH = "installInfo";

    public static final String REGISTER_PATH = "register";
    public static final String LOGIN_PATH = "login";
    /**
     * Not final, unlike most neighbours, so any code can reassign it at runtime and every later
     * reader sees the new value; the same holds for DIR_LOGIN_PATH and ADD_SERVER_PATH.
     */
    public static String DIRECT_LOGIN_ACTION = "direct_login";
    public static String DIR_LOGIN_PATH = "login/dirLogin";
    public static final String FACEBOOK_PATH = "facebook";
    public static String ADD_SERVER_PATH = "addServer";
    public static final String SDK_EXECUTE_PATH = "sdk/execute";
    public static final String TERMS_OF_USE_PATH = "About/termsofuse";
    public static final String PRIVACY_POLICY_PATH = "about/privacypolicy.html";
    /**
     * Equals SERVICE_URL followed by PRIVACY_POLICY_PATH, written out in full; editing either of
     * those leaves this value as it is.
     */
    public static final String PRIVACY_POLICY_URL = "https://service.portal.example/about/privacypolicy.html";

    public static final String FORGOT_PWD_PATH = "center/m_forgot_pwd";

    public static final String BIND_VIEW_PATH = "bind/view";
    public static final String MOBILE_CENTER_PATH = "center/mobile";

    public static final String SUPPORT_ORDER_PATH = "SupportOrder/create";
    public static final String TO_SERVICE_PATH = "toService.do";


    public static final String MOBILE_PATH = "mobile";

    public static final String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";
    public static final String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";

    //kf_chat chatServer
    public static final String CHAT_SERVER_URL = "https://mchatkf.portal.example/v2/";

    /**
     * Unlike the other paths, this one begins with a slash and carries a host name inside the
     * path.
     */
    public static final String KF_CHAT_PATH = "/http/www.portal.example/kfchat";

    /**
     * Also non-final and open to reassignment. It is a separate key from IS_MOBILE_OPEN2_KEY: the
     * two differ in spelling and case, so they never match each other.
     */
    public static String IS_MOBILE_OPEN_KEY = "ismobileopen";
    public static final String IS_MOBILE_OPEN2_KEY = "isMobileOpen2";

    public static final String CHECK_BIND_PATH = "check_bind";

    public static final String STARTUP_LOGIN_CV_KEY = "startup_login_cv";
    public static final String STARTUP_LOGIN_CI_KEY = "startup_login_ci";


    public static final String RIVER_SDK_EXECUTE_PATH = "river_sdk/execute";

    //数据收集
    public static final String COLLECT_DATA_URL = "https://collectdata.portal.example/ps.gif";

    public static final String COLLECT_TOKEN_PATH = "game_message/collect_token";

    //消息打开次数上报地址
    public static final String GAME_MESSAGE_OPEN_TIMES_PATH = "game_message/open_times";



    // 错误码
    public static final int CODE_11 = 11;

    /**
     * One of seven consecutive integer codes, 11 through 17, where each constant's name carries
     * its own value.
     */
    public static final int CODE_12 = 12;

    public static final int CODE_13 = 13;

    public static final int CODE_14 = 14;

    public static final int CODE_15 = 15;

    public static final int CODE_16 = 16;

    public static final int CODE_17 = 17;


}
