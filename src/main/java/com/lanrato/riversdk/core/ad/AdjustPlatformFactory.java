/*
 * Builds the Adjust attribution platform and its configuration for the ad layer through the
 * PlatformFactory contract. createPlatform creates the platform object from its class name by
 * reflection and attaches device fields as public data. The Google Play id is added later on a
 * worker thread, so it can still be missing right after createPlatform returns. createConfig packs
 * the app token, the enabled flag, a sandbox-or-production environment, verbose logging and a
 * logging-only attribution listener into one PlatformConfig.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AttributionListener;
import com.lanrato.riversdk.ad.LogLevel;
import com.lanrato.riversdk.ad.PlatformConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.config.EnvironmentConfig;
import com.lanrato.riversdk.core.model.SdkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建 Adjust 配置类
 */
public class AdjustPlatformFactory implements PlatformFactory {
    public static final String TAG="AdjustPlaformFactory";

    /**
     * Key under which createConfig stores the environment in the config's public data; its value
     * is SANDBOX_VALUE or PRODUCTION_VALUE.
     */
    public static final String ENVIRONMENT_KEY="environment";
    public static final String SANDBOX_VALUE="sandbox";
    public static final String PRODUCTION_VALUE="production";
    /**
     * Class name handed to ReflectUtils.newInstance; if that lookup throws a RuntimeException,
     * createPlatform logs it and returns null.
     */
    private static final String ADJUST_PLATFORM_CLASS = "com.lanrato.riversdk.ad.AdjustPlatform";

    /**
     * The two conversion-data callbacks do nothing; app-open attribution logs each key/value pair,
     * and attribution failure logs the message.
     */
    private AttributionListener createListener(){
        return new AttributionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String error) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                LogHelper.d(TAG,"Adjust: onAppOpenAttribution");
                // A null map logs only the header line.
                if(conversionData!=null){
                    for(String key : conversionData.keySet()){
                        LogHelper.d(TAG,"Adjust: "+key+":"+conversionData.get(key));
                    }
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(TAG,"onAttributionFailure errorMessage=" + errorMessage);
            }

        };
    }

    @Override
    public AdPlatform createPlatform() {
        // Stays null when instantiation fails, so callers must handle a null platform.
        AdPlatform adPlatform = null;
        try {
            adPlatform=(AdPlatform) ReflectUtils.newInstance(ADJUST_PLATFORM_CLASS);
            // Captured here for the background gpId lookup.
            final Context context = RiverSDKApplicationProxy.getContext();
            // The SdkInfo values are read once, at creation time, and stored on the platform under
            // these keys.
            adPlatform.addPublicData("androidId",SdkInfo.getInstance().getAndroidId());
            adPlatform.addPublicData("deviceModel",SdkInfo.getInstance().getPhoneModel());
            adPlatform.addPublicData("deviceType",SdkInfo.getInstance().getDevicePlate());
            adPlatform.addPublicData("brand", Build.BRAND);
            // Returns at once; the gpId entry is added later from a worker thread.
            addGpId(adPlatform, context);
        }catch (RuntimeException e){
            e.printStackTrace();
            LogHelper.w(TAG,"create "+ ADJUST_PLATFORM_CLASS +" Object failed!");
        }
        return adPlatform;
    }

    /**
     * The cached SdkInfo gpid is preferred and only an empty one triggers the ActivityUtils
     * lookup. Whatever results, even an empty value, is stored under gpId.
     */
    private void addGpId(final AdPlatform adPlatform, final Context context){
        ThreadUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String gpid = SdkInfo.getInstance().getGpid();
                if(TextUtils.isEmpty(gpid)){
                    gpid= ActivityUtils.getGpid(context);
                }
                adPlatform.addPublicData("gpId",gpid);
            }
        });
    }

    @Override
    public PlatformConfig createConfig(String appToken, boolean enable) {
        PlatformConfig config = new PlatformConfig(appToken);
        config.setEnabled(enable);
        // Fixed when the config is built; for example, isSandbox() true gives public data
        // {environment=sandbox}.
        String env=EnvironmentConfig.isSandbox()?SANDBOX_VALUE:PRODUCTION_VALUE;
        Map<String,String> params=new HashMap<>();
        params.put(ENVIRONMENT_KEY,env);
        config.setPublicData(params);
        // Verbose logging is set in both environments.
        config.setLogLevel(LogLevel.VERBOSE);
        config.setAttributionListener(createListener());
        return config;
    }
}
