/*
 * Presenter the web view activity calls at creation, back press and destruction. Creation and
 * destruction only log the activity, while a back press steps back through the view's history.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

/**
 * The back key walks back through the page's history before it closes the page.
 */
public class GM99WebviewActivityPresenter implements WebViewActivity.Presenter {
    public static final String TAG = "GM99WebviewActivityPresenter";

    public GM99WebviewActivityPresenter() {
    }

    @Override
    public void onCreate(Activity activity, SDKWebView webView) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
    }

    @Override
    public boolean onBackPressed(Activity activity, SDKWebView webView) {
        // Returning true tells the caller the back press was consumed; false, which is also
        // returned for a null view, tells it the press was not handled here.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy(Activity activity, SDKWebView webView) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
    }
}
