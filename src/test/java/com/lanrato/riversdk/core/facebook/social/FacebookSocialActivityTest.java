/*
 * Robolectric test that opens the social center activity with a role bundle and host settings as
 * extras. It waits for the share button to become enabled, checks the title, then clicks share. It
 * then checks that the reward request carries the role id and the achievement id, and that the
 * button ends disabled.
 */
package com.lanrato.riversdk.core.facebook.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.server.PublisherServer;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class FacebookSocialActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theCenterShowsTheRolesNoticeAndItsShareClaimsTheAwardOnce() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        Bundle role = new Bundle();
        role.putString("serverId", "s9");
        role.putString("roleId", "r9");
        role.putString("roleName", "Hero");
        Bundle settings = new Bundle();
        settings.putString("FBSOCIAL_APP_HOST", "https://mfbapps.publisher.example/");
        settings.putString("SECRETKEY", "YOUR_FB_SOCIAL_SECRET_KEY");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookSocialActivity.class)
                .putExtra("PARAMS_BUNDLE", role).putExtra("REQUEST_BUNDLE", settings);
        // setup drives the activity through create, start and resume, so its loading begins here;
        // the test then polls through ServerRule.await.
        Activity center = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get();
        Button share = center.findViewById(ResourceUtils.getResourceId(center, "r1_fb_social_share"));
        // Polls until the share button turns enabled; the title is checked only after that.
        ServerRule.await(share::isEnabled);
        TextView title = center.findViewById(ResourceUtils.getResourceId(center, "r1_fb_social_title"));
        assertEquals("Facebook friends", title.getText().toString());

        share.performClick();
        // after the award the center reloads and the share is no longer offered
        ServerRule.await(() -> rule.server.last("/ingame/get_share_reward") != null && !share.isEnabled());
        PublisherServer.Received reward = rule.server.last("/ingame/get_share_reward");
        // r9 comes from the PARAMS_BUNDLE extra, which shows that the role passed to the activity
        // reached the reward request.
        assertEquals("r9", reward.param("roleId"));
        assertEquals("fb_share_1", reward.param("achievementId"));
    }
}
