/*
 * Declares the float view operations a presenter supplies: fetching the FunctionInfo settings,
 * handling a menu item click, checking the red point, reporting a click and handling received
 * settings.
 */
package com.lanrato.riversdk.core.floatmanager.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 浮标业务: 功能列表, 菜单点击, 红点, 点击统计
 */
public interface IFloatViewPresenter {

    /**
     * Gives the settings through the callback, not as a return value.
     */
    void getFunctionList(Context context, RequestResultCallback<FunctionInfo> callback);

    /**
     * @return 点击被处理时为 true
     */
    boolean onMenuClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo);

    boolean hasRedPoint(FunctionInfo functionInfo);

    void statisticClick(Activity activity, String ext, String functionName, String functionType);

    boolean handleFunctionInfo(Activity activity, FunctionInfo functionInfo);
}
