package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.core.jsbridge.JSBridge;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;

/**
 * The object a web view registers for page script. The page calls
 * {@code sdkCtrl.callNative("methodName", "jsonParams")} to reach any public method of the
 * subclass by name; answers go back through {@link #invokeJSMethod}.
 */
public class SDKJSMethod {

    /**
     * Starts as an empty reference rather than null, so getWebView needs no null check. The
     * reference is weak so this object doesn't keep the web view alive.
     */
    protected WeakReference<SDKWebView> mWebViewRef = new WeakReference<>(null);

    public SDKJSMethod() {
    }

    public void setWebView(SDKWebView webView) {
        mWebViewRef = new WeakReference<>(webView);
    }

    public SDKWebView getWebView() {
        return mWebViewRef.get();
    }

    /**
     * The activity that shows the web view now (its context wrapper's base), or null.
     */
    public Activity getActivity() {
        SDKWebView webView = getWebView();
        Context context = webView == null ? null : webView.getContext();
        // Walks down the wrapper chain, for example from a MutableContextWrapper to the activity
        // inside it. A chain that ends in a context which isn't a wrapper gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Without this annotation the page script can't call the method.
     */
    @JavascriptInterface
    public boolean callNative(String methodName, String jsonParams) {
        return JSBridge.callNative(this, methodName, jsonParams);
    }

    /**
     * Calls the page's function callbackName with jsonString.
     */
    public void invokeJSMethod(String callbackName, String jsonString) {
        JSBridge.callJS(getWebView(), callbackName, jsonString);
    }
}
