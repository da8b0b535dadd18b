/*
 * Adds an onContactService notification to the three resupply outcome methods.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface ResupplyServiceCallback<T> extends ResupplyResultCallback<T> {

    void onContactService();
}
