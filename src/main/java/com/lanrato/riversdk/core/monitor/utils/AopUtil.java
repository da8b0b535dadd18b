/*
 * Helpers for click tracking. They find the Activity behind a Context and fill a map with screen
 * and view details for one click.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;

/**
 * 点击统计时收集界面及控件信息
 */
public class AopUtil {

    /**
     * 从context(或view的context)找到所在的Activity, 找不到时为null
     */
    public static Activity getActivityFromContext(Context context, View view) {
        // The view's Context is used only when no Context is passed in.
        if (context == null && view != null) {
            context = view.getContext();
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Unwraps wrapper layers one at a time. A Context that is neither an Activity nor a
            // wrapper ends the loop, giving null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 填写 screen_name, view_container, view_type, view_id, view_content
     *
     * @return false 不统计这次点击(程序改变的选中状态)
     */
    public static boolean injectClickInfo(Object instance, View view, Map<String, Object> injectInfo, boolean isUserSelected) {
        // State changes on checkable buttons count only when the user made them, and returning
        // here leaves the map untouched. The view must be non-null, because its Context is read
        // next.
        if (view instanceof CompoundButton && !isUserSelected) {
            return false;
        }
        Activity activity = getActivityFromContext(view.getContext(), view);
        if (activity != null) {
            injectInfo.put("screen_name", activity.getClass().getSimpleName());
        }
        if (instance != null) {
            // 点击监听多为匿名内部类, 以最外层的类作为所在界面
            Class<?> container = instance.getClass();
            // For example, a listener class MainActivity$1 climbs to MainActivity. That is an
            // Activity, so no view_container is added.
            while (container.getEnclosingClass() != null) {
                container = container.getEnclosingClass();
            }
            if (!Activity.class.isAssignableFrom(container)) {
                injectInfo.put("view_container", container.getSimpleName());
            }
        }
        injectInfo.put("view_type", view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids created in code have no resource entry name, so the lookup throws and
                // view_id is left out.
                injectInfo.put("view_id", view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                // id without a resource name
            }
        }
        // Buttons and other TextView subclasses report their visible text.
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            injectInfo.put("view_content", ((TextView) view).getText().toString());
        }
        return true;
    }
}
