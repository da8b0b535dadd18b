package com.lanrato.riversdk.core.webveiew;

import android.content.MutableContextWrapper;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Holds the web view class of the channel (registered at start), used where no class is named.
 */
public class WebViewRegistry {
    public static final String TAG = "WebViewRegistry";

    private static final WebViewRegistry INSTANCE = new WebViewRegistry();

    private Class<? extends SDKWebView> mWebViewClass = SDKWebView.class;

    public static WebViewRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Class<? extends SDKWebView> webViewClass) {
        if (webViewClass != null) {
            mWebViewClass = webViewClass;
        }
    }

    public Class<? extends SDKWebView> getWebViewClass() {
        return mWebViewClass;
    }

    /**
     * A new web view of the registered class; the plain SDKWebView when that class fails.
     */
    public SDKWebView create(MutableContextWrapper context) {
        try {
            return mWebViewClass.getConstructor(MutableContextWrapper.class).newInstance(context);
        } catch (Exception e) {
            LogHelper.e(TAG, "create " + mWebViewClass + " failed: " + e);
            return new SDKWebView(context);
        }
    }
}
