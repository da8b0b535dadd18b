/*
 * Robolectric tests of HttpRequestManager's GET and POST against the rule's server. Each test
 * passes an Answer, waits until it is done, and then checks what the callback received, whether it
 * ran on the main looper, and what the server recorded. Cases cover a form POST, a GET with query
 * params, a port with nothing listening, a 404 status, and the progress dialog shown for an
 * activity.
 */
package com.lanrato.riversdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.view.SDKProgressDialog;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import publisher.server.PublisherServer;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps what reached the callback and whether it ran on the main looper. */
    static class Answer implements JsonCallback<JSONObject> {
        JSONObject result;
        String error;
        boolean onMain;
        /**
         * Set last in finish, so a poll that sees done as true finds result or error and onMain
         * already written.
         */
        boolean done;

        @Override
        public void callbackSuccess(JSONObject result) {
            this.result = result;
            finish();
        }

        @Override
        public void callbackError(String errorMsg) {
            error = errorMsg;
            finish();
        }

        private void finish() {
            // Recorded at callback time, so it reflects the thread the manager delivered on.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void postReachesTheServerAndComesBackParsedOnTheMainLooper() throws Exception {
        Answer answer = new Answer();
        HttpRequestManager.getInstance().doPostRequest(context,
                "https://events.platform.example/game_message/open_times", params("SEND_ID", "42"), answer);
        ServerRule.await(() -> answer.done);

        assertTrue(answer.onMain);
        // A result of 1 and a data.count of 1 are what the rule's server is expected to answer for
        // this path.
        assertEquals(1, answer.result.getInt("result"));
        assertEquals(1, answer.result.getJSONObject("data").getInt("count"));
        PublisherServer.Received got = rule.server.last("/game_message/open_times");
        assertEquals("POST", got.method);
        assertEquals("events.platform.example", got.host);
        assertEquals("42", got.param("SEND_ID"));
    }

    @Test
    public void getSendsItsParamsInTheQueryAndComesBackParsedOnTheMainLooper() throws Exception {
        Answer answer = new Answer();
        HttpRequestManager.getInstance().doGetRequest(context,
                "https://collect.platform.example/ps.gif", params("la", "bob", "id", "10"), answer);
        ServerRule.await(() -> answer.done);

        assertTrue(answer.onMain);
        // Expects data.event to read "10", the id sent in the query.
        assertEquals("10", answer.result.getJSONObject("data").getString("event"));
        PublisherServer.Received got = rule.server.last("/ps.gif");
        assertEquals("GET", got.method);
        // A GET sends no body; its params are read back from the query.
        assertEquals("", got.body);
        assertEquals("bob", got.param("la"));
    }

    @Test
    public void hostThatDoesNotAnswerComesBackAsAnErrorOnTheMainLooper() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Answer answer = new Answer();
        HttpRequestManager.getInstance().doPostRequest(context,
                "https://passport.platform.example:" + closedPort + "/addServer", params("a", "b"), answer);
        ServerRule.await(() -> answer.done);

        assertTrue(answer.onMain);
        assertNull(answer.result);
        assertNotNull(answer.error);
    }

    @Test
    public void unsuccessfulStatusComesBackAsAnErrorWithTheCode() {
        Answer answer = new Answer();
        HttpRequestManager.getInstance().doGetRequest(context,
                "https://events.platform.example/no/such/path", params(), answer);
        ServerRule.await(() -> answer.done);

        assertNull(answer.result);
        // The error text is the bare HTTP status code.
        assertEquals("404", answer.error);
    }

    @Test
    public void requestDialogIsShownForAnActivityAndDismissedByTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Answer();
        // The extra true asks for the progress dialog, and the Activity context gives it a window
        // to be shown in while the request runs.
        HttpRequestManager.getInstance().doPostRequest(activity,
                "https://events.platform.example/game_message/open_times", params("SEND_ID", "7"), true, answer);
        ServerRule.await(() -> answer.done);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SDKProgressDialog);
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        // The dialog must have been shown at some point and be closed by the time the callback
        // ran.
        assertFalse(dialog.isShowing());
    }
}
