/*
 * Adds this module's preference key strings to the shared key set. They cover the recorded user
 * info, privacy agreement and display flags, float view URL and function info, and a first-play
 * flag.
 */
package com.lanrato.riversdk.gm99.pref;

public class PrefKeys extends com.lanrato.riversdk.core.model.PrefKeys {
    /**
     * 上一次记录的用户信息
     */
    public static final String RECORD_USER_INFO = "RECORD_RECORD_USER_INFO";

    public static final String IS_AGREE_PRIVACY = "PREF_IS_AGREE_PRIVACY";

    public static final String IS_SHOW_PRIVACY = "PREF_IS_SHOW_PRIVACY";
    
    public static final String FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";
    
    public static final String FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";
    
    public static final String FIRST_PLAY = "PREF_FIRST_PLAY";
}
