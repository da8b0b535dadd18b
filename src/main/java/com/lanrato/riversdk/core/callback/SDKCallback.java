package com.lanrato.riversdk.core.callback;

/**
 * The game's callback for SDK calls: onResult gets the status code (1 for success) and the data.
 */
public interface SDKCallback extends ResultCallback {
}
