/*
 * Supplies the AppsFlyer platform and configuration for the ad layer in the same way as the Adjust
 * factory, but without device public data. createPlatform instantiates the platform by class name
 * through reflection and returns null if that throws a RuntimeException. createConfig wraps the
 * app token and enabled flag with verbose logging and a listener that only writes log lines.
 */
package com.lanrato.riversdk.core.ad;

import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AttributionListener;
import com.lanrato.riversdk.ad.LogLevel;
import com.lanrato.riversdk.ad.PlatformConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtils;

import java.util.Map;

/**
 * 创建 SDK 配置类
 */
public class AppsFlyerPlatformFactory implements PlatformFactory{
    public static final String TAG = "AppsFlyerConfigFactory";
    public static final String NON_ORGANIC_VALUE= "Non-organic";
    public static final String AF_STATUS_KEY="af_status";
    public static final String IS_FIRST_LAUNCH_KEY="is_first_launch";
    private static final String APPSFLYER_PLATFORM_CLASS = "com.lanrato.riversdk.ad.AppsFlyerPlatform";

    private AttributionListener createListener(){
        return new AttributionListener(){
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Only the size of the conversion map is logged, not its contents.
                LogHelper.d(TAG,"Appsflyer: onInstallConversionDataLoaded conversionData size="+conversionData.size());
            }

            @Override
            public void onConversionDataFail(String error) {
                LogHelper.d(TAG,"Appsflyer: error getting conversion data: "+error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                LogHelper.d(TAG,"Appsflyer: onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(TAG,"Appsflyer: onAttributionFailure");
            }

        };
    }

    @Override
    public AdPlatform createPlatform() {
        // Left null when reflection fails; the warning names the class so the failure can be found
        // in logs.
        AdPlatform adPlatform = null;
        try {
            adPlatform=(AdPlatform) ReflectUtils.newInstance(APPSFLYER_PLATFORM_CLASS);
        }catch (RuntimeException e){
            e.printStackTrace();
            LogHelper.w(TAG,"create "+ APPSFLYER_PLATFORM_CLASS +" Object failed!");
        }
        return adPlatform;
    }


    @Override
    public PlatformConfig createConfig(String appToken, boolean enable) {
        // The token goes straight into PlatformConfig; unlike the Adjust factory, no environment
        // public data is set.
        PlatformConfig config = new PlatformConfig(appToken);
        config.setEnabled(enable);
        config.setAttributionListener(createListener());
        // Verbose logging is set whatever the enabled flag is.
        config.setLogLevel(LogLevel.VERBOSE);
        return config;
    }
}
