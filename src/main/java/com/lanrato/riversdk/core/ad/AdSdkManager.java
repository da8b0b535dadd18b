/*
 * Makes, initializes and caches one ad attribution platform per factory class, and forwards events
 * to it. getPlatform builds a platform on its first request and reads the platform's key from a
 * static field of SDKConfig. For the AppsFlyer factory it also wraps the attribution listener so
 * that conversion results are stored here. Both setCallback and the wrapped listener end in
 * deliverAttribution, so the game's callback gets the stored result whichever of the two happens
 * first, and again on each later setCallback.
 */
package com.lanrato.riversdk.core.ad;

import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AttributionListener;
import com.lanrato.riversdk.ad.PlatformConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告归因SDK管理类: 按工厂类创建并缓存平台对象, 首次使用时初始化; 主归因SDK(AppsFlyer)的归因数据交给游戏的回调
 */
public class AdSdkManager {
    public static final String TAG = "AdSdkManager";
    private static final String SDK_CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";
    private static final Class<? extends PlatformFactory> AD_SDK_FACTORY = AppsFlyerPlatformFactory.class;
    private static volatile AdSdkManager instance;

    /**
     * A failed creation is cached as null too, so the containsKey check keeps a failing factory
     * from being tried again, and later calls simply get null.
     */
    private final Map<Class<? extends PlatformFactory>, AdPlatform> platforms = new HashMap<>();
    private Map<String, String> attributionData;
    private String attributionError;
    private RequestResultCallback<Map<String, String>> callback;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 主归因SDK
     */
    public AdPlatform getAdSdk() {
        return getPlatform(AD_SDK_FACTORY);
    }

    public synchronized AdPlatform getPlatform(Class<? extends PlatformFactory> factoryClass) {
        if (platforms.containsKey(factoryClass)) {
            return platforms.get(factoryClass);
        }
        AdPlatform platform = null;
        try {
            // The factory needs a no-argument constructor. Any exception from building it,
            // creating the platform, making the config or running init is logged and leaves the
            // platform null.
            PlatformFactory factory = factoryClass.getDeclaredConstructor().newInstance();
            platform = factory.createPlatform();
            if (platform != null) {
                String appToken = ReflectUtils.getStaticFieldValue(SDK_CONFIG_CLASS, tokenField(factoryClass));
                // The second argument is true only for a non-empty token; a missing SDKConfig
                // class or field gives null and therefore false.
                PlatformConfig config = factory.createConfig(appToken, !TextUtils.isEmpty(appToken));
                if (factoryClass == AD_SDK_FACTORY) {
                    config.setAttributionListener(wrapListener(config.getAttributionListener()));
                }
                // Initialized with the application held by RiverSDKApplicationProxy, so the
                // proxy's init must have run first for a context to be passed.
                platform.init(RiverSDKApplicationProxy.getContext(), config);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "create platform failed! factory=" + factoryClass.getName() + " " + e);
            platform = null;
        }
        platforms.put(factoryClass, platform);
        return platform;
    }

    private static String tokenField(Class<? extends PlatformFactory> factoryClass) {
        // Only the Adjust factory reads ADJUST_APP_TOKEN; every other factory, AppsFlyer included,
        // reads APPSFLYER_DEV_KEY.
        return factoryClass == AdjustPlatformFactory.class ? "ADJUST_APP_TOKEN" : "APPSFLYER_DEV_KEY";
    }

    public void trackEvent(Class<? extends PlatformFactory> factoryClass, String eventName, Map<String, Object> data) {
        AdPlatform platform = getPlatform(factoryClass);
        if (platform == null) {
            LogHelper.w(TAG, "trackEvent " + eventName + ": no platform for " + factoryClass.getSimpleName());
            return;
        }
        platform.trackEvent(eventName, data);
    }

    public void trackEvent(Class<? extends PlatformFactory> factoryClass, String eventName, Map<String, Object> data, AdCallback callback) {
        AdPlatform platform = getPlatform(factoryClass);
        if (platform == null) {
            LogHelper.w(TAG, "trackEvent " + eventName + ": no platform for " + factoryClass.getSimpleName());
            // The caller's callback hears of the missing platform with the event name and code -1,
            // instead of never being called.
            callback.onError(eventName, -1, "no platform");
            return;
        }
        platform.trackEvent(eventName, data, callback);
    }

    /**
     * 设置归因数据回调; 数据已到达时立即回调
     */
    public synchronized void setCallback(RequestResultCallback<Map<String, String>> callback) {
        this.callback = callback;
        // Creating the main platform here hooks in the wrapped listener, so attribution can arrive
        // even when no event has been tracked yet.
        getAdSdk();
        deliverAttribution();
    }

    private synchronized void deliverAttribution() {
        if (callback == null) {
            return;
        }
        // Data wins over an error once both have come; success passes 1 and failure passes 0. Both
        // stay stored, so each new callback gets them replayed, and the callback runs with the
        // manager's lock held.
        if (attributionData != null) {
            callback.onSuccess(1, attributionData);
        } else if (attributionError != null) {
            callback.onFailure(0, attributionError);
        }
    }

    private AttributionListener wrapListener(final AttributionListener listener) {
        return new AttributionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                if (listener != null) {
                    listener.onConversionDataSuccess(conversionData);
                }
                // Values become text through String.valueOf, so a null value is stored as "null".
                // The original listener hears first, outside the lock.
                Map<String, String> data = new HashMap<>();
                for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                // Locks on the manager itself, the same monitor the synchronized methods use, so
                // storing the result and delivering it cannot interleave with setCallback.
                synchronized (AdSdkManager.this) {
                    attributionData = data;
                    deliverAttribution();
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                if (listener != null) {
                    listener.onConversionDataFail(error);
                }
                synchronized (AdSdkManager.this) {
                    attributionError = error;
                    deliverAttribution();
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // App-open attribution and its failure are only passed on to the original
                // listener; nothing here stores them or tells the game's callback.
                if (listener != null) {
                    listener.onAppOpenAttribution(conversionData);
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                if (listener != null) {
                    listener.onAttributionFailure(errorMessage);
                }
            }
        };
    }
}
