/*
 * Web view client for SDK pages. Each resource load whose URL begins with http is passed to the
 * operation tracker, but only while that tracker reports an open operation. A load error is
 * reported to the data monitor first, and then the progress dialog is dismissed if one was given
 * and is showing.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;

/**
 * Records the outside hosts a page reaches while a page operation is open, and reports pages
 * that fail to load.
 */
public class GM99WebViewClient extends SDKWebViewClient {

    public GM99WebViewClient(Context context) {
        super(context);
    }

    public GM99WebViewClient(Context context, Dialog progressDialog) {
        super(context, progressDialog);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // The prefix test accepts both http and https, so data, file and other schemes are never
        // passed on; a null URL is skipped before the tracker is asked.
        if (url != null && url.startsWith("http") && WebOperationTrackManager.getInstance().existOperations()) {
            WebOperationTrackManager.getInstance().interceptUrl(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        RiverDataMonitor.getInstance().trackWebLoadError(failingUrl, description, errorCode);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
