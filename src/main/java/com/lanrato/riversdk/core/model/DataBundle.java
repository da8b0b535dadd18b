package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key/value settings such as the manifest meta-data, where a value may be a String, Boolean or
 * number.
 */
public class DataBundle {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why every put skips nulls.
     */
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    /**
     * Copies every non-null entry of the bundle; entries with the same key are replaced.
     */
    public void putBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (key != null && value != null) {
                data.put(key, value);
            }
        }
    }

    /**
     * A null key or value is ignored, and the old entry for the key stays.
     */
    public void putStringData(String key, String value) {
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    public String getStringData(String key) {
        // A missing key gives an empty string.
        return getStringData(key, "");
    }

    public String getStringData(String key, String defValue) {
        Object value = key == null ? null : data.get(key);
        // Non-string values are turned into text: Boolean true gives "true" and the number 12
        // gives "12".
        return value == null ? defValue : String.valueOf(value);
    }

    /**
     * A Boolean, or the text "true"/"false" in any case; anything else gives defValue.
     */
    public boolean getBoolData(String key, boolean defValue) {
        Object value = key == null ? null : data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Trimmed, so " TRUE " reads as true. Text such as "1" or "yes" gives defValue.
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defValue;
    }

    public int size() {
        return data.size();
    }

    @Override
    public String toString() {
        return "DataBundle" + data;
    }
}
