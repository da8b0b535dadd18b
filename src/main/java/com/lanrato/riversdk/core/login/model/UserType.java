package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * How the user logged in. The name is what the stores keep and what the game is given.
 */
public enum UserType {
    NULL_TYPE,
    NORMAL_TYPE,
    /**
     * The stores keep this exact spelling, so renaming it stops saved values from matching in
     * toUserType.
     */
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE;

    /**
     * The type of that name; an unknown, empty or null name gives NULL_TYPE.
     */
    public static UserType toUserType(String name) {
        if (name != null) {
            for (UserType type : values()) {
                // Exact, case-sensitive match on the constant name: "normal_type" gives NULL_TYPE.
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return NULL_TYPE;
    }

    /**
     * The type that a login through this platform gives; platforms without one give NULL_TYPE.
     */
    public static UserType toUserType(PlatformInfo.Platform platform) {
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            return FACEBOOK_TYPE;
        }
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            return GOOGLE_TYPE;
        }
        if (platform == PlatformInfo.Platform.TWITTER) {
            return TWITTER_TYPE;
        }
        if (platform == PlatformInfo.Platform.LINE) {
            return LINE_TYPE;
        }
        if (platform == PlatformInfo.Platform.NAVER) {
            return NAVER_TYPE;
        }
        // NORMAL_TYPE and ANYNOMOUS_TYPE never come from a platform; a null platform also gives
        // NULL_TYPE.
        return NULL_TYPE;
    }
}
