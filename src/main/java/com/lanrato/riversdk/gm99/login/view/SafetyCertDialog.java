/*
 * Shows a dialog whose body is a WebView loading a given URL, with confirm and cancel buttons. The
 * constructor builds and wires the views, so show(url) can be called right after construction.
 * Each button tracks the click, closes the dialog and then calls the matching DialogCallback
 * method when a callback was given.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.RiverDialog;

/**
 * 安全证书提示框
 */
public class SafetyCertDialog extends RiverDialog {

    private WebView webView;
    private Button confirmButton;
    private Button cancelButton;

    private DialogCallback listener;
    private Context context;

    public SafetyCertDialog(Context context, DialogCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setupViews();
    }

    /**
     * A null or empty url does nothing: the dialog stays hidden and neither callback fires.
     */
    public void show(String url) {
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
            super.show();
        }
    }

    // ######################################## private method #############################
    private void setupViews() {
        View view = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_tip"), null);
        setContentView(view);
        // Touches outside the dialog do not close it; the buttons are the way out that reports to
        // the callback.
        setCanceledOnTouchOutside(false);

        webView = view.findViewById(ResourceUtils.getResourceId(context, "wvContent"));

        confirmButton = view.findViewById(ResourceUtils.getResourceId(context, "btnConfirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 监控点击事件
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // The dialog is closed before onConfirm runs, and with a null listener a tap only
                // closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancelButton = view.findViewById(ResourceUtils.getResourceId(context, "btnCancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 监控点击事件
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // Same order as confirm: dismiss first, then onCancel if a listener exists.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
