package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SdkConfigInitializer {

    /**
     * Synchronized because it is reached from the static block, getDataMap, SDKConfigDataMap and
     * initOnce, possibly on different threads.
     */
    public static synchronized void initSdkConfig(DataMap map) {

            LogHelper.d("SDKParamsIniter", "initSDKConfig");

            /**配置参数读取**/
            ContextWrapper context = RiverSDKApplicationProxy.getApplication();
            if (context == null) {
                context = RiverSDKApplicationProxy.getCurrentActivity();
            }
            // Each static field of the game's SDKConfig class gives a key and its value; a string
            // resource of the key's name, where the app has one, takes the value's place.
            String keyClass = "com.lanrato.riversdk.core.config.SDKConfig";
            Map<String, String> configKeys = ReflectUtils.getStaticFieldMap(keyClass);
            Set<String> keys = configKeys.keySet();
            Iterator<String> it = keys.iterator();
            String key;
            String fieldValue;
            String value;
            while (it.hasNext()) {
                key = it.next();
                fieldValue = configKeys.get(key);
                value = readStringResource(context, key);
                if (TextUtils.isEmpty(value)) {
                    value = fieldValue;
                }
                // Empty values are skipped, so an existing map value is never cleared by a reload.
                if (!TextUtils.isEmpty(value)) {
                    LogHelper.i("SDKConfig", key + "=" + value);
                    map.putData(key, value);
                }
            }
    }

    /**
     * Any lookup failure, including a null context or a missing resource, is turned into "", which
     * the caller skips.
     */
    private static String readStringResource(Context context, String key) {
        try {
            return context.getString(ResourceUtils.getStringId(context, key));
        } catch (Exception e) {
            return "";
        }
    }
}
