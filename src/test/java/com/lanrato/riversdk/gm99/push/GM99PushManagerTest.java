/*
 * Checks that GM99PushManager reports the Firebase push token after login and skips a repeat for
 * the same token. The token manager stores the hash of the token it reported; the test computes
 * that hash from FirebaseMessaging's current token and waits for the stored value to match, which
 * marks the report as done. A second login call, with the stored hash already equal, sends no
 * second /game_message/collect_token request.
 */
package com.lanrato.riversdk.gm99.push;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.firebase.messaging.FirebaseTokenManager;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.server.PublisherServer;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class GM99PushManagerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void thePushTokenIsReportedAfterLoginOnceForTheSameToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        UserInformation.getInstance().setLoginStatus(true);
        UserInformation.getInstance().setLoginAccount("player");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from an empty stored token makes the current token differ from what is stored,
        // so the first report is sent.
        FirebaseTokenManager.getInstance().setToken(app, "");
        String hashed = EncryptUtil.hashBytes(FirebaseMessaging.getInstance().getToken().getResult()
                .getBytes(StandardCharsets.UTF_8));

        GM99PushManager.getInstance().reportLoginNotification(activity);
        ServerRule.await(() -> hashed.equals(FirebaseTokenManager.getInstance().getToken(app)));

        PublisherServer.Received report = rule.server.last("/game_message/collect_token");
        assertEquals("player", report.param("loginAccount"));
        assertEquals(hashed, report.param("firebaseToken"));

        // the stored hash matches now, so the next login sends nothing
        GM99PushManager.getInstance().reportLoginNotification(activity);
        // The sleep and the empty await give a second report, if one were made, time to reach the
        // server before the count is checked.
        Thread.sleep(300);
        ServerRule.await(() -> true);
        assertEquals(1, rule.server.received("/game_message/collect_token").size());
    }
}
