/*
 * Reports whether a tracked event was delivered, keyed by its event name.
 */
package com.lanrato.riversdk.ad;

/**
 * 广告/归因平台打点结果回调
 */
public interface AdCallback {

    void onSuccess(String eventName);

    void onError(String eventName, int errorCode, String errorMsg);
}
