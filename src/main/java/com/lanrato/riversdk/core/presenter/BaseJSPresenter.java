package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.webveiew.WebViewActivity;

/**
 * Work behind the page's calls that every channel shares.
 */
public class BaseJSPresenter {

    /**
     * An answer for the page: its function callbackName gets jsonString.
     */
    public interface JSCallback {
        /**
         * jsonString is handed to the page unchanged.
         */
        void onFinished(String callbackName, String jsonString);
    }

    /**
     * Closes the web page; a page still loaded over the game (a popup) leaves the game open.
     */
    public void closeWebView(Activity activity) {
        // Any other activity is left running, so this call does nothing there.
        if (activity instanceof WebViewActivity) {
            activity.finish();
        }
    }
}
