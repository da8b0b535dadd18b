/*
 * Sends the Firebase Analytics app instance id once per install as a custom SDK statistics event.
 * The saved flag skips all work after the first success, while a failed or empty lookup leaves it
 * unset, so the next call tries again.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

public class FirebaseHelper {
    public static final String TAG = "FirebaseHelper";

    /**
     * 上报Firebase的app instance id, 上报成功后不再上报
     */
    public static void uploadInstanceId(final Context context) {
        if (PreferenceUtils.getBoolean(context, PrefKeys.firebaseReportStatus, false)) {
            return;
        }
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful() || TextUtils.isEmpty(task.getResult())) {
                    LogHelper.w(TAG, "getAppInstanceId failed: " + task.getException());
                    return;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("instanceId", task.getResult());
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "firebase_instance_id", data);
                // The flag is written only after the event is handed to the monitor, so a lookup
                // that never completes never marks the id as sent.
                PreferenceUtils.putBoolean(context, PrefKeys.firebaseReportStatus, true);
            }
        });
    }
}
