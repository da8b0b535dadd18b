/*
 * Each record reads the key's JSON array from preferences, appends the event, trims from the front
 * and writes the array back. The method is static synchronized, so two records in this process
 * cannot overwrite each other's read.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Events kept on the device, per event key, newest last; only the latest MAX_EVENTS of a key stay.
 */
public class LocalEventStore {

    private static final String TAG = "LocalEventStore";
    private static final String PREF_FILE = "RIVERSDK_LOCAL_EVENT_STORE";
    static final int MAX_EVENTS = 20;

    public static synchronized void record(Context context, String eventKey, String event) {
        JSONArray events;
        try {
            events = new JSONArray(PreferenceUtils.getString(context, PREF_FILE, eventKey, "[]"));
        } catch (JSONException e) {
            // An unreadable stored value is replaced, so the earlier events of that key are lost.
            LogHelper.w(TAG, "dropping unreadable events of " + eventKey);
            events = new JSONArray();
        }
        events.put(event);
        // With 20 stored plus one new, the array holds 21, so index 0 is removed once.
        while (events.length() > MAX_EVENTS) {
            events.remove(0);
        }
        PreferenceUtils.putString(context, PREF_FILE, eventKey, events.toString());
    }
}
