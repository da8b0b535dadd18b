package com.xm5.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.server.PublisherServer;

/**
 * The game host: does Unity's part. Creates MainActivity under Robolectric beside the publisher
 * stand-in, reads lines "Method [json]" from standard input, calls MainActivity's method of that
 * name as Unity does and idles the main looper until the answers are in; UnityPlayer prints each
 * UnitySendMessage line. Run by main (see README), not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /** Quiet time after the last answer, and the longest wait for a first one. */
    private static final long QUIET_MS = 1000;
    /**
     * Four seconds to wait for a first answer before a call is taken as answering nothing.
     */
    private static final long FIRST_ANSWER_MS = 4000;

    public static void main(String[] args) {
        // The exit status is 0 only when the host test passed, and 1 otherwise.
        System.exit(new JUnitCore().run(GameHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        PublisherServer server = PublisherServer.start();
        try {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "5f0c2a9e71d3b846");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Settling first means the messages from startup are printed before "ready".
            settle(FIRST_ANSWER_MS);
            // "ready" tells the driver that it can send call lines.
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and lines starting with # are comments, not calls.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // A limit of 2 keeps everything after the first whitespace as one argument: "Pay
                // {"a": 1}" gives Pay and {"a": 1}.
                String[] call = line.split("\\s+", 2);
                call(activity, call[0], call.length > 1 ? call[1] : null);
                settle(FIRST_ANSWER_MS);
            }
        } finally {
            server.stop();
        }
    }

    /** As Unity's AndroidJavaObject.Call: the method of that name, whatever its access. */
    static void call(MainActivity activity, String name, String json) {
        for (Method m : MainActivity.class.getDeclaredMethods()) {
            int count = m.getParameterCount();
            // A method matches by name and arity: it takes one String parameter when there is JSON
            // and none when there is not. The first match found is the one called.
            if (!m.getName().equals(name) || count != (json == null ? 0 : 1)
                    || (count == 1 && m.getParameterTypes()[0] != String.class)) {
                continue;
            }
            m.setAccessible(true);
            try {
                if (count == 0) {
                    m.invoke(activity);
                } else {
                    m.invoke(activity, json);
                }
            } catch (InvocationTargetException e) {
                // An exception from the called method is printed and the host goes on reading
                // lines.
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        System.out.println("no method " + name + (json == null ? "()" : "(String)"));
    }

    /**
     * Idles the main looper, moving its clock with real time, until QUIET_MS pass with no new
     * message after one came, or firstWait passes with none.
     */
    static void settle(long firstWait) throws InterruptedException {
        int seen = count();
        long start = System.currentTimeMillis();
        long last = -1;
        while (true) {
            // The looper's clock moves 20 ms per step, and the thread then sleeps 20 ms, so
            // delayed posts come due at about real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            long now = System.currentTimeMillis();
            if (count() != seen) {
                seen = count();
                last = now;
            }
            // With a first message 1500 ms in, this returns at about 2500 ms. With no message at
            // all, it returns after firstWait.
            if (last < 0 ? now - start > firstWait : now - last > QUIET_MS) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static int count() {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.size();
        }
    }
}
