/*
 * Drives a popup from fetching its configuration through showing, hiding and showing again,
 * against the server the ServerRule provides. The popup's web view is kept in SDKWebViewManager
 * under PopupWindowManager's popup tag, so popupLoaded tells whether one is live. The page answers
 * through its sdkCtrl bridge, whose calls open the WebViewActivity, record the hide choice and
 * close the view. The hide choice and the last show time sit in the RIVERSDK_POPUP_SP_STORAGE
 * preferences.
 */
package com.lanrato.riversdk.gm99.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.popup.PopupWindowManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.webview.WebPagesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private static final String TAG = PopupWindowManager.TAG_POPUP_WEBVIEW;

    private static boolean popupLoaded() {
        return SDKWebViewManager.getInstance().hasWebView(TAG);
    }

    @Test
    public void popupShowsOnItsEventAndNotAgainWhileHiddenForItsDays() throws Exception {
        Activity game = WebPagesTest.signedInGame();
        // Clearing the popup preferences first keeps a hide choice or show time left by an earlier
        // test from suppressing this popup.
        RuntimeEnvironment.getApplication().getSharedPreferences("RIVERSDK_POPUP_SP_STORAGE", 0).edit().clear().commit();
        // as GM99SDKApi's init sets it
        ApiEndpoints.baseUrl = "https://eventsapi.publisher.example/";
        GM99PopupManager popups = GM99PopupManager.getInstance();

        // the stand-in configures one popup for add_server, which entering the server raises
        popups.fetchPopupConfig(game);
        // Waits until the fetched configuration has put a web view under the tag, before its
        // loaded URL is read.
        ServerRule.await(PopupTest::popupLoaded);
        SDKWebView popup = SDKWebViewManager.getInstance().getWebView(game, TAG);
        Uri url = Uri.parse(shadowOf(popup).getLastLoadedUrl());
        assertEquals("/popup", Uri.parse(url.getQueryParameter("forward")).getPath());

        // the page asks for its ads, then tells it is ready: the popup window opens over the game
        SDKJSMethod page = (SDKJSMethod) shadowOf(popup).getJavascriptInterface("sdkCtrl");
        page.callNative("initPopupInfo", "{\"callback\":\"showAds\"}");
        String answer = shadowOf(popup).getLastEvaluatedJavascript();
        // The answer is script evaluated in the page: a call to the callback named in the request,
        // with the configured popup id 101 in its argument.
        assertTrue(answer, answer.startsWith("showAds(") && answer.contains("101"));
        page.callNative("onPopupWindowFinished", "");
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<WebViewActivity> window = Robolectric.buildActivity(WebViewActivity.class, shown).setup();
        assertSame(popup, window.get().getWebView());

        // "hide for 3 days", then close
        page.callNative("hideWindowWithinDays", "{\"checked\":1,\"days\":3,\"popupIds\":\"101\",\"popupEvent\":\"add_server\"}");
        page.callNative("closeWebview", "");
        window.pause().stop().destroy();
        assertFalse(popupLoaded());

        // past the least gap between two popups, the same event shows nothing
        Thread.sleep(PopupWindowManager.MIN_SHOW_INTERVAL_MS + 100);
        popups.tryShowPopup(game, "add_server");
        assertFalse(popupLoaded());

        // once the days have gone by, it shows again
        game.getSharedPreferences("RIVERSDK_POPUP_SP_STORAGE", 0).edit()
                .putLong("PREF_LAST_POPUP_TIME", System.currentTimeMillis() - 4 * 86400000L).commit();
        popups.tryShowPopup(game, "add_server");
        assertTrue(popupLoaded());
    }
}
