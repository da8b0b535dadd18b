/*
 * Builds click-tracking reports for dialogs and views and hands them to the RiverDataMonitor
 * singleton. The dialog path collects a view_id tag from the decor view, the activity's simple
 * name and the clicked button's text or list item text, then sends one custom_view_click event. It
 * reaches support-library and androidx AlertDialogs through Class.forName and reflection, so
 * neither library has to be present. The view path drops double clicks and lets AopUtil fill a map
 * with screen, container, type, id and content. It joins type, id and content into a button name
 * with the $$ separator and reports it as custom_sdk_ui under the page name. Exceptions raised
 * while tracking are caught and printed rather than passed to the caller.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.RiverDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class RiverAutoTrackHelper {
    /**
     * Placed only between the parts of the button name that are present, so an empty id or content
     * adds no separator.
     */
    private static final String SEPARATOR = "$$";

    /**
     * Takes the dialog and the which value from a dialog click listener. which goes straight to
     * getButton, so a button constant selects a button, and any other value is read as a list
     * position.
     */
    public static void trackDialogClick(DialogInterface dialogInterface, int which) {
        try {
            Dialog dialog = null;
            // Only a Dialog carries a context and a window, so any other DialogInterface ends the
            // call without a report.
            if (dialogInterface instanceof Dialog) {
                dialog = (Dialog) dialogInterface;
            }
            if (dialog == null) {
                return;
            }
            Context context = dialog.getContext();
            Activity activity = AopUtil.getActivityFromContext(context, null);
            if (activity == null) {
                // Used when the dialog's context does not lead to an activity; if this is also
                // null, screen_name is simply left out.
                activity = dialog.getOwnerActivity();
            }
            Map<String, Object> viewInfo = new HashMap<>();
            try {
                if (dialog.getWindow() != null) {
                    // The tag key is a resource id looked up by name at run time, so the host
                    // app's resources decide it. A null, empty or non-String tag leaves view_id
                    // out, because the failed cast is caught just below.
                    Object tag = dialog.getWindow().getDecorView().getTag(ResourceUtils.getResourceId(context, "river_data_monitor_tag_view_id"));
                    if (!TextUtils.isEmpty((String) tag)) {
                        viewInfo.put("view_id", tag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity != null) {
                String activityName = activity.getClass().getSimpleName();
                viewInfo.put("screen_name", activityName);
            }

            viewInfo.put("view_type", "Dialog");
            Class supportAlertDialogCls = null;
            Class alertDialogCls = null;

            try {
                // A missing class only leaves its reference null, which the branches below treat
                // as "no such dialog type".
                supportAlertDialogCls = Class.forName("android.support.v7.app.AlertDialog");
            } catch (Exception e) {
                // class not available
            }
            try {
                alertDialogCls = Class.forName("androidx.appcompat.app.AlertDialog");
            } catch (Exception e) {
                // class not available
            }
            // Without the old support AlertDialog the androidx one is used; with neither, only a
            // framework AlertDialog's button or item is read.
            if (supportAlertDialogCls == null) {
                supportAlertDialogCls = alertDialogCls;
            }
            Button button = null;
            // The framework AlertDialog is read directly, and the reflective branch only runs for
            // dialog classes that are not framework AlertDialogs.
            if (dialog instanceof android.app.AlertDialog) {
                final android.app.AlertDialog alertDialog = (android.app.AlertDialog) dialog;
                // For a which value that matches no button, getButton returns null, and which is
                // then used as a list position; that item is recorded only if it is a String.
                button = alertDialog.getButton(which);
                if (button != null) {
                    if (!TextUtils.isEmpty(button.getText())) {
                        viewInfo.put("view_content", button.getText());
                    }
                } else {
                    ListView listView = alertDialog.getListView();
                    if (listView != null) {
                        Object item = listView.getAdapter().getItem(which);
                        if (item != null && item instanceof String) {
                            viewInfo.put("view_content", item);
                        }
                    }
                }
            } else if (supportAlertDialogCls != null && supportAlertDialogCls.isInstance(dialog)) {
                try {
                    Class<? extends Dialog> dialogClz = dialog.getClass();
                    // getMethod is resolved on the runtime class, so the library dialog's public
                    // getButton is reached without a compile-time type.
                    Method method = dialogClz.getMethod("getButton", int.class);
                    if (method != null) {
                        button = (Button) method.invoke(dialog, which);
                    }
                } catch (Exception e) {
                    // fall back to the list view below
                }
                if (button != null) {
                    if (!TextUtils.isEmpty(button.getText())) {
                        viewInfo.put("view_content", button.getText());
                    }
                } else {
                    try {
                        Class<? extends Dialog> dialogClz = dialog.getClass();
                        Method methodGetListView = dialogClz.getMethod("getListView");
                        if (methodGetListView != null) {
                            ListView listView = (ListView) methodGetListView.invoke(dialog);
                            if (listView != null) {
                                Object item = listView.getAdapter().getItem(which);
                                if (item != null && item instanceof String) {
                                    viewInfo.put("view_content", item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // report without view content
                    }
                }
            }
            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("view_info", viewInfo);
            // The event type and the event name are both custom_view_click, and the collected
            // fields travel nested under the view_info key.
            RiverDataMonitor.getInstance().trackEvent("custom_view_click", "custom_view_click", reportMap);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The view's pressed state is passed on as the isUserSelected flag.
     */
    public static void trackViewOnClick(Object instance, View view) {
        if (view == null) {
            return;
        }
        trackViewOnClick(instance, view, view.isPressed());
    }

    public static void trackViewOnClick(Object instance, View view, boolean isUserSelected) {
        if (view == null) {
            return;
        }
        try {
            // A click that MonitorUtil reports as a double click is dropped before any info is
            // gathered.
            if (MonitorUtil.isDoubleClick(view)) {
                return;
            }
            Map<String, Object> viewInfo = new HashMap<>();
            Map<String, Object> injectInfo = new HashMap<>();
            // A false result from AopUtil cancels the report, so the reads below only see keys
            // that AopUtil wrote.
            if (!AopUtil.injectClickInfo(instance, view, injectInfo, isUserSelected)) {
                return;
            }
            //当前的界面
            String activityName = (String) injectInfo.get("screen_name");
            //当前 fragment
            String fragment = (String) injectInfo.get("view_container");
            String viewType = (String) injectInfo.get("view_type");
            String viewId = (String) injectInfo.get("view_id");
            String viewContent = (String) injectInfo.get("view_content");
            StringBuilder pageName = new StringBuilder();
            StringBuilder eventName = new StringBuilder();
            // The fragment name is preferred as the page, except when the listener instance is
            // itself a View. Otherwise the activity name is used, and with neither name the event
            // is not sent.
            if (!TextUtils.isEmpty(fragment) && !(instance instanceof View)) {
                pageName.append(fragment);
            } else if (!TextUtils.isEmpty(activityName)) {
                pageName.append(activityName);
            }

            if (instance instanceof RiverDialog) {
                RiverDialog dialog = (RiverDialog) instance;
                // Reads the decor view's plain tag, not the keyed tag used for dialogs above, and
                // adds it as dialogTag only when it is a non-empty String.
                Object tag = dialog.getWindow().getDecorView().getTag();
                if (!TextUtils.isEmpty((String) tag)) {
                    viewInfo.put("dialogTag", tag);
                }

            }

            // For view type Button, id btn_login and empty content, the name becomes
            // Button$$btn_login; adding content OK would give Button$$btn_login$$OK.
            eventName.append(viewType);
            if (!TextUtils.isEmpty(viewId)) {
                eventName.append(SEPARATOR);
                eventName.append(viewId);
            }
            if (!TextUtils.isEmpty(viewContent)) {
                eventName.append(SEPARATOR);
                eventName.append(viewContent);
            }
            // The page name becomes the event name of a custom_sdk_ui event, which carries the
            // button name and any dialogTag.
            if (!TextUtils.isEmpty(pageName.toString())) {
                viewInfo.put("button", eventName.toString());
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", pageName.toString(), viewInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
