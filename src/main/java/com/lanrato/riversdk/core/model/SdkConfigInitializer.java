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
            // Each static field of this class gives a resource name; the value of that string
            // resource is stored under the resource name.
            String keyClass = "com.lanrato.riversdk.core.model.SDKConfigKey";
            Map<String, String> configKeys = ReflectUtils.getStaticFieldMap(keyClass);
            Set<String> keys = configKeys.keySet();
            Iterator<String> it = keys.iterator();
            String key;
            String rKey;
            String value;
            while (it.hasNext()) {
                key = it.next();
                rKey = configKeys.get(key);
                value = readStringResource(context, rKey);
                // Empty or unreadable resources are skipped, so an existing map value is never
                // cleared by a reload.
                if (!TextUtils.isEmpty(value)) {
                    LogHelper.i("SDKConfig", key + "=" + value);
                    map.putData(rKey, value);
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
