package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the current callback of each kind, so screens opened later (login, web pages) can answer
 * the caller that opened them. A new callback of a kind replaces the earlier one.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        LOGIN,
        WEBVIEW
    }

    /**
     * Built eagerly, so getInstance needs no lock.
     */
    private static final SDKCallbackInstance instance = new SDKCallbackInstance();

    /**
     * EnumMap throws on a null type in put; a null callback is stored and clears that kind.
     */
    private final Map<SDKCallbackType, BaseCallback> callbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        return instance;
    }

    /**
     * synchronized because EnumMap is not thread-safe; every access goes through these locked
     * methods.
     */
    public synchronized void setCallback(SDKCallbackType type, BaseCallback callback) {
        callbacks.put(type, callback);
    }

    /**
     * The same as setCallback.
     */
    public void registerCallback(SDKCallbackType type, BaseCallback callback) {
        setCallback(type, callback);
    }

    /**
     * The caller names the callback type it expects; a callback of another type fails the cast.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseCallback> T getCallback(SDKCallbackType type) {
        // The cast is erased here, so a wrong type throws where the caller assigns the result.
        return (T) callbacks.get(type);
    }

    /**
     * Null when none is kept or the kept one is not a ResultCallback.
     */
    public synchronized ResultCallback getResultCallback(SDKCallbackType type) {
        BaseCallback callback = callbacks.get(type);
        return callback instanceof ResultCallback ? (ResultCallback) callback : null;
    }
}
