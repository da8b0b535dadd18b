/*
 * Opens the SDK's web pages through WebViewLauncher for a signed-in user and checks the URLs they
 * load and the sdkCtrl bridge they expose. signedInGame stores a profile and a role as login and
 * the role report would, registers GM99SDKWebview and returns a running Activity; PopupTest reuses
 * it. openedPage takes the WebViewActivity intent a page start recorded and builds it through its
 * lifecycle, and loaded and bridge read that web view's URL and script interface through
 * Robolectric shadows.
 */
package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewRegistry;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Activity game;

    /** A signed-in user with a role, as login and the role report store them. */
    public static Activity signedInGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(app);
        SdkInfo.getInstance().init(app, SDKConfig.class.getName());
        UserInformation user = UserInformation.getInstance();
        user.init(app);
        // Clearing session state before saving keeps a user from an earlier test out of the stored
        // profile and role.
        user.clearSessionState(app);
        user.getStore().saveUserProfile(app, UserType.NORMAL_TYPE, new JSONObject()
                .put("ID", "u1").put("LOGIN_ACCOUNT", "player").put("LOGIN_TOKEN", "tok")
                .put("TIMESTAMP", "1700000000").put("USER_TYPE", 0));
        // This role, server s7 and role r9 named Hero, is what the pages later carry as serverId,
        // roleId and roleName.
        user.getStore().saveRole(app, "s7", "r9", "Hero", "30");
        // as the monitor's init and GM99SDKApi.onCreate do
        WebOperationsDao.getInstance().init(app);
        WebViewRegistry.getInstance().register(GM99SDKWebview.class);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        game = signedInGame();
    }

    private static ActivityController<WebViewActivity> openedPage(Activity from) {
        // getNextStartedActivity consumes the recorded intent, so a page opened from another page
        // is read from that page, not from the game.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static Uri loaded(WebViewActivity page) {
        return Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    private static SDKJSMethod bridge(WebViewActivity page) {
        return (SDKJSMethod) shadowOf(page.getWebView()).getJavascriptInterface("sdkCtrl");
    }

    @Test
    public void accountCenterOpensSignedInWithTheStoredSession() {
        WebViewLauncher.startWebPage(game, WebViewUtil.WebType.ACCOUNT, null);
        WebViewActivity page = openedPage(game).get();

        Uri url = loaded(page);
        assertEquals("account.platform.example", url.getHost());
        assertEquals("/login/dirLogin", url.getPath());
        assertEquals("player", url.getQueryParameter("loginName"));
        String ts = url.getQueryParameter("timeStamp");
        // The token is Encryptor.encrypt of the login name, the timeStamp and PASSPORTKEY, so the
        // page signs in from the stored session with no password.
        assertEquals(Encryptor.encrypt("player" + ts + SDKConfig.PASSPORTKEY), url.getQueryParameter("token"));
        Uri center = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("/center/mobile", center.getPath());
        // params joins the login account, 1001 and the server id with asterisks: "player", 1001
        // and "s7" give "player*1001*s7".
        assertEquals("player*1001*s7", center.getQueryParameter("params"));
        assertEquals("r9", center.getQueryParameter("roleId"));
        assertEquals("Hero", center.getQueryParameter("roleName"));
        assertTrue(bridge(page) instanceof GM99JSMethod);
    }

    @Test
    public void closeCalledByThePageClosesItAndTheWebviewCallbackHearsIt() throws Exception {
        final List<String> heard = new ArrayList<>();
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                heard.add("show");
            }

            @Override
            public void onViewDismiss() {
                heard.add("dismiss");
            }
        });
        WebViewLauncher.startWebPage(game, WebViewUtil.WebType.ACCOUNT, null);
        ActivityController<WebViewActivity> page = openedPage(game);
        final SDKJSMethod bridge = bridge(page.get());

        // page script calls come on the web view's own thread
        Thread script = new Thread(() -> bridge.callNative("closeWebview", ""));
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // By the end of teardown the callback has heard show and then dismiss, in that order and
        // once each.
        assertEquals(Arrays.asList("show", "dismiss"), heard);
    }

    @Test
    public void pageReachesOnlyItsOwnMethodsByName() {
        WebViewLauncher.startWebPage(game, WebViewUtil.WebType.ACCOUNT, null);
        WebViewActivity page = openedPage(game).get();
        SDKJSMethod bridge = bridge(page);

        // callNative returns false for setWebView, which the bridge has but pages may not call by
        // name, and for an unknown name alike.
        assertFalse(bridge.callNative("setWebView", ""));
        assertFalse(bridge.callNative("noSuchMethod", "{}"));
        assertTrue(bridge.getWebView() == page.getWebView());
    }

    @Test
    public void linkOpenedByThePageCarriesTheAuthParams() {
        WebViewLauncher.startWebPage(game, WebViewUtil.WebType.ACCOUNT, null);
        WebViewActivity page = openedPage(game).get();

        // With appendParams set to 1 the link opens in a new WebViewActivity, started from the
        // first page, behind the dirLogin redirect.
        bridge(page).callNative("openWebView", "{\"url\":\"https://events.platform.example/news\",\"appendParams\":1}");

        Uri url = loaded(openedPage(page).get());
        assertEquals("/login/dirLogin", url.getPath());
        String ts = url.getQueryParameter("timeStamp");
        assertEquals("u1", url.getQueryParameter("uid"));
        // This sign joins uid, login token, GAMECODE, timeStamp and SECRETKEY in that order; for
        // the stored profile that is "u1" + "tok" + GAMECODE + ts + SECRETKEY.
        assertEquals(Encryptor.encrypt("u1" + "tok" + SDKConfig.GAMECODE + ts + SDKConfig.SECRETKEY),
                url.getQueryParameter("sign"));
        Uri link = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("events.platform.example", link.getHost());
        assertEquals("/news", link.getPath());
        // The forwarded link keeps its host and path and gains the user id, server, role and login
        // account as query parameters.
        assertEquals("u1", link.getQueryParameter("userId"));
        assertEquals("s7", link.getQueryParameter("serverId"));
        assertEquals("r9", link.getQueryParameter("roleId"));
        assertEquals("player", link.getQueryParameter("loginAccount"));
    }

    @Test
    public void bothChatPagesCarryTheAccountOverHttps() {
        for (WebViewUtil.WebType chat : new WebViewUtil.WebType[]{WebViewUtil.WebType.AUTOCHAT, WebViewUtil.WebType.CHATVIP}) {
            // buildUrl only builds the address and opens no page, so both chat types are checked
            // without any activity.
            Uri url = Uri.parse(WebViewLauncher.buildUrl(game, chat, null));
            assertEquals("https", url.getScheme());
            assertEquals("player", url.getQueryParameter("loginAccount"));
            assertEquals("s7", url.getQueryParameter("serverId"));
        }
    }
}
