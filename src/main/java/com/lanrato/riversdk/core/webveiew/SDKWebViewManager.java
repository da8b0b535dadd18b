package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps web views by tag, so a page loaded in one place (a popup loaded over the game) is shown in
 * another (WebViewActivity) without loading again.
 */
public class SDKWebViewManager {

    private static final SDKWebViewManager INSTANCE = new SDKWebViewManager();

    private final Map<String, SDKWebView> mWebViews = new HashMap<>();

    public static SDKWebViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * The web view kept under tag, now bound to context; a new one of the registered class when
     * none is kept.
     */
    public synchronized SDKWebView getWebView(Context context, String tag) {
        SDKWebView webView = mWebViews.get(tag);
        if (webView == null) {
            webView = WebViewRegistry.getInstance().create(new MutableContextWrapper(context));
            mWebViews.put(tag, webView);
        } else {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        }
        return webView;
    }

    public synchronized boolean hasWebView(String tag) {
        return mWebViews.containsKey(tag);
    }

    public synchronized void removeWebView(String tag) {
        mWebViews.remove(tag);
    }
}
