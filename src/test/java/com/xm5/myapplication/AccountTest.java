/*
 * Runs each account call on a GameCase game against the rule's server, which holds the accounts
 * the login screen accepts. Answers are read as JSON objects by callback name, such as OnSDKLogin
 * and OnSDKLogout, and the server's recorded requests show what was sent. A second init within one
 * test keeps the account stored by the first.
 */
package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanrato.riversdk.core.firebase.messaging.FirebaseTokenManager;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.login.LoginManagerImpl;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The game's account calls: Login, Login2, the switch-account callback and Loginout. */
public class AccountTest extends GameCase {

    @Test
    public void loginShowsTheLoginScreenUntilAnAccountIsStoredThenLogsItInAtOnce() throws Exception {
        // The server must know the account before init, since typeLogin submits it on the login
        // screen.
        rule.server.login.account("player_one", "secret123");
        init();
        call("Login");
        typeLogin(started(SDKLoginActivity.class), "player_one", "secret123");
        JSONObject first = answer("OnSDKLogin");

        // the game's next start
        init();
        call("Login");
        JSONObject again = answer("OnSDKLogin");
        // The second start logs in with no screen: no activity is started, the same userId comes
        // back, and /login was hit twice, once per start.
        assertEquals(1, again.getInt("statusCode"));
        assertEquals(first.getString("userId"), again.getString("userId"));
        assertEquals("dssf", again.getString("gameCode"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, rule.server.received("/login").size());
    }

    @Test
    public void login2TakesTheTypedAccountAndPassword() throws Exception {
        init();
        JSONObject login = login();

        assertFalse(login.getString("userId").isEmpty());
        assertFalse(login.getString("sign").isEmpty());
        assertEquals("player_one", rule.server.last("/login").param("loginName"));
        assertEquals("secret123", rule.server.last("/login").param("loginPwd"));
        assertTrue(UserInformation.getInstance().isLoggedIn());
    }

    @Test
    public void anAccountSwitchInTheSdksLoginScreenReachesTheSwitchAccountCallback() throws Exception {
        init();
        JSONObject first = login();
        rule.server.login.account("player_two", "secret456");
        call("SetSwitchAccountCallback");
        // the SDK's own login screen, where the player changes account
        LoginManagerImpl.getInstance().openLoginView(game);
        typeLogin(started(SDKLoginActivity.class), "player_two", "secret456");

        JSONObject switched = answer("OnSDKLogin");
        assertEquals(1, switched.getInt("statusCode"));
        assertEquals("NORMAL_TYPE", switched.getString("userType"));
        assertFalse(first.getString("userId").equals(switched.getString("userId")));
        assertEquals("player_two", UserInformation.getInstance().getLoginAccount());
    }

    @Test
    public void aNotificationThatOpenedTheGameOpensItsPageAfterLoginBeforeAnyRole() {
        // The launch intent carries the notification's SEND_ID and JUMP_URL extras, and replaces
        // the game activity before init.
        game = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("SEND_ID", "push-7").putExtra("JUMP_URL", "https://events.platform.example/news")).setup().get();
        init();
        login();
        // Advancing the main looper by two seconds gives the page opening that follows login time
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The jump link is looked for in its URL-encoded form.
        startedPage("events.platform.example%2Fnews");
        rule.await(() -> rule.server.last("/game_message/open_times") != null);
        assertEquals("push-7", rule.server.last("/game_message/open_times").param("SEND_ID"));
    }

    @Test
    public void loginoutLogsOutAndClearsThePushToken() throws Exception {
        init();
        login();
        call("Loginout");

        assertEquals(1, answer("OnSDKLogout").getInt("statusCode"));
        assertFalse(UserInformation.getInstance().isLoggedIn());
        // After Loginout the stored push token is the empty string.
        assertEquals("", FirebaseTokenManager.getInstance().getToken(game));
    }
}
