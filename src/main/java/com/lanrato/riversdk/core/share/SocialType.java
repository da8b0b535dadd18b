package com.lanrato.riversdk.core.share;

/**
 * The social apps a share can go to; the simple name is what the tracking events report.
 */
public enum SocialType {
    FACEBOOK_TYPE("facebook"),
    MESSENGER_TYPE("messenger"),
    LINE_TYPE("line"),
    TWITTER_TYPE("twitter"),
    KAKAO_TYPE("kakao");

    private final String simpleName;

    SocialType(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getSimpleName() {
        return simpleName;
    }
}
