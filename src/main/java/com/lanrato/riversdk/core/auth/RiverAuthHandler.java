/*
 * Single shared entry point that routes login operations to the auth handler registered for an
 * AuthAction's platform type. Each public method checks the AUTH component checker for that type,
 * takes the handler from the inherited handlers map and casts it to AuthHandler. Where the
 * operation needs it, the platform's config from PlatformInfo.platformConfigs is passed along. A
 * null AuthAction makes every method do nothing; only authenticate reports an unchecked platform
 * type back through the action's callback.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.auth.action.AuthAction;

import river.sdk.component.handler.base.ComponentHandlerBase;

public class RiverAuthHandler extends ComponentHandlerBase {
    private static final String TAG = "RiverAuthHandler";

    //==================== 单例模式 Start =============================
    private static volatile RiverAuthHandler instance = null;
    private RiverAuthHandler(){

    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static RiverAuthHandler getInstance() {
        if(instance == null){
            synchronized(RiverAuthHandler.class){
                if(instance == null){
                    instance = new RiverAuthHandler();
                }
            }
        }
        return instance;
    }
    //==================== 单例模式 End =============================

    public void init(Context context, AuthAction authAction){
        LogHelper.d(TAG, "init");
        if(authAction != null){
            // Only a type that passes the AUTH checker is dispatched; otherwise init returns
            // without calling the action's callback.
            if(getChecker(ComponentType.AUTH).checked(authAction.getPlatformType())){
                ComponentHandler handler= handlers.get(authAction.getPlatformType());
                PlatformInfo.PlatformConfig platformInfo=PlatformInfo.platformConfigs.get(authAction.getPlatformType());
                ((AuthHandler)handler).initPlatform(context, platformInfo, authAction.getCallback());
            }
        }
    }

    /**
     * 进入平台登录页面
     * @param authAction  登录平台
     */
    public void authenticate(Activity activity, int authType, AuthAction authAction) {
        // Delegates with an empty Bundle so the handler always gets a non-null params object.
        authenticate(activity, authType, new Bundle(), authAction);
    }

    public void authenticate(Activity activity, int authType, Bundle bundle, AuthAction authAction) {
        LogHelper.d(TAG, "auth type="+authType);
        if(authAction != null){
            // An invalid activity ends the call without calling the callback.
            if(!ActivityUtils.isValid(activity)){
                return;
            }
            if(getChecker(ComponentType.AUTH).checked(authAction.getPlatformType())){
                ComponentHandler handler = handlers.get(authAction.getPlatformType());
                PlatformInfo.PlatformConfig platformEntry=PlatformInfo.platformConfigs.get(authAction.getPlatformType());
                ((AuthHandler)handler).authenticate(activity, platformEntry, authType, bundle, authAction.getCallback());
            }else{ //说明参数有问题
                if(authAction.getCallback() != null){
                    // Failure code 0 with a fixed message tells the caller that the platform type
                    // did not pass the checker.
                    authAction.getCallback().onFailure(0, "params error!!");
                }

            }
        }
    }

    /**
     * The result goes only to the handler for the action's platform type; an unchecked type drops
     * it silently.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, AuthAction authAction){
        LogHelper.d(TAG, "onActivityResult");
        if(authAction != null){
            if(getChecker(ComponentType.AUTH).checked(authAction.getPlatformType())){
                ((AuthHandler)handlers.get(authAction.getPlatformType())).onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Hands dispose to the handler of the action's checked platform type; nothing happens for a
     * null action or an unchecked type.
     */
    public void dispose(Context context, AuthAction authAction){
        LogHelper.d(TAG, "dispose");
        if(authAction != null){
             if(getChecker((ComponentType.AUTH)).checked(authAction.getPlatformType())){
                 ((AuthHandler)handlers.get(authAction.getPlatformType())).dispose(context);
             }
        }
    }
}
