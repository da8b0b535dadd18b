/*
 * Drives gm99 login end to end under Robolectric against the publisher server held by the
 * ServerRule. It covers the login screen LoginManagerImpl opens, its register dialog, guest,
 * Facebook and Google sign-in, the saved account list, and auto-login with logout. setUp
 * initialises the application proxy, SdkInfo and UserInformation, builds the game activity, clears
 * answer and registers an SDKLoginCallback that writes into answer; this is how the screens hand
 * their result to the game. Helpers open a fresh SDKLoginActivity from the intent the manager
 * starts, find views by resource name, wait for a successful answer, and register a new account.
 * Each test that needs an account registers its own under a distinct name.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.auth.action.AuthAction;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKLoginCallback;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private Activity game;
    /** What the login screens hand to the game's login callback: [code, data] or ["failed", msg]. */
    private Object[] answer;

    @Before
    public void setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        SdkInfo.getInstance().init(RuntimeEnvironment.getApplication(), "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before each test, because awaitLogin and the failure tests wait for it to become
        // non-null.
        answer = null;
        // The login screens answer the game through the callback stored under LOGIN.
        // onLoginFinished stays empty because no test checks it.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, new SDKLoginCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                answer = new Object[]{statusCode, params};
            }

            @Override
            public void onLoginFinished(Activity activity) {
            }

            @Override
            public void onLoginFailed(Activity activity, int statusCode, Map<String, String> data) {
                // A failure stores the marker failed with the server's msg, so a test can tell it
                // apart from a numeric success code.
                answer = new Object[]{"failed", data.get("msg")};
            }
        });
    }

    private SDKLoginActivity openLoginScreen() {
        // openLoginView only starts SDKLoginActivity through the game activity. Robolectric does
        // not launch it, so the test takes the started intent and builds the activity from it.
        LoginManagerImpl.getInstance().openLoginView(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    private static <T extends View> T find(View root, String name) {
        // Resolves the id from its name in the view's context, so the tests need only the layouts'
        // id names; findViewById gives null when no view has the id.
        return root.findViewById(ResourceUtils.getResourceId(root.getContext(), name));
    }

    private static View screen(Activity activity) {
        // The login screen is the first child of the content frame, and the rest of the test
        // relies on it being a GM99LoginView.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof GM99LoginView);
        return view;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> awaitLogin() {
        ServerRule.await(() -> answer != null);
        // A login that does not end with code 1 fails here, with the data map or the failure
        // message as the assertion text.
        assertEquals(String.valueOf(answer[1]), 1, answer[0]);
        return (Map<String, String>) answer[1];
    }

    /** Registers in the register dialog of a fresh login screen; the screen closes on success. */
    private Map<String, String> register(String name, String password) {
        SDKLoginActivity activity = openLoginScreen();
        find(screen(activity), "btnOpenRegister").performClick();
        // The register button opens a dialog, so the register fields are looked up in that
        // dialog's window, not in the screen.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, "etRegisterAccount")).setText(name);
        ((EditText) find(dialog, "etRegisterPassword")).setText(password);
        ((EditText) find(dialog, "etConfirmPassword")).setText(password);
        find(dialog, "btnRegister").performClick();
        Map<String, String> result = awaitLogin();
        // A successful registration closes the login screen. answer is then cleared so the next
        // awaitLogin waits for a new result, not this one.
        assertTrue(activity.isFinishing());
        answer = null;
        return result;
    }

    private void typeAndLogin(View screen, String name, String password) {
        ((EditText) find(screen, "etAccount")).setText(name);
        ((EditText) find(screen, "etPassword")).setText(password);
        // The login button only enables once both fields hold text, as the empty-account test
        // shows, so the text is set before the click.
        find(screen, "btnLogin").performClick();
    }

    @Test
    public void registeredAccountLogsInWithItsPasswordTypedIntoTheLoginScreen() {
        Map<String, String> registered = register("player_one", "secret123");

        SDKLoginActivity activity = openLoginScreen();
        typeAndLogin(screen(activity), "player_one", "secret123");
        Map<String, String> login = awaitLogin();

        // The user id from the login equals the one the registration returned, so both reached the
        // same server account.
        assertEquals(registered.get("userId"), login.get("userId"));
        assertFalse(login.get("userId").isEmpty());
        assertFalse(login.get("sign").isEmpty());
        assertFalse(login.get("timeStamp").isEmpty());
        // A login with account and password reports the normal user type, and UserInformation
        // keeps the typed account name.
        assertEquals(UserType.NORMAL_TYPE.toString(), login.get("userType"));
        assertEquals("player_one", UserInformation.getInstance().getLoginAccount());
        // A successful login closes the login screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedAccountKeepsItsWholePasswordWhenLoggingInAgain() {
        // The account goes through both a registration and a login, yet it must be saved only
        // once.
        register("player_five", "pass-word1");
        typeAndLogin(screen(openLoginScreen()), "player_five", "pass-word1");
        awaitLogin();

        List<AccountInfo> saved = LoginDao.getInstance().getAccounts(game);
        // One entry after register and login shows the same account is not stored twice.
        assertEquals(1, saved.size());
        assertEquals("player_five", saved.get(0).getAccount());
        // The saved password is the whole typed string, dash included.
        assertEquals("pass-word1", saved.get(0).getPassword());
    }

    @Test
    public void wrongPasswordComesBackAsAFailureWithTheServersMessage() {
        register("player_two", "secret123");

        SDKLoginActivity activity = openLoginScreen();
        // The server rejects the wrong password with a message that reaches onLoginFailed and a
        // toast, and the screen stays open for another try.
        typeAndLogin(screen(activity), "player_two", "not-the-password");
        ServerRule.await(() -> answer != null);

        assertEquals("failed", answer[0]);
        assertEquals("wrong account or password", answer[1]);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyAccountKeepsLoginDisabledAndIsRefusedBeforeAnyRequest() {
        View screen = screen(openLoginScreen());
        View login = find(screen, "btnLogin");
        // Login stays disabled with an empty account even after a password is typed, and enables
        // once both fields hold text.
        assertFalse(login.isEnabled());
        ((EditText) find(screen, "etPassword")).setText("secret123");
        assertFalse(login.isEnabled());
        ((EditText) find(screen, "etAccount")).setText("someone");
        assertTrue(login.isEnabled());

        RequestResultCallback<Map<String, String>> callback = new RequestResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                answer = new Object[]{statusCode};
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                answer = new Object[]{errorMsg};
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                answer = new Object[]{errorMsg};
            }
        };
        // Calling login directly with an empty account, then with an empty password, goes around
        // the button. Each call starts an activity without calling back, and no /login request is
        // sent.
        LoginManagerImpl.getInstance().login(game, false, UserType.NORMAL_TYPE, "", "secret123", callback);
        assertNotNull(shadowOf(game).getNextStartedActivity());
        LoginManagerImpl.getInstance().login(game, false, UserType.NORMAL_TYPE, "someone", "", callback);
        assertNotNull(shadowOf(game).getNextStartedActivity());
        // Idling lets any posted callback run before the test checks that none arrived.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(answer);
        assertTrue(rule.server.received("/login").isEmpty());
    }

    @Test
    public void registerWithPasswordsThatDifferSendsNothing() {
        find(screen(openLoginScreen()), "btnOpenRegister").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, "etRegisterAccount")).setText("player_four");
        ((EditText) find(dialog, "etRegisterPassword")).setText("secret123");
        ((EditText) find(dialog, "etConfirmPassword")).setText("secret124");
        // The password and its confirmation differ by one character.
        find(dialog, "btnRegister").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The mismatch shows the confirm-password error toast, sends no /register request and
        // leaves the dialog open.
        assertEquals(ResourceUtils.getString(game, "a1_sdk_error_cpasswd"), ShadowToast.getTextOfLatestToast());
        assertTrue(rule.server.received("/register").isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guestLoginMakesADeviceAccount() {
        // the advertising id that SdkInfo.init fetches from Play services on a background thread
        ServerRule.await(() -> !SdkInfo.getInstance().getGpid().isEmpty());
        View screen = screen(openLoginScreen());
        // Clicking ivDirect takes the guest route, which logs in through /direct_login.
        find(screen, "ivDirect").performClick();
        Map<String, String> login = awaitLogin();

        assertEquals(UserType.ANYNOMOUS_TYPE.toString(), login.get("userType"));
        // A guest login reports the anonymous user type; only the prefix of the generated account
        // name is checked.
        assertTrue(UserInformation.getInstance().getLoginAccount().startsWith("MVFN"));
        // The gpid sent to the server is the one SdkInfo fetched, which is why the test waits for
        // it to be non-empty first.
        assertEquals(SdkInfo.getInstance().getGpid(), rule.server.last("/direct_login").param("gpid"));
    }

    @Test
    public void facebookLoginGoesFromTheFacebookTokenToThePublishersLogin() {
        View screen = screen(openLoginScreen());
        // Clicking ivFB runs the Facebook SDK login, then hands its access token to /facebook for
        // the publisher's login.
        find(screen, "ivFB").performClick();
        Map<String, String> login = awaitLogin();

        assertEquals(UserType.FACEBOOK_TYPE.toString(), login.get("userType"));
        assertEquals(com.facebook.AccessToken.getCurrentAccessToken().getToken(),
                rule.server.last("/facebook").param("accessToken"));
        // A Facebook login stores fb as the third platform in UserInformation.
        assertEquals("fb", UserInformation.getInstance().getThirdPlatform());
    }

    @Test
    public void googleSignInResultReachesAListenerThatOnlyTheSdkHolds() {
        // The callback is an anonymous object that the test keeps no reference to once start
        // returns.
        new AuthAction().setPlatform(PlatformInfo.Platform.GOOGLEPLAY).setCallback(new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                answer = new Object[]{"success"};
            }

            @Override
            public void onError(int errorCode, String message, Map<String, String> extras) {
            }

            @Override
            public void onFailure(int errorCode, String message) {
                answer = new Object[]{errorCode, message};
            }

            @Override
            public void onCancel() {
            }
        }).start(game, 0, new Bundle());
        // the sign-in screen is up; memory runs short meanwhile
        System.gc();
        // The forced collection runs while only the SDK can reach the first action's callback.
        // This second, new AuthAction then handles the result, so the callback is reached only if
        // the SDK still holds it through state shared between AuthAction instances.
        new AuthAction().setPlatform(PlatformInfo.Platform.GOOGLEPLAY).handleResult(game, 60000, 30004, null);

        assertNotNull("the result reached no one", answer);
        // The failure path ran: answer holds the errorCode passed to onFailure, not the success
        // marker.
        assertEquals(80003, answer[0]);
    }

    @Test
    public void autoLoginUsesTheStoredAccountUntilLogout() throws Exception {
        Map<String, String> registered = register("player_three", "secret123");

        RequestResultCallback<Map<String, String>> callback = new RequestResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                answer = new Object[]{statusCode, data};
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                answer = new Object[]{"error", errorMsg};
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                answer = new Object[]{"failed", errorMsg};
            }
        };
        // With the account stored by the registration, autoLogin logs in without the screen and
        // sends that account's name as loginName.
        LoginManagerImpl.getInstance().autoLogin(game, false, callback);
        assertEquals(registered.get("userId"), awaitLogin().get("userId"));
        assertEquals("player_three", rule.server.last("/login").param("loginName"));
        assertTrue(UserInformation.getInstance().isLoggedIn());

        answer = null;
        // answer is read with no wait, so logout has called back by the time it returns; it also
        // clears the login status and makes canAutoLogin false.
        LoginManagerImpl.getInstance().logout(game, UserType.NORMAL_TYPE, callback);
        assertEquals(1, answer[0]);
        assertFalse(UserInformation.getInstance().isLoggedIn());
        assertFalse(LoginManagerImpl.getInstance().canAutoLogin(game));

        answer = null;
        int logins = rule.server.received("/login").size();
        // With nothing to log in with automatically, autoLogin opens the login screen instead; no
        // /login request is added and the callback is not called.
        LoginManagerImpl.getInstance().autoLogin(game, false, callback);
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(logins, rule.server.received("/login").size());
        assertNull(answer);
    }
}
