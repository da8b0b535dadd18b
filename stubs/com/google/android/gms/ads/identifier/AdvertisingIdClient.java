// Stand-in for Play services' advertising id (not the real library): the device's id is one
// made-up UUID derived from its ANDROID_ID, so it is the same on every call on that device.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Works on any thread here, while Play services throws when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] seed = ("advertising-id:" + device).getBytes(StandardCharsets.UTF_8);
        return new Info(UUID.nameUUIDFromBytes(seed).toString());
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
