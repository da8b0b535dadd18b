package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs; it cannot be cancelled by the user, the request's
 * answer dismisses it.
 */
public class SDKProgressDialog extends Dialog {

    private final Activity activity;

    public SDKProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows only while the activity can still host a window.
     */
    public void showDialog() {
        if (activity.isFinishing() || activity.isDestroyed() || isShowing()) {
            return;
        }
        show();
    }
}
