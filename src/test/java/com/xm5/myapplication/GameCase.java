package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.server.ServerRule;

/** The game as Unity runs it: MainActivity created in the app, beside the publisher stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    @Rule
    public ServerRule rule = new ServerRule();

    protected MainActivity game;
    private int read;

    @Before
    public void startGame() throws Exception {
        // Messages sent while the application restarts are cleared below, so this test's reading
        // starts at its own first message.
        newProcess();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // The id is set before the activity is built, so anything that reads it during creation
        // sees this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f0c2a9e71d3b846");
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * As a new process of the app: the SDK's singletons and its click guard start empty (Robolectric
     * keeps statics across tests), then the application starts.
     */
    private static void newProcess() throws Exception {
        // Five parents up from com/lanrato/riversdk/core/RiverSDKApi.class is the classes root
        // that the binary names below are relative to; if that class moves to another package,
        // this count must change with it.
        Path classes = Paths.get(GameCase.class.getClassLoader().getResource("com/lanrato/riversdk/core/RiverSDKApi.class")
                .toURI()).getParent().getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(classes.resolve("com/lanrato"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                // The class is loaded without running its static initializers, so clearing its
                // fields does not first build its singleton.
                Class<?> type = Class.forName(name, false, GameCase.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only non-final static fields typed as their own class, the singleton
                    // instances, are cleared; every other static keeps its value across tests.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        Field click = ActivityUtils.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        // Zero as the last click time means the first click in a test is not taken as too soon
        // after one from an earlier test.
        click.setLong(null, 0);
        // The application starts again only after the singletons are null, so it builds them anew.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Unity's call of MainActivity's method, with a JSON argument or none. */
    protected void call(String method, String... json) {
        // With no JSON, null selects the method that takes no argument.
        GameHost.call(game, method, json.length == 0 ? null : json[0]);
    }

    /** The next message for func: sent to that method, or to SDKCallUntiy with that func. */
    protected JSONObject answer(String func) {
        JSONObject[] found = new JSONObject[1];
        ServerRule.await(() -> (found[0] = next(func)) != null);
        return found[0];
    }

    private JSONObject next(String func) {
        synchronized (UnityPlayer.messages) {
            // Every message looked at is passed over for good, even one that does not match, so a
            // later answer() for another func will not find it.
            for (; read < UnityPlayer.messages.size(); read++) {
                String[] m = UnityPlayer.messages.get(read);
                try {
                    JSONObject json = new JSONObject(m[2]);
                    if (m[1].equals(func) || func.equals(json.optString("func"))) {
                        // The return skips the loop's own increment, so the matched message is
                        // stepped past here.
                        read++;
                        return json;
                    }
                } catch (JSONException e) {
                    // A message that is not JSON fails the test, with its text as the message.
                    throw new AssertionError(m[2], e);
                }
            }
        }
        return null;
    }

    /** Every message sent so far. */
    protected static int messages() {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.size();
        }
    }

    protected JSONObject init() {
        call("SDKInit");
        return answer("OnSDKInit");
    }

    /** The next screen of that class the SDK started from the game, created as Android would. */
    protected <T extends Activity> T started(Class<T> type) {
        // Intents without a component are never taken as this screen.
        Intent intent = next(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started from the game that matches, skipping others; waited for. */
    protected Intent next(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        ServerRule.await(() -> {
            // Each started intent is taken off the queue, so intents that do not match are dropped
            // and later calls do not see them.
            for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Logs in as Login2 does: an account the server knows, typed into the login screen. */
    protected JSONObject login() {
        // The server must know the account before Login2 opens the login screen.
        rule.server.login.account("player_one", "secret123");
        call("Login2");
        typeLogin(started(SDKLoginActivity.class), "player_one", "secret123");
        return answer("OnSDKLogin");
    }

    /** The role the game reports once the player is in (SDKReportServerCode). */
    protected void reportRole() {
        call("SDKReportServerCode", "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"10\",\"vipLevel\":\"1\",\"diamonds\":\"50\",\"cityLevel\":\"3\"}");
        ServerRule.await(() -> rule.server.last("/addServer") != null);
    }

    /** The next page started from the game whose URL holds part. */
    protected Intent startedPage(String part) {
        // A missing URL extra becomes "null", so it never matches and does not throw. The URL
        // holds encoded text, so callers pass "%2F" for "/".
        return next(i -> String.valueOf(i.getStringExtra("URL")).contains(part));
    }

    protected static void typeLogin(Activity screen, String account, String password) {
        View root = screen.getWindow().getDecorView();
        type(root, "etAccount", account);
        type(root, "etPassword", password);
        find(root, "btnLogin").performClick();
    }

    protected static <T extends View> T find(View root, String name) {
        // Views are found by resource name at run time; a missing one fails the test with that
        // name.
        T view = root.findViewById(ResourceUtils.getResourceId(root.getContext(), name));
        assertNotNull(name, view);
        return view;
    }

    protected static void type(View root, String name, String text) {
        ((EditText) find(root, name)).setText(text);
    }
}
