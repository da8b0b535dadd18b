/*
 * Inflates the named layout, finds the account text view by name, and applies an opacity from SDK
 * config when the value parses. It pins a non-dimming, non-focusable window to the top of the
 * screen. show fills the welcome string with the account, shows the dialog and posts its
 * dismissal.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkConfigKeys;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.view.RiverDialog;

/**
 * Greets the account that just logged in: the layout's text view shows "welcome, account" at the
 * top of the screen for a moment. The layout's opacity comes from RiverSDK.WelcomeDialogAlpha.
 */
public class WelcomeDialog extends RiverDialog {

    private static final String TAG = "WelcomeDialog";
    /**
     * Each greeting stays on screen for two seconds.
     */
    private static final long SHOW_TIME_MS = 2000;

    private final Activity activity;
    private final TextView accountView;
    /**
     * Bound to the main looper, so the delayed dismissal runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WelcomeDialog(Activity activity, String layoutName, String accountViewName) {
        super(activity);
        this.activity = activity;
        View content = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
        accountView = content.findViewById(ResourceUtils.getResourceId(activity, accountViewName));
        // The empty default leaves the layout's opacity unchanged.
        String alpha = SdkInfo.getInstance().getDataBundle().getStringData(SdkConfigKeys.WELCOME_DIALOG_ALPHA, "");
        if (StringUtils.isNotEmpty(alpha)) {
            try {
                // For example, "0.8" draws the layout at 80% opacity; text that is not a number is
                // logged and ignored.
                content.setAlpha(Float.parseFloat(alpha));
            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "bad " + SdkConfigKeys.WELCOME_DIALOG_ALPHA + ": " + alpha);
            }
        }
        setContentView(content);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not focusable, so keys and touches outside the dialog still reach the window below.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void show(String account) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        // A null account becomes an empty string in the welcome text.
        accountView.setText(ResourceUtils.getString(activity, "a1_sdk_welcome", account == null ? "" : account));
        show();
        // Each call posts its own dismissal, and earlier ones are not removed.
        handler.postDelayed(() -> ActivityUtils.dismissDialog(this), SHOW_TIME_MS);
    }
}
