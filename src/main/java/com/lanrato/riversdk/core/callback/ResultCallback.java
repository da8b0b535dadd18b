package com.lanrato.riversdk.core.callback;

/**
 * Result of a login or register flow, as the login screens hand it on.
 */
public interface ResultCallback extends BaseCallback {
}
