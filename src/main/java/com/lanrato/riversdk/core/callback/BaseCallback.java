package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Common type of the callbacks that SDKCallbackInstance keeps: a status code and its data.
 */
public interface BaseCallback {

    /**
     * params maps String to String, so every value arrives as text.
     */
    void onResult(int statusCode, Map<String, String> params);
}
