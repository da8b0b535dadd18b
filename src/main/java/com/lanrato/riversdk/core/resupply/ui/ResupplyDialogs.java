/*
 * Shows three resupply dialogs: an in-game resupply notice, a purchase resupply notice and a
 * contact-service prompt. Each is built with setCanceled(false). Each public method posts the work
 * to the UI thread through ThreadUtils and returns at once. An exception while building or showing
 * a dialog goes to the callback's onError. If the activity is not valid, onCancel is called and
 * nothing is shown. Texts are looked up as string resources by name.
 */
package com.lanrato.riversdk.core.resupply.ui;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyErrorCallback;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

public class ResupplyDialogs {

    /**
     * The callback must be non-null, because it is called both on an exception and when the
     * activity is invalid.
     */
    public static void showIngameResupplyAsync(final Activity activity,
                                               final ResupplyErrorCallback callback) {
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showIngameResupplyTips(activity, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }

    public static void showContactServiceAsync(final Activity activity,
                                               final ResupplyErrorCallback callback) {
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showContactServiceTips(activity, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }

    public static void showPurchaseResupplyAsync(final Activity activity,
                                                 final ResupplyErrorCallback callback) {
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showPurchaseResupplyTips(activity, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Shows two buttons, contact service and retry later, and both report to the same listener.
     */
    private static void showContactServiceTips(
            Activity activity, ResupplyErrorCallback listener) {
        if (ActivityUtils.isActivityValid(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            dialog.setCanceled(false)
                    .setContent(ResourceUtils
                            .getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils
                                    .getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils
                                    .getStringId(activity, "r1_sdk_retry_later"),
                            listener)
                    .show();
        } else {
            listener.onCancel();
        }
    }

    /**
     * The parameter type is DialogCallback, and showPurchaseResupplyAsync passes its
     * ResupplyErrorCallback to it.
     */
    private static void showPurchaseResupplyTips(
            Activity activity, DialogCallback listener) {
        if (ActivityUtils.isActivityValid(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity,
                            "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils
                                    .getStringId(activity, "r1_sdk_confirm"), -1,
                            listener)
                    .show();
        } else {
            listener.onCancel();
        }
    }

    private static void showIngameResupplyTips(
            Activity activity, ResupplyErrorCallback listener) {
        if (ActivityUtils.isActivityValid(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            // Unlike the other two dialogs, the content is passed as a resolved string from
            // getString rather than as a resource id.
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils
                                    .getStringId(activity, "r1_sdk_confirm"), -1,
                            listener)
                    .show();
        } else {
            listener.onCancel();
        }
    }
}
