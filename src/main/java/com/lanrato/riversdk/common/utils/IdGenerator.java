package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes an id for this install: derived from the Android id and the package, or random when the
 * device gives no usable Android id.
 */
public class IdGenerator {

    /** The one Android id that many old devices share. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private final Context context;

    public IdGenerator(Context context) {
        // The application context, so holding it does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    public UUID generate() {
        String androidId = DeviceInfoUtils.getAndroidId(context);
        if (StringUtils.isEmpty(androidId) || BROKEN_ANDROID_ID.equals(androidId)) {
            // A fresh random id on each call in this branch, so the result has to be stored to
            // stay stable.
            return UUID.randomUUID();
        }
        String seed = androidId + ":" + context.getPackageName();
        // A name-based (version 3, MD5) UUID: the same Android id and package always give the same
        // UUID.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
