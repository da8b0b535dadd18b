/*
 * Checks the game's start through GameCase. It covers what MainActivity does when created (a logo
 * event and pan mode for the keyboard) and on a new intent, SDKInit's answer and requests, and the
 * set language reaching opened pages. It also covers ad channel data being logged, and a non-JSON
 * argument sending no message and no request.
 */
package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.lanrato.riversdk.ad.AppsFlyerPlatform;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game's start: the activity, SDKInit, the language, ad channel data and a bad argument. */
public class StartTest extends GameCase {

    /**
     * Scans from the end, so the latest event of that name wins, and gives its value map as text,
     * or null when none was tracked.
     */
    private static String lastAppsFlyer(String name) {
        synchronized (AppsFlyerPlatform.events) {
            for (int i = AppsFlyerPlatform.events.size() - 1; i >= 0; i--) {
                if (name.equals(AppsFlyerPlatform.events.get(i)[0])) {
                    return String.valueOf(AppsFlyerPlatform.events.get(i)[1]);
                }
            }
        }
        return null;
    }

    @Test
    public void theGameActivityTracksTheLogoBeforeInitPansForTheKeyboardAndForwardsItsIntents() {
        synchronized (AppsFlyerPlatform.events) {
            AppsFlyerPlatform.events.clear();
        }
        // A second MainActivity is built after clearing the events, because the one GameCase's
        // setup created already tracked its logo. Game points at the new one, so init and later
        // calls go to it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        assertEquals("custom_loss", AppsFlyerPlatform.events.get(0)[0]);
        assertEquals("{logo_display=1}", String.valueOf(AppsFlyerPlatform.events.get(0)[1]));
        // Only the adjust bits of softInputMode are compared; the state bits may hold anything.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                game.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

        init();
        // newIntent hands the intent to the running activity's onNewIntent, and its SEND_ID must
        // then show up in a custom_sdk_ui event.
        controller.newIntent(new Intent().putExtra("SEND_ID", "push-42"));
        assertTrue(lastAppsFlyer("custom_sdk_ui"), lastAppsFlyer("custom_sdk_ui").contains("push-42"));
    }

    @Test
    public void sdkInitAnswersWithTheConfigAndTheActivitysSpid() throws Exception {
        JSONObject init = init();

        assertEquals(1, init.getInt("statusCode"));
        assertEquals("gm99_dssf", init.getString("Spid"));
        assertEquals("1001", init.getString("gid"));
        assertEquals("dssf_gp", init.getString("pid"));
        assertEquals("gm99", init.getString("picode"));
        assertEquals("TWAndroid", init.getString("SDKPlatform"));
        // the privacy state for the login screen and the log upload, beside what the API's own test sees
        rule.await(() -> rule.server.last("/startup_login_ci") != null && rule.server.last("/sdkInit/createUpload") != null);
        assertTrue(lastAppsFlyer("custom_sdk_func"), lastAppsFlyer("custom_sdk_func").startsWith("{sdk_init="));
    }

    @Test
    public void theLanguageSetGoesWithThePagesTheSdkOpens() {
        init();
        call("SDKSetLocalLanguage", "{\"language\":2}");
        call("SDKOpenLink", "{\"url\":\"https://events.platform.example/news\"}");
        // Peek leaves the intent queued for getNextStartedActivity below.
        rule.await(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").contains("appLanguage=2"));
    }

    @Test
    public void adChannelDataReachesTheCallbackTheGameSet() {
        init();
        call("getAdChannelData");
        // Nothing is awaited here, so the line must already be logged once the call and init's
        // idling are done.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .anyMatch(log -> log.msg.equals("key: af_status ,value: Organic")));
    }

    @Test
    public void anArgumentThatIsNotJsonIsLoggedAndAnswersNothing() {
        init();
        int sent = messages();
        call("SDKReportServerCode", "{serverId:");
        call("Pay", "not json");
        // Idles the main looper so that any answer posted there would be counted before the
        // message totals are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, messages());
        assertEquals(null, rule.server.last("/addServer"));
    }
}
