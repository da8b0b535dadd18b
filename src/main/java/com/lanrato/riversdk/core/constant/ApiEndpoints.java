package com.lanrato.riversdk.core.constant;

/**
 * Base of the channel endpoints. The channel's init assigns baseUrl and extraPath before anything
 * requests them; both end with a slash.
 */
public class ApiEndpoints {

    public static String baseUrl = "";

    public static String extraPath = "";

    /**
     * Built on each call, so it reflects any later change to baseUrl.
     */
    public static String getSdkInitUrl() {
        return baseUrl + "sdkInit/";
    }
}
