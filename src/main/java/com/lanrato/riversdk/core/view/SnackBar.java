package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A short message across the top of the screen, above any dialog, that hides itself after a while
 * and then tells its OnHideListener.
 */
public class SnackBar {

    private static final long SHOW_TIME_MS = 2500;

    public interface OnHideListener {
        void onHide();
    }

    private final RiverDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnHideListener onHideListener;

    public SnackBar(Activity activity, String message) {
        dialog = new RiverDialog(activity);
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xE0333333);
        text.setGravity(Gravity.CENTER);
        text.setPadding(24, 24, 24, 24);
        dialog.setContentView(text);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacksAndMessages(null);
            if (onHideListener != null) {
                onHideListener.onHide();
            }
        });
    }

    public void setOnhideListener(OnHideListener listener) {
        onHideListener = listener;
    }

    public void show() {
        dialog.show();
        handler.postDelayed(this::hide, SHOW_TIME_MS);
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
