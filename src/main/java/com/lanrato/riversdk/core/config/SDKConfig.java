package com.lanrato.riversdk.core.config;

/**
 * The game's SDK settings, read by name: SdkConfigInitializer puts every static String field into
 * SdkInfo's config map under the field's name. These are development values.
 */
public final class SDKConfig {

    /**
     * Field names are the config map's keys: renaming a field changes its key, e.g. handleInit
     * reads "PRODUCTID" and "PTCODE".
     */
    public static final String PRODUCTID = "1001";
    public static final String GAMECODE = "dssf";
    public static final String SECRETKEY = "dev_secret_key";
    public static final String PASSPORTKEY = "dev_passport_key";
    public static final String PTCODE = "gm99";
    public static final String USER_MODE = "0";
    public static final String FACEBOOK_APP_ID = "100000000000001";
    public static final String ADJUST_APP_TOKEN = "devadjust001";
    public static final String APPSFLYER_DEV_KEY = "devappsflyerkey001";

    /**
     * "sandbox" for test builds; anything else is production.
     */
    public static final String ENVIRONMENT = "sandbox";

    private SDKConfig() {
    }

    /**
     * Only static String fields are copied, so this method and any non-String field never reach
     * the config map.
     */
    public static EnvironmentConfig get() {
        return EnvironmentConfig.getInstance();
    }
}
