/*
 * Contract for typed settings storage keyed by string. It has a getter and a setter for each type,
 * plus a bulk write of a Bundle, and every call takes the application Context.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * Typed reads and writes of stored settings by key.
 */
public interface KeyValueStore {

    String getString(Context applicationContext, String key, String defValue);

    boolean getBool(Context applicationContext, String key, boolean defValue);

    int getInt(Context applicationContext, String key, int defValue);

    long getLong(Context applicationContext, String key, long defValue);

    void setBool(Context applicationContext, String key, boolean value);

    void setInt(Context applicationContext, String key, int value);

    void setLong(Context applicationContext, String key, long value);

    void setString(Context applicationContext, String key, String value);

    /**
     * Writes a whole Bundle of entries in one call.
     */
    void setBundle(Context applicationContext, Bundle bundle);
}
