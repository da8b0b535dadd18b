/*
 * Fetches a review prompt config from the SDK server and stores it, with its version, in a
 * preferences file. On each reported game event it decides whether to show a rating dialog.
 * checkShowReviewDialog finds no events until getSDKReviewConfig has stored a config. A shown flag
 * per config version and event key lets each prompt appear once per version. The rate button hands
 * the link to a registered listener, or opens it through a view intent when none is set.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏评价弹窗: 选服后拉取评价配置(哪些游戏事件弹出评价, 评价页链接), 游戏上报事件时匹配配置,
 * 同一版本的配置里每个事件只弹一次。
 */
public class GameReviewManager {
    public static final String TAG = "GameReviewManager";
    private static final String PREF_FILE = "RIVERSDK_REVIEW";
    /**
     * The field is volatile so the double-checked locking in getInstance never sees a half-built
     * instance.
     */
    private static volatile GameReviewManager instance;
    private ReviewDialogListener reviewDialogListener;

    /**
     * 点击去评价时打开评价页, 由平台带上登录态
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String url);
    }

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        reviewDialogListener = listener;
    }

    /**
     * 带上本地配置的版本请求; 服务器的版本不同才换成新配置, 相同时保留本地的
     */
    public void getSDKReviewConfig(Activity activity) {
        final Context context = activity.getApplicationContext();
        // On the first run the stored version is empty, and that empty value is what the request
        // sends.
        final String localVersion = PreferenceUtils.getString(context, PREF_FILE, PrefKeys.reviewConfigVersion, "");
        Bundle data = new Bundle();
        data.putString("gameId", SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID"));
        data.putString("loginAccount", UserInformation.getInstance().getLoginAccount());
        data.putString("version", localVersion);
        HttpRequestManager.getInstance().doPostRequest(context, ApiEndpoints.getSdkInitUrl() + "reviewConfig",
                RequestEntity.obtain(data), new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject response) {
                        JSONObject config = response.optJSONObject("data");
                        // A result other than 1 and a missing data object are both logged and
                        // leave the stored config alone.
                        if (response.optInt("result") != 1 || config == null) {
                            LogHelper.w(TAG, "getSDKReviewConfig fail: " + response.optString("msg"));
                            return;
                        }
                        String version = config.optString("version");
                        // The local config is kept when the versions match or the events array is
                        // missing. For example, with local "3", a server answer of "4" with events
                        // replaces it, while an answer of "3" does not.
                        if (version.equals(localVersion) || config.optJSONArray("events") == null) {
                            return;
                        }
                        // Storing a new version also changes the shown-flag keys, so every event
                        // can prompt once more under it.
                        PreferenceUtils.putString(context, PREF_FILE, PrefKeys.reviewConfig, config.toString());
                        PreferenceUtils.putString(context, PREF_FILE, PrefKeys.reviewConfigVersion, version);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        LogHelper.e(TAG, "getSDKReviewConfig error: " + errorMsg);
                    }
                });
    }

    /**
     * 游戏事件 key/value 命中配置(配置里没给 value 时只比 key)且本版本还没弹过时弹出评价框
     */
    public void checkShowReviewDialog(Activity activity, String key, String value) {
        if (!ActivityUtils.isActivityValid(activity) || StringUtils.isEmpty(key)) {
            return;
        }
        Context context = activity.getApplicationContext();
        String version = PreferenceUtils.getString(context, PREF_FILE, PrefKeys.reviewConfigVersion, "");
        JSONArray events;
        try {
            // The "{}" default means no stored config yields no events array rather than a parse
            // error; unparseable stored text ends the check quietly.
            events = new JSONObject(PreferenceUtils.getString(context, PREF_FILE, PrefKeys.reviewConfig, "{}"))
                    .optJSONArray("events");
        } catch (Exception e) {
            return;
        }
        if (events == null) {
            return;
        }
        // The first entry matching the key, and the value when one is given, decides; later
        // entries are never checked.
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null || !key.equals(event.optString("eventKey"))) {
                continue;
            }
            String eventValue = event.optString("eventValue");
            // For example, an entry with eventKey "level" and eventValue "10" skips value "9" and
            // matches "10". An entry with an empty eventValue matches any value of "level".
            if (StringUtils.isNotEmpty(eventValue) && !eventValue.equals(value)) {
                continue;
            }
            // The flag is keyed on version and key only, such as "shown_4_level", so once any
            // "level" entry has shown, other "level" entries of that version find the flag set.
            String shownKey = "shown_" + version + "_" + key;
            if (PreferenceUtils.getBoolean(context, PREF_FILE, shownKey, false)) {
                return;
            }
            // The flag is set before the dialog shows, so a repeated call finds it set even if the
            // dialog is still open.
            PreferenceUtils.putBoolean(context, PREF_FILE, shownKey, true);
            showReviewDialog(activity, event.optString("url"));
            return;
        }
    }

    private void showReviewDialog(final Activity activity, final String url) {
        LogHelper.i(TAG, "showReviewDialog url=" + url);
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "a1_sdk_review_title"))
                .setMessage(ResourceUtils.getString(activity, "a1_sdk_review_content"))
                .setPositiveButton(ResourceUtils.getString(activity, "a1_sdk_review_rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a listener, the platform opens the page carrying the user's
                        // session; without one, the link goes to whichever app handles
                        // ACTION_VIEW.
                        if (reviewDialogListener != null) {
                            reviewDialogListener.openBrowserWithSession(activity, url);
                        } else {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                })
                .setNegativeButton(ResourceUtils.getString(activity, "a1_sdk_review_later"), null)
                .show();
    }
}
