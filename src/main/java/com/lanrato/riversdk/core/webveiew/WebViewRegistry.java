package com.lanrato.riversdk.core.webveiew;

import android.content.MutableContextWrapper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtils;

/**
 * Holds the web view class of the channel (registered at start), used where no class is named.
 */
public class WebViewRegistry {
    public static final String TAG = "WebViewRegistry";

    private static final WebViewRegistry INSTANCE = new WebViewRegistry();

    /**
     * Defaults to the base class, so create works even if register is never called.
     */
    private Class<? extends SDKWebView> mWebViewClass = SDKWebView.class;

    public static WebViewRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Class<? extends SDKWebView> webViewClass) {
        // A null class is ignored, so the class already held stays.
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
        // Built by class name through a constructor taking only a MutableContextWrapper. Any
        // result that isn't an SDKWebView falls through to the plain web view below.
        Object webView = ReflectUtils.newInstance(mWebViewClass.getName(), new Class[]{MutableContextWrapper.class},
                new Object[]{context});
        if (webView instanceof SDKWebView) {
            return (SDKWebView) webView;
        }
        LogHelper.e(TAG, "create " + mWebViewClass + " failed");
        return new SDKWebView(context);
    }
}
