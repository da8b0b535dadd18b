/*
 * Checks that the startup notice returned by the startup endpoint appears as an alert dialog only
 * when ErrorDialogConfig does not hide error dialogs. The test initialises the application proxy,
 * SdkInfo, UserInformation and the API base URL, then calls StartupManager.init twice, once with
 * each setting. tearDown resets the flag because it is static state that would otherwise leak into
 * other tests.
 */
package com.lanrato.riversdk.core.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import publisher.server.FloatPushRoutes;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @After
    public void tearDown() {
        ErrorDialogConfig.setHideErrorDialog(false);
    }

    @Test
    public void theStartupNoticeShowsUnlessTheGameHidesErrorDialogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(app);
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        // Points the SDK's requests at the server the ServerRule runs, where
        // FloatPushRoutes.startupNotice supplies the notice text asserted below.
        ApiEndpoints.baseUrl = "https://eventsapi.publisher.example/";
        // Builds a resumed activity for the notice dialog to be shown over.
        Robolectric.buildActivity(Activity.class).setup();
        FloatPushRoutes.startupNotice = "Servers are under maintenance";

        ErrorDialogConfig.setHideErrorDialog(true);
        StartupManager.getInstance().init(app);
        ServerRule.await(() -> rule.server.last("/sdkInit/startup") != null);
        // With the dialog hidden there is nothing to wait for, so the sleep and the always-true
        // await give the startup answer time to be handled before the test asserts that no dialog
        // appeared.
        Thread.sleep(300);
        ServerRule.await(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ErrorDialogConfig.setHideErrorDialog(false);
        // The second init makes a fresh startup request, and its notice now shows because the flag
        // is off.
        StartupManager.getInstance().init(app);
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Servers are under maintenance",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
