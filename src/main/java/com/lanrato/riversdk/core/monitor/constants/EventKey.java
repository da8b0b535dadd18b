/*
 * Event key strings kept as compile-time constants, so any class that references them gets the
 * literal copied in at build time, and a changed value reaches those classes only after they are
 * recompiled; matching is by exact, case-sensitive string.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * String values used as event keys in monitoring reports. Some differ from their constant names:
 * REVIEW_DIALOG is "score_dialog". Always use the string value when matching reported data.
 */
public class EventKey {
    public static final String VISIT = "visit";
    public static final String INVITE = "invite";
    public static final String ONE_DOLLAR = "one_dollar";
    public static final String PRE_REGISTER = "pre_register";
    public static final String COMPLAIN_DIALOG = "complain_dialog";
    public static final String REVIEW_DIALOG = "score_dialog";
    public static final String PRELOAD_WINDOW = "preload_window";

    public static final String ADD_SERVER = "add_server";

    public static final String GOOGLE = "google";
    public static final String STORE = "store";
    public static final String PURCHASE = "purchase";
    public static final String FIRST_PURCHASE = "first_purchase";

    /**
     * "button" and the "msg" value below are the same literals as ReportParams.BUTTON and
     * ReportParams.MSG, so a plain string comparison cannot tell these event keys from those
     * parameter names.
     */
    public static final String BUTTON = "button";
    public static final String MSG = "msg";
    public static final String USER_CENTER = "user_center";
    public static final String FLOATVIEW = "floatview";

    public static final String WEBVIEW = "webview";
    public static final String REGISTER = "register";
    /**
     * The value has an underscore that the constant name lacks: "third_part", not "thirdpart".
     */
    public static final String THIRDPART = "third_part";


    public static final String TAG = "tag";
    public static final String CHECK_VERSION = "check_version";
    public static final String NETWORK = "network";
    /**
     * The three parent-agreement values all contain the fragment "parent_agreement", so matching
     * on substrings rather than whole values would mix them up.
     */
    public static final String NEED_PARENT_AGREEMENT_AGE = "need_parent_agreement_age";
    public static final String UNDER_REQUIRED_AGE = "under_required_age";
    public static final String ADULT_AGE = "adult_age";
    public static final String WITH_PARENT_AGREEMENT = "with_parent_agreement";
    public static final String WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";
    public static final String APP_BACKGROUND = "app_background";
    public static final String APP_FOREGROUND = "app_foreground";


    public static final String SDK_INIT = "sdk_init";
    public static final String SDK_REGISTER = "sdk_register";
    public static final String WITHIN_DAYS_HIDE = "within_days_hide";
    public static final String BIND_CALLBACK = "bind_callback";
    public static final String WEB_LOAD_TIME = "web_load_time";
    public static final String CALL_BIND = "call_bind";
    public static final String LOGIN_CALLBACK = "login_callback";
    public static final String EXECUTE_LOGIN = "execute_login";
    public static final String CALL_LOGIN = "call_login";
    public static final String SHOW_WINDOW = "show_window";
    public static final String SDK_VERSION = "sdk_version";
    public static final String PUSH_CLICK = "push_click";
    public static final String SHARE = "share";
    /**
     * BADWORD and ACTIVE_DAYS use camelCase values ("badWord", "activeDays") while every other
     * value here is all lowercase, so a lookup that lowercases its input will miss these two.
     */
    public static final String BADWORD = "badWord";
    public static final String ACTIVE_DAYS = "activeDays";
    public static final String PLAY_TIME = "play_time";
    public static final String SHOW_PRIVACY = "show_privacy";
    public static final String APP_SCORE_CONFIG = "app_score_config";
}
