/*
 * Platform application hook. On create it runs the base setup first, then turns on debug tooling
 * under the platform log tag, then initialises SDK info from a config class given by its fully
 * qualified name.
 */
package com.lanrato.riversdk.gm99;

import android.content.Context;

import com.lanrato.riversdk.core.app.PlatformApplication;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.gm99.constant.GM99Settings;

public class GM99Application extends PlatformApplication {

    public static final String TAG = "GM99Application";

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        //在平台app module里边初始化调试工具
        initDebug(context, GM99Settings.LOG_TAG);
        SdkInfo.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig");
    }
}
