package com.lanrato.riversdk.core.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK config read from the string resources, by resource name.
 */
public class DataMap extends ConcurrentHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public DataMap(int capacity) {
        super(capacity);
    }

    /**
     * Null keys or values are dropped, since ConcurrentHashMap does not accept them.
     */
    public void putData(String key, Object value) {
        if (key != null && value != null) {
            put(key, value);
        }
    }

    /**
     * A missing key gives "".
     */
    public String getStringData(String key) {
        Object value = key == null ? null : get(key);
        // Uses toString, so a number stored here comes back as its text.
        return value == null ? "" : value.toString();
    }
}
