package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

/**
 * Base for each login platform. RiverAuthHandler finds the entry for a platform type and casts it
 * to this type.
 */
public abstract class AuthHandler implements ComponentHandler {
    /**
     * 初始化AuthSDK
     * @param info 平台信息封装类
     * @param completeListener 初始化结果回调, 类型为 AuthCallback<Integer>
     */
    public abstract void initPlatform(Context context, PlatformInfo.PlatformConfig info, AuthCallback<Integer> completeListener);

    /**
     * 发起登录
     * @param info 平台信息封装类
     * @param authCallback AuthCallback<Bundle>,返回 onSuccess 类型为Bundle
     */
    public abstract void authenticate(final Activity activity, final PlatformInfo.PlatformConfig info, int type, AuthCallback<Bundle> authCallback);

    /**
     * 发起登录
     * @param info 登录平台
     * @param type 登录类型
     * @param authCallback AuthCallback<Bundle>,返回 onSuccess 类型为Bundle
     */
    public abstract void authenticate(final Activity activity, final PlatformInfo.PlatformConfig info, int type, Bundle params, AuthCallback<Bundle> authCallback);

    /**
     * 处理 onActivityResult 回调
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 销毁平台信息
     */
    public abstract void dispose(Context context);
}
