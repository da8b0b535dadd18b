/*
 * Shows the notification-permission prompt as a RiverDialog built from a Builder of plain texts
 * and a callback. The texts are copied into the views once in the constructor, while the callback
 * is looked up on each confirm or cancel, so it may be set on the builder after the dialog is
 * made. Confirming tracks the click, dismisses and calls onConfirm; cancelling by back or an
 * outside touch calls onCancel.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.RiverDialog;

/**
 * 提示打开通知权限的弹窗; 回调在点击时从Builder读取
 */
public class NoticePermissionDialog extends RiverDialog {

    public static class Builder {
        public String title;
        public String content;
        public String buttonText;
        public DialogCallback dialogCallback;
    }

    private final Builder builder;

    public NoticePermissionDialog(Context context, Builder builder) {
        super(context);
        // Must be assigned before initView, which reads the texts and the callback from it.
        this.builder = builder;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_notice_permission_dialog"), null);
        setContentView(view);
        ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "tvTitle"))).setText(builder.title);
        ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "tvContent"))).setText(builder.content);
        Button button = view.findViewById(ResourceUtils.getResourceId(context, "btnConfirm"));
        button.setText(builder.buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // dismiss does not fire the cancel listener, so a confirm calls onConfirm only.
                dismiss();
                if (builder.dialogCallback != null) {
                    builder.dialogCallback.onConfirm();
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (builder.dialogCallback != null) {
                    builder.dialogCallback.onCancel();
                }
            }
        });
    }
}
