/*
 * Builds a notice dialog from a layout and three views found by resource name. The setters return
 * the dialog, so a caller can set text, buttons and cancelability in one chained expression before
 * showing it.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.view.RiverDialog;

/**
 * A resupply notice: its text, a confirm button and, when given, a cancel button.
 */
public class ResupplyDialog extends RiverDialog {

    private final TextView content;
    private final Button confirm;
    private final Button cancel;

    public ResupplyDialog(Context context) {
        super(context);
        // The layout and view ids are resolved by name at run time through ResourceUtils.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_resupply"), null);
        setContentView(view);
        content = view.findViewById(ResourceUtils.getResourceId(context, "tvResupplyContent"));
        confirm = view.findViewById(ResourceUtils.getResourceId(context, "btnResupplyConfirm"));
        cancel = view.findViewById(ResourceUtils.getResourceId(context, "btnResupplyCancel"));
    }

    public ResupplyDialog setCanceled(boolean cancelable) {
        // One flag controls both the back key and a touch outside the dialog.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ResupplyDialog setContent(int textId) {
        content.setText(textId);
        return this;
    }

    public ResupplyDialog setContent(String text) {
        content.setText(text);
        return this;
    }

    /** cancelTextId -1 shows no cancel button. */
    public ResupplyDialog setClickListener(int confirmTextId, int cancelTextId, final DialogCallback callback) {
        confirm.setText(confirmTextId);
        confirm.setOnClickListener(v -> {
            // Each button dismisses the dialog before its callback runs, so a callback that opens
            // another screen finds this one already closed.
            dismiss();
            callback.onConfirm();
        });
        // A value of -1 hides the cancel button; any other value is used as a string resource id
        // for its text.
        if (cancelTextId == -1) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelTextId);
            cancel.setOnClickListener(v -> {
                dismiss();
                callback.onCancel();
            });
        }
        return this;
    }
}
