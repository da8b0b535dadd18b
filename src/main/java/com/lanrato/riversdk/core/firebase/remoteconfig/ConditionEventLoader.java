/*
 * Keeps the Remote Config condition-event JSON in the "RiverDataMonitor" preference file and turns
 * it back into a ConditionEvent on demand. saveConditionEvents stores the raw text and load parses
 * it again on each call; prediction events go under their own key and are not read here.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.PrefKeys;

/**
 * 保存remote config下发的条件事件, 并读取成 {@link ConditionEvent}
 */
public class ConditionEventLoader {
    public static final String TAG = "ConditionEventLoader";
    private static final String PREF_FILE = "RiverDataMonitor";
    private static final String PREF_PREDICTION_EVENTS = "PREF_PREDICTION_EVENTS";
    private static volatile ConditionEventLoader instance;

    private ConditionEventLoader() {
    }

    public static ConditionEventLoader getInstance() {
        if (instance == null) {
            synchronized (ConditionEventLoader.class) {
                if (instance == null) {
                    instance = new ConditionEventLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 条件事件在remote config中的key, 每个游戏(包名)一份, 例如 condition_event_com_gm99_dssf
     */
    public static String getConditionKey(Context context) {
        // Dots become underscores, so package com.example.game gives
        // condition_event_com_example_game.
        return "condition_event_" + context.getPackageName().replace('.', '_');
    }

    public void saveConditionEvents(Context context, String conditionEvents) {
        // Stored as given, without checking; a bad string is only caught later by load.
        PreferenceUtils.putString(context, PREF_FILE, PrefKeys.conditionEvent, conditionEvents);
    }

    public void savePredictionEvents(Context context, String predictionEvents) {
        PreferenceUtils.putString(context, PREF_FILE, PREF_PREDICTION_EVENTS, predictionEvents);
    }

    /**
     * @return 保存的条件事件, 没有或格式错误时为null
     */
    public ConditionEvent load(Context context) {
        String json = PreferenceUtils.getString(context, PREF_FILE, PrefKeys.conditionEvent, "");
        // An empty or never-saved value returns null without parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtils.getGson().fromJson(json, ConditionEvent.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "bad condition event json: " + e);
            return null;
        }
    }
}
