/*
 * Calls the game's three Facebook methods and waits for each outcome. The link share is read from
 * its OnSDKShareImage answer. Friend info and invite results are read from lines MainActivity logs
 * under its TAG.
 */
package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;

import com.facebook.GraphRequest;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import publisher.server.ServerRule;

/** The game's Facebook calls: share a link, friends who play, invite. */
public class SocialTest extends GameCase {

    private static void awaitLog(Predicate<String> match) {
        // Searches every line logged under MainActivity's TAG on each poll, so lines before or
        // after the match do not matter.
        ServerRule.await(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(log -> match.test(log.msg)));
    }

    @Test
    public void sharingALinkAnswersOnSDKShareImage() throws Exception {
        init();
        login();
        call("SDKShareToSocialAPP", "{\"url\":\"https://events.platform.example/news\"}");
        assertEquals(1, answer("OnSDKShareImage").getInt("code"));
    }

    @Test
    public void friendInfoHasTheFriendsWhoPlayAndThePlayersOwnFacebookId() {
        init();
        call("SDKFBInGameFriendInfo");
        // The result line must carry the player's own id, GraphRequest.TEST_USER_ID, and a friend
        // list that is not null.
        awaitLog(msg -> msg.startsWith("sqSDKGetFBFriendInfo onResult") && msg.contains("myFbId=" + GraphRequest.TEST_USER_ID)
                && !msg.contains("friendsInfo=null"));
    }

    @Test
    public void inviteIsAnsweredWithTheDialogsResult() {
        init();
        call("SDKInviteFBFriends");
        awaitLog(msg -> msg.startsWith("sqSDKInviteFBFriends onResult statusCode=1"));
    }
}
