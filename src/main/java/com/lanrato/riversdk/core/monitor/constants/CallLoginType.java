/*
 * Fixed names for login methods in tracked events, plus a mapping from UserType to those names.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 登录方式在打点中的名称
 */
public final class CallLoginType {
    public static final String ACCOUNT = "account";
    public static final String GUEST = "guest";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";
    public static final String UNKNOWN = "unknown";

    /**
     * Unlisted user types map to "unknown", and ANYNOMOUS_TYPE gives "guest". A null userType
     * throws NullPointerException in the switch.
     */
    public static String get(UserType userType) {
        switch (userType) {
            case NORMAL_TYPE:
                return ACCOUNT;
            case ANYNOMOUS_TYPE:
                return GUEST;
            case FACEBOOK_TYPE:
                return FACEBOOK;
            case GOOGLE_TYPE:
                return GOOGLE;
            case TWITTER_TYPE:
                return TWITTER;
            default:
                return UNKNOWN;
        }
    }
}
