/*
 * Runs the Facebook and Kakao share-with-award flows under Robolectric against the publisher
 * server held by the ServerRule. The tests check which endpoints each share calls and what reaches
 * its result callback. setUp initialises the application proxy, builds an activity and initialises
 * the FacebookShareManager singleton with a share host and key, so each test starts from the same
 * settings. The cases are a full award share, an image path with no file behind it, an image share
 * followed by a text-only share on the same singleton, and a Kakao share with no callback whose
 * time request fails.
 */
package com.lanrato.riversdk.core.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.kakao.KakaoShareHelper;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareBase;
import com.lanrato.riversdk.core.share.SocialShareManagerTest;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.gm99.share.FacebookShareAction;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import publisher.server.PublisherServer;
import publisher.server.ServerRule;

/** The share with award: server time, share content, the Facebook dialog, then the reward. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareManagerTest {
    /**
     * Starts the publisher server for each test; its server field records the requests that the
     * assertions read back through last and received.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private Activity activity;

    /** What the share's callback got. */
    static class Finished implements SocialShareBase.ShareResultCallback {
        /**
         * Integer.MIN_VALUE means onFinished has not run yet; the image test waits for code to
         * move off it before asserting.
         */
        int code = Integer.MIN_VALUE;
        String msg;

        @Override
        public void onFinished(int resultCode, String errorMsg) {
            code = resultCode;
            msg = errorMsg;
        }
    }

    @Before
    public void setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle settings = new Bundle();
        settings.putString("FBSOCIAL_APP_HOST", "https://share.platform.example/");
        settings.putString("SECRETKEY", "YOUR_SHARE_SECRET_KEY");
        // The singleton is initialised again before every test, so the host and key below hold in
        // each test, whatever an earlier test did.
        FacebookShareManager.getInstance().init(settings);
    }

    @Test
    public void aShareWithAwardReportsTheAwardToTheServer() {
        SocialShareManagerTest.nextTap();
        SocialShareManagerTest.Answer answer = new SocialShareManagerTest.Answer();
        // An empty image path makes this a share without a picture; the award info supplies the
        // server s1, the role r1 and the achievement fb_share_1 that the reward request must
        // carry.
        new FacebookShareAction(activity, SocialType.FACEBOOK_TYPE, answer)
                .shareImageWithAward(new ShareAwardInfo("s1", "r1", "Hero", "fb_share_1"), "");
        // The share crosses the network and the UI, so the test blocks until the answer is marked
        // done.
        ServerRule.await(() -> answer.done);

        // The server's msg is the assertion message, so a share that does not end with code 1
        // reports why.
        assertEquals(answer.data.get("msg"), 1, answer.code);
        PublisherServer.Received reward = rule.server.last("/ingame/get_share_reward");
        // The reward request goes to the host set as FBSOCIAL_APP_HOST in setUp.
        assertEquals("share.platform.example", reward.host);
        assertEquals("fb_share_1", reward.param("achievementId"));
        assertEquals("r1", reward.param("roleId"));
        // Only the prefix of postId is checked.
        assertTrue(reward.param("postId").startsWith("100001_"));
    }

    @Test
    public void anImagePathThatIsNoFileEndsInTheFailureCallback() {
        Finished finished = new Finished();
        FacebookShareManager.getInstance().share(activity, new ShareAwardInfo("s1", "r2", "Hero", "fb_share_1"),
                new File(activity.getCacheDir(), "none.png").getPath(), finished);

        // The callback has run by the time share returns, with no await, and no /common/time
        // request was received. So the file check fails before any network step.
        assertEquals(0, finished.code);
        assertEquals(ResourceUtils.getString(activity, "r1_sdk_file_not_exists"), finished.msg);
        assertNull(rule.server.last("/common/time"));
    }

    @Test
    public void aShareWithoutImageAfterOneWithAnImageUploadsNothing() throws Exception {
        // Three bytes are enough, because the test only checks how the content request is encoded,
        // not what the image holds.
        File picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Finished first = new Finished();
        FacebookShareManager.getInstance().share(activity, new ShareAwardInfo("s1", "r3", "Hero", "a1"), picture.getPath(), first);
        ServerRule.await(() -> first.code != Integer.MIN_VALUE);
        assertEquals(first.msg, 1, first.code);
        // A share with an image sends its content request as a multipart upload.
        assertTrue(rule.server.last("/ingame/get_share_content").contentType.startsWith("multipart/"));

        Finished second = new Finished();
        // This uses the same singleton and an empty path, so nothing from the first share's image
        // may carry over.
        FacebookShareManager.getInstance().share(activity, new ShareAwardInfo("s1", "r3", "Hero", "a2"), "", second);
        ServerRule.await(() -> second.code != Integer.MIN_VALUE);

        assertEquals(second.msg, 1, second.code);
        // The second content request is plain form data, so the first share's file is not uploaded
        // again.
        assertTrue(rule.server.last("/ingame/get_share_content").contentType.startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void aKakaoShareWithNoCallbackEndsQuietlyOnAFailure() {
        Bundle settings = new Bundle();
        // The /none/ path prefix makes the time request go to a path the server does not answer,
        // which drives the failure path.
        settings.putString("SOCIAL_APP_HOST", "https://share.platform.example/none/");
        settings.putString("SECRETKEY", "YOUR_SHARE_SECRET_KEY");
        KakaoShareHelper.getInstance().init(settings);
        ShareAwardInfo award = new ShareAwardInfo("s1", "r4", "Hero", "k1");
        // A missing file with a null callback must end without throwing.
        KakaoShareHelper.getInstance().share(activity, award, new File(activity.getCacheDir(), "none.png").getPath(), null);

        // the time request fails (no such path)
        KakaoShareHelper.getInstance().share(activity, award, "", null);
        // This passes once the failed time request has been received and the latest dialog is no
        // longer showing. So a failure with no callback still closes the dialog.
        ServerRule.await(() -> rule.server.last("/none/common/time") != null && !ShadowDialog.getLatestDialog().isShowing());
    }
}
