/*
 * Null-tolerant string checks and text forms of objects for logs and JSON. toJsonString picks a
 * form by type and hands bundles and arrays to stringify, and the toJson, toLogString and describe
 * names all give its result.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String valueOf(Object object) {
        return String.valueOf(object);
    }

    /** Text for a log line: arrays element by element, bundles key by key. */
    public static String stringify(Object object) {
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            StringBuilder sb = new StringBuilder("Bundle{");
            for (String key : bundle.keySet()) {
                // "Bundle{" is 7 characters long, so the length passes 7 only once an entry has
                // been added, and the first entry gets no comma before it. Values recurse, so
                // nested bundles and arrays print in full.
                if (sb.length() > 7) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(stringify(bundle.get(key)));
            }
            return sb.append('}').toString();
        }
        return String.valueOf(object);
    }

    /** JSON text of the object (org.json values as they are, others through Gson). */
    public static String toJsonString(Object object) {
        // Null gives "null", and org.json values and text are returned as they are, without
        // quoting, so a plain string is not wrapped as a JSON string.
        if (object == null || object instanceof JSONObject || object instanceof JSONArray
                || object instanceof CharSequence) {
            return String.valueOf(object);
        }
        if (object instanceof Bundle || object instanceof Object[]) {
            return stringify(object);
        }
        try {
            return GsonUtils.getGson().toJson(object);
        } catch (Exception | StackOverflowError e) {
            return stringify(object);
        }
    }

    public static String toJson(Object object) {
        return toJsonString(object);
    }

    public static String toLogString(Object object) {
        return toJsonString(object);
    }

    public static String describe(Object object) {
        return toJsonString(object);
    }
}
