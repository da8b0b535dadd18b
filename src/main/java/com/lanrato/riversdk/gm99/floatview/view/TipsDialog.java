/*
 * Shows a two-button reminder dialog from a layout resource and reports the choice through a
 * DialogCallback. Each button records the click with RiverDataMonitor, dismisses the dialog, and
 * then calls onConfirm or onCancel if a listener was given.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.RiverDialog;

public class TipsDialog extends RiverDialog {

    /**
     * Kept for the resource lookups and inflation in initView, which the constructor calls after
     * storing it.
     */
    private Context context;
    private Button confirmButton;
    private Button cancelButton;
    private DialogCallback listener;

    public TipsDialog(Context context, DialogCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_floatview_remind_dialog"), null);
        setContentView(view);
        // 确认按钮
        confirmButton = view.findViewById(ResourceUtils.getResourceId(context, "btn_comfirm"));
        // Builds a state drawable from a normal image and a pressed image for the confirm button.
        confirmButton.setBackgroundDrawable(ResourceUtils.addStateDrawable(context, "a1_sdk_floatview_bt", "a1_sdk_floatview_bt_press"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener, not the dialog, is passed as the click source.
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        // 取消按钮
        cancelButton = view.findViewById(ResourceUtils.getResourceId(context, "btn_dismiss"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
