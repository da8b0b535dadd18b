/*
 * Toolbar view that inflates its layout into itself and wires two buttons looked up by resource
 * name. Every click is first reported to the data monitor. Back then pops one history entry, or
 * finishes the activity when none is left, and close always finishes it.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Bar above an SDK web page: back (through the page's history, then out) and close.
 */
public class GM99WebviewToolBar extends LinearLayout {

    public GM99WebviewToolBar(final Activity activity, final SDKWebView webView) {
        super(activity);
        // Inflating with attach set to true puts the layout's views inside this bar, which is why
        // the findViewById calls below find the buttons.
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_webview_toolbar"), this, true);
        findViewById(ResourceUtils.getResourceId(activity, "btn_webview_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        });
        findViewById(ResourceUtils.getResourceId(activity, "btn_webview_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                activity.finish();
            }
        });
    }
}
