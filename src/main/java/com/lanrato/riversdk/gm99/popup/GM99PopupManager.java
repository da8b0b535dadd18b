/*
 * Shows a popup's link as a web page, adding parameters through Gm99WebParams. Given a plain
 * Context, it loads the URL into the shared web view registered under TAG_POPUP_WEBVIEW with a JS
 * bridge attached. Given an Activity, it opens a web view window through an Intent.
 */
package com.lanrato.riversdk.gm99.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.popup.PopupConfig;
import com.lanrato.riversdk.core.popup.PopupWindowManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.request.Gm99WebParams;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;
import com.lanrato.riversdk.gm99.webview.GM99JSMethod;

public class GM99PopupManager extends PopupWindowManager {

    /**
     * Lazy holder: the instance is created on the first call, and JVM class initialization makes
     * that creation thread-safe.
     */
    public static GM99PopupManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final GM99PopupManager INSTANCE = new GM99PopupManager();
    }

    private GM99PopupManager() {}


    @Override
    public void onShowInContext(Context context, PopupConfig popupConfig) {
        String url = Gm99WebParams.buildWebUrl(popupConfig.getPopupLink(), true);

        SDKWebView sdkWebView = SDKWebViewManager.getInstance().getWebView(context, TAG_POPUP_WEBVIEW);
        SDKJSMethod sdkjsMethod = new GM99JSMethod();
        sdkjsMethod.setWebView(sdkWebView);
        // The bridge is added before loadUrl because a WebView exposes a newly added interface
        // only to pages loaded after it; the page then sees it as window.sdkCtrl.
        sdkWebView.addJavascriptInterface(sdkjsMethod, "sdkCtrl");
        sdkWebView.loadUrl(url);
    }

    @Override
    public void onShowInActivity(Activity activity, PopupConfig popupConfig) {
        String url = Gm99WebParams.buildWebUrl(popupConfig.getPopupLink(), true);
        Intent intent = WebViewLauncher.createIntent(activity, url, null);
        PopupWindowManager.showWebviewWindow(activity, intent, url);
    }

}
