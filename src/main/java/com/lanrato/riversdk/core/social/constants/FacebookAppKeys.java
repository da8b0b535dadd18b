package com.lanrato.riversdk.core.social.constants;

/**
 * 描述: Facebook社交分享初始化参数的key<br/>
 */

public class FacebookAppKeys {
    // Facebook社交分享API地址
    public static final String FB_APP_HOST_KEY = "FBSOCIAL_APP_HOST";
    // Facebook SecretKey
    public static final String SECRET_KEY_NAME = "SECRETKEY";
}
