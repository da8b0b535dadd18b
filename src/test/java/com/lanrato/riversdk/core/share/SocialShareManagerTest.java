/*
 * Robolectric tests of SocialShareManager covering Facebook share, login with friends, invites,
 * deep links and the fast-click guard. setUp releases any state left from an earlier test and
 * advances the clock by a growing number of minutes. That keeps each test's first tap outside the
 * fast-click interval. Every test waits for, or reads, the Answer that the manager gives back.
 */
package com.lanrato.riversdk.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import publisher.server.ServerRule;

/** Facebook share, friends and invites as the SDK joins them, with the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareManagerTest {

    /** What the game's callback got. */
    public static class Answer implements SDKCallback {
        /**
         * The test thread polls done through ServerRule.await; code and data are read after done
         * is true.
         */
        public int code;
        public Map<String, String> data;
        public boolean done;

        @Override
        public void onResult(int statusCode, Map<String, String> params) {
            code = statusCode;
            data = params;
            done = true;
        }
    }

    private Activity activity;
    private final Answer answer = new Answer();

    @Before
    public void setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Releasing state held from an earlier test keeps a login or share from that test out of
        // this one.
        SocialShareManager.getInstance().release(activity.getApplicationContext());
        nextTap();
    }

    /**
     * Static, so the count keeps growing across tests: the advances are 1, 2, 3... minutes.
     */
    private static int taps;

    /** A user's taps are far more than the fast-click interval apart (the clock restarts per test). */
    public static void nextTap() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++taps));
    }

    @Test
    public void facebookLinkShareComesBackWithSuccessAndPostId() {
        SocialShareManager.getInstance().share(activity, SocialType.FACEBOOK_TYPE, "Play",
                "https://share.platform.example/game", null, answer);
        ServerRule.await(() -> answer.done);

        assertEquals(1, answer.code);
        assertEquals("success", answer.data.get("msg"));
        // The post id begins with the fbid 100001, the same one the login test reads back.
        assertTrue(answer.data.get("postId").startsWith("100001_"));
    }

    @Test
    public void friendsWhoPlayComeWithThePlayersOwnProfile() {
        SocialShareManager.getInstance().loginFacebook(activity, answer);
        ServerRule.await(() -> answer.done);

        assertEquals(1, answer.code);
        assertEquals("100001", answer.data.get("fbid"));
        assertEquals("Test User", answer.data.get("fb_name"));
        assertTrue(answer.data.get("picture").contains("100001"));
        assertFalse(answer.data.get("accessToken").isEmpty());
        String friends = answer.data.get("friendsInfo");
        // friendsInfo is a JSON string; the check looks for one friend's fbid and name inside it.
        assertTrue(friends, friends.contains("\"fbid\":\"100002\"") && friends.contains("\"name\":\"Bo Kim\""));
        // friends who do not play are not among them
        assertFalse(friends.contains("100004"));
    }

    @Test
    public void aLoginAnsweredAfterItsActivityIsGoneStillReports() {
        // The login starts in its own method so this frame keeps no strong reference to the
        // activity. The loop calls gc up to 50 times, until the weak reference clears.
        WeakReference<Activity> gone = loginFromAnActivityThatCloses();
        for (int i = 0; gone.get() != null && i < 50; i++) {
            System.gc();
        }
        assertNull(gone.get());
        // The answer still arrives after the activity has been collected, so the login result does
        // not depend on that activity staying alive.
        ServerRule.await(() -> answer.done);

        assertEquals(1, answer.code);
    }

    private WeakReference<Activity> loginFromAnActivityThatCloses() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SocialShareManager.getInstance().loginFacebook(screen.get(), answer);
        return new WeakReference<>(screen.destroy().get());
    }

    @Test
    public void inviteReportsTheInvitedIds() {
        SocialShareManager.getInstance().inviteFacebookFriends(activity, "Come", "Join me", answer);
        ServerRule.await(() -> answer.done);

        assertEquals(1, answer.code);
        // friendsId is a JSON array of the invited ids, as one string.
        assertEquals("[\"100004\"]", answer.data.get("friendsId"));
    }

    @Test
    public void anIntentWithNoLinkAndNoneStoredGivesNoDeepLink() {
        // MIN_VALUE marks "not called"; onFailure is expected to overwrite it with 0.
        final int[] failed = {Integer.MIN_VALUE};
        SocialShareManager.getInstance().getDeeplink(activity, new Intent(), new RequestResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                failed[0] = statusCode;
            }
        });

        // Checked right after the call without waiting, so the failure is reported before
        // getDeeplink returns.
        assertEquals(0, failed[0]);
    }

    @Test
    public void aTapWithinTheFastClickIntervalIsDropped() {
        SocialShareManager.getInstance().share(activity, SocialType.FACEBOOK_TYPE, "", "https://a.example/1", null, answer);
        Answer second = new Answer();
        // Robolectric's SystemClock.sleep moves the clock 100 ms ahead, so the second tap falls
        // inside the fast-click interval.
        SystemClock.sleep(100);
        SocialShareManager.getInstance().share(activity, SocialType.FACEBOOK_TYPE, "", "https://a.example/2", null, second);
        ServerRule.await(() -> answer.done);

        // The first share completes while the second is dropped, and its callback never runs.
        assertFalse(second.done);
    }
}
