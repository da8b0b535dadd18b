/*
 * Exercises the gm99 platform API as a game launch would reach it. Before each test, start() calls
 * the factory's application onCreate, builds the activity, then calls sqSDKInit and the API's
 * onCreate, in that order, storing the init callback's code and map in initAnswer. The tests check
 * the ids and managers that init sets up, that reporting a server code needs a role bundle, and
 * that a Facebook login reaches the game through an SDK-held wrapper before the ban warning dialog
 * opens.
 */
package com.lanrato.riversdk.gm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.base.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.factory.PlatformFactory;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.floatmanager.FloatViewManager;
import com.lanrato.riversdk.gm99.login.view.AccountWarnDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import publisher.server.ServerRule;

/** The gm99 API as the game gets it: PlatformFactory makes it for the platform key. */
@RunWith(RobolectricTestRunner.class)
public class GM99SDKApiTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    private RiverSDKBaseApi api;
    /**
     * Set by the init callback to {code, args} and read by the first test.
     */
    private Object[] initAnswer;
    /**
     * Set by the login callback to {code, data, the number of warn dialogs showing at that
     * moment}.
     */
    private Object[] answer;

    /** The game starts: the application, then its activity makes the API and inits it. */
    @Before
    public void start() {
        RiverSDKApplicationProxy.init(app);
        // The application-level onCreate runs before any activity exists, as on a real launch.
        PlatformFactory.createApplication("gm99").onCreate(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = PlatformFactory.createApi("gm99");
        api.sqSDKInit(game, (code, args) -> initAnswer = new Object[]{code, args});
        api.onCreate(game);
    }

    /**
     * Counts only AccountWarnDialog instances that are still showing, because ShadowDialog's list
     * also holds dialogs that were shown and then dismissed.
     */
    private static int warnDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof AccountWarnDialog && dialog.isShowing() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initAnswersTheGameIdsOfTheConfigAndStartsTheManagers() {
        assertEquals(1, initAnswer[0]);
        Map<?, ?> args = (Map<?, ?>) initAnswer[1];
        // The gid, pid, platform code and package all come from the gm99 configuration, and the
        // log file name follows the platform.
        assertEquals("1001", args.get("gid"));
        assertEquals("dssf_gp", args.get("pid"));
        assertEquals("gm99", args.get("ptCode"));
        assertEquals("com.gm99.dssf", args.get("packageName"));
        assertEquals("RiverSDK_GM99.log", LogHelper.getLogFile().getName());
        assertTrue(FloatViewManager.getInstance().isInitialized());
        // Init fires the startup, login-config and install-info requests asynchronously; the test
        // only waits until each has been received at least once.
        ServerRule.await(() -> !rule.server.received("/sdkInit/startup").isEmpty()
                && !rule.server.received("/startup_login_cv").isEmpty()
                && !rule.server.received("/installInfo").isEmpty());
    }

    @Test
    public void reportServerCodeWithoutParamsDoesNothing() {
        String serverId = UserInformation.getInstance().getServerId();
        // A null bundle must leave the server id as it was and send no /addServer request.
        api.sqSDKReportServerCode(game, (Bundle) null);
        // Idling runs any posted work first, so the checks below would see a change made on the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(serverId, UserInformation.getInstance().getServerId());
        assertTrue(rule.server.received("/addServer").isEmpty());

        Bundle role = new Bundle();
        role.putString("serverCode", "s7");
        role.putString("roleId", "r77");
        // With a server code and role id, the report updates UserInformation and reaches
        // /addServer.
        api.sqSDKReportServerCode(game, role);
        ServerRule.await(() -> !rule.server.received("/addServer").isEmpty());
        assertEquals("s7", UserInformation.getInstance().getServerId());
    }

    @Test
    public void loginAnswersTheGameThroughTheWrappedLoginCallbackThenWarnsOfABan() {
        // The server marks the Facebook test user as banned; the SDK's account id for that user is
        // FB followed by the test user id.
        rule.server.login.banFrom("FB" + GraphRequest.TEST_USER_ID, "2030-01-01");
        SDKCallback callback = (code, data) -> answer = new Object[]{code, data, warnDialogs()};
        api.sqSDKFacebookLogin(game, callback);
        // The SDK stores its own login callback in SDKCallbackInstance instead of the game's, so
        // it can act on the result around answering the game.
        assertNotSame(callback, SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN));

        ServerRule.await(() -> answer != null);
        assertEquals(1, answer[0]);
        assertEquals("2030-01-01", ((Map<?, ?>) answer[1]).get("banStartDate"));
        // No warn dialog was showing when the game got its answer, and one is showing now, so the
        // ban warning comes after the login result.
        assertEquals(0, answer[2]);
        assertEquals(1, warnDialogs());
    }
}
