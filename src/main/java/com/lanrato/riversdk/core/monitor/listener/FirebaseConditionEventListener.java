/*
 * Turns tracked events into derived Firebase Analytics events according to remote-config condition
 * rules. Each tracked event loads the condition config, then runs the single conditions for that
 * event name and then the multi conditions. A single condition fires when the event's value
 * reaches a numeric threshold, or when a named prerequisite event has already been reported. A
 * multi condition fires when all of its listed events are known to EventDao. Each firing logs the
 * report name to Firebase and records it in EventDao. The single pass runs first, so anything it
 * records is written before the multi pass reads EventDao.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEventLoader;
import com.lanrato.riversdk.core.firebase.remoteconfig.MultiCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

/**
 * Has no state beyond the log tag, so one instance can serve every tracked event.
 */
public class FirebaseConditionEventListener implements ITrackEventListener {
    public final static String TAG = "FirebaseConditionEventListener";

    @Override
    public void onTrack(String eventName, Map<String, Object> extraParams) {
        Context context = RiverSDKApplicationProxy.getContext();
        // The config is loaded again on every tracked event; a null result means there are no
        // rules, and the check below returns early.
        ConditionEvent conditionEvent = ConditionEventLoader.getInstance().load(context);

        // skip the SDK's own ui, failure and statistics events
        if (TextUtils.equals(eventName, "custom_sdk_ui") ||
                TextUtils.equals(eventName, "custom_sdk_failed") ||
                TextUtils.equals(eventName, "custom_sdk_statistics") ||
                conditionEvent == null) {
            return ;
        }

        // Only the exact string "1" enables the rules; null or any other value stops processing
        // here.
        if (!"1".equals(conditionEvent.getIsWork())) {
            LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
            return;
        }

        List<SingleCondition> singleConditions = conditionEvent.getSingleConditions();
        List<MultiCondition> multiConditions = conditionEvent.getMultiConditions();

        // Both passes share one try, so an exception in the single pass also skips the multi pass
        // for this event. Examples are a null extraParams or a non-String value under the event
        // name.
        try {
            handleSingleConditions(context, eventName, singleConditions, extraParams);
            handleMultiConditions(context, multiConditions, extraParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not depend on which event was tracked, so every accepted event rechecks all multi
     * conditions. There is no repeat flag here: once RiverDataMonitor knows the report name, that
     * condition is skipped.
     */
    private void handleMultiConditions(Context context, List<MultiCondition> multiConditionList, Map<String, Object> extraParams) {
        LogHelper.i(TAG, "handleMultiConditions");
        if (multiConditionList != null && !multiConditionList.isEmpty()) {
            for (MultiCondition multiCondition : multiConditionList) {
                List<String> eventList = multiCondition.getConditions();
                if (eventList == null || eventList.isEmpty()) {
                    continue;
                }

                boolean isAllEventReached = true;
                // Stops at the first sub-event that EventDao has not seen.
                for (String subEventName : eventList) {
                    if (!EventDao.getInstance().hasReportedEvent(context, subEventName)) {
                        isAllEventReached = false;
                        break;
                    }
                }

                if (!isAllEventReached) {
                    continue;
                }

                String reportName = multiCondition.getReportName();
                if (RiverDataMonitor.getInstance().hasReportedEvent(reportName)) {
                    continue;
                }
                reportNewEvent(context, reportName);
            }
        } else {
            LogHelper.i(TAG, "there is no multi condition.");
        }
    }


    /**
     * The value compared against the threshold is read from extraParams under the key equal to the
     * event name itself.
     */
    private void handleSingleConditions(Context context, String eventName, List<SingleCondition> singleConditionList, Map<String, Object> extraParams) {
        LogHelper.i(TAG, "handleSingleConditions eventName=" + eventName);
        if (singleConditionList == null || singleConditionList.size() == 0) {
            LogHelper.i(TAG, "there is no single condition.");
            return;
        }
        for (SingleCondition singleCondition : singleConditionList) {
            if (!eventName.equals(singleCondition.getEventName())) {
                continue;
            }

            // With repeat "1", the condition fires every time its test passes; otherwise it fires
            // only while the report name is still unreported.
            boolean isRepeatTrigger = "1".equals(singleCondition.getRepeat());
            String conditionValueStr = singleCondition.getCondition();
            String reportName = singleCondition.getReportName();


            boolean hasReportReportEvent = RiverDataMonitor.getInstance().hasReportedEvent(reportName);

            try {
                // A numeric condition is a threshold. A non-numeric one falls through to the outer
                // catch and is treated as a prerequisite event name.
                int conditionValue = Integer.parseInt(conditionValueStr);

                // Example: condition "5" with eventName "level" and extraParams {"level": "7"}
                // gives 7 >= 5, so it reports; "3" does not, and null or "" skips the condition.
                String eventValue = (String) extraParams.get(eventName);
                if (TextUtils.isEmpty(eventValue)) {
                    continue;
                }

                try {
                    if (Integer.parseInt(eventValue) >= conditionValue && (isRepeatTrigger || !hasReportReportEvent)) {
                        reportNewEvent(context, reportName);
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric event value skips only this condition.
                    e.printStackTrace();
                }
            } catch (NumberFormatException ne) {
                LogHelper.w(TAG, "the condition is not number!");

                // Example: condition "tutorial_done" fires once RiverDataMonitor reports that
                // event, whatever value extraParams holds, even an empty one.
                if (RiverDataMonitor.getInstance().hasReportedEvent(conditionValueStr)
                        && (isRepeatTrigger || !hasReportReportEvent)) {
                    reportNewEvent(context, reportName);
                }
            }
        }

    }

    /**
     * Recording in EventDao after logging is what lets later multi conditions count this report
     * name as reached.
     */
    private void reportNewEvent(Context context, String reportName) {
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }
        LogHelper.w(TAG, "report new event name=" + reportName);

        FirebaseAnalytics.getInstance(context).logEvent(reportName, new Bundle());
        EventDao.getInstance().recordEvent(context, reportName);
    }
}
