package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The SDK's web view. Its context is a MutableContextWrapper, so a page loaded ahead (a popup) can
 * move into the activity that shows it.
 */
public class SDKWebView extends WebView {

    protected SDKWebViewClient webViewClient;
    protected ProgressBar progressBar;

    public SDKWebView(MutableContextWrapper context) {
        super(context);
        setup();
    }

    public SDKWebView(MutableContextWrapper context, Dialog progressDialog) {
        super(context);
        setup();
    }

    public SDKWebView(MutableContextWrapper context, ProgressBar progressBar) {
        super(context);
        this.progressBar = progressBar;
        setup();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    public SDKWebViewClient getSDKWebViewClient() {
        return webViewClient;
    }

    /**
     * Takes the view out of its parent and releases it.
     */
    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        removeAllViews();
        destroy();
    }
}
