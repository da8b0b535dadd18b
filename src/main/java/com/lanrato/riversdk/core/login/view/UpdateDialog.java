/*
 * Builds the upgrade dialog from the Builder's texts and sends both outcomes to its
 * DialogCallback. The cancel button and back both go through Dialog.cancel, so the cancel listener
 * is the one place that reports onCancel. Confirm dismisses instead, so it reports only onConfirm.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.view.RiverDialog;

/**
 * Asks the player to upgrade (bind) the account: the content text with a cancel and a confirm
 * button; either button closes the dialog, then tells the DialogCallback. Back counts as cancel.
 */
public class UpdateDialog extends RiverDialog {

    /**
     * Private, so dialogs come only from Builder.build.
     */
    private UpdateDialog(Activity activity, final Builder builder) {
        super(activity);
        setBackgroundAlpha(0.4f);
        View content = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_dialog_update"), null);
        setContentView(content);
        ((TextView) content.findViewById(ResourceUtils.getResourceId(activity, "tv_content"))).setText(builder.content);
        TextView cancel = content.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        TextView confirm = content.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        // A text the Builder never set is null, which TextView shows as empty.
        cancel.setText(builder.cancelText);
        confirm.setText(builder.confirmText);
        // Touching outside does nothing, while back still cancels.
        setCanceledOnTouchOutside(false);
        // cancel() dismisses the dialog and fires the cancel listener, so the button and back take
        // the same path and report once.
        cancel.setOnClickListener(v -> cancel());
        setOnCancelListener(d -> {
            if (builder.listener != null) {
                builder.listener.onCancel();
            }
        });
        confirm.setOnClickListener(v -> {
            // Uses dismiss rather than cancel, so the cancel listener does not also report
            // onCancel.
            dismiss();
            if (builder.listener != null) {
                builder.listener.onConfirm();
            }
        });
    }

    public static class Builder {
        private String cancelText;
        private String confirmText;
        private String content;
        /**
         * May be null; both paths check before calling it.
         */
        private DialogCallback listener;

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback listener) {
            this.listener = listener;
            return this;
        }

        public UpdateDialog build(Activity activity) {
            return new UpdateDialog(activity, this);
        }
    }
}
