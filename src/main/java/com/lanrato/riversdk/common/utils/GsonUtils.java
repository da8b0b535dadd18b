/*
 * One Gson instance shared process-wide; both getters return the same object.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
