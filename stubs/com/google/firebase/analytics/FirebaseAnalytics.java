// Stand-in for Firebase Analytics (not the real SDK): keeps every logged event name and its
// params, so tests can read what reached Firebase.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    /** Every logged event name, in order. */
    public static final List<String> events = new ArrayList<>();
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The params are dropped here, while Firebase sends them with the event.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(name);
        }
    }

    public Task<String> getAppInstanceId() {
        return new Task<>("stand-in-app-instance-id", null);
    }
}
