/*
 * A Robolectric test of GameReviewManager with the local ServerRule server. The review config is
 * loaded from the server, and then checkShowReviewDialog is called with the game's events. A
 * positive click passes the review URL to the listener, and an event that has already shown its
 * dialog shows nothing again.
 */
package com.lanrato.riversdk.core.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class GameReviewManagerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theReviewDialogShowsOnceOnItsConfiguredEvent() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        UserInformation.getInstance().setLoginAccount("player");
        ApiEndpoints.baseUrl = "https://eventsapi.publisher.example/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameReviewManager manager = GameReviewManager.getInstance();
        String[] opened = new String[1];
        // The listener only stores the URL it is given, so the click's effect can be checked.
        manager.setReviewDialogListener((a, url) -> opened[0] = url);

        // as after the role report the config is loaded; then the game's events are checked.
        // first_purchase is configured for any value, so it shows once the config is in.
        manager.getSDKReviewConfig(activity);
        // The config loads asynchronously, so the check is repeated until first_purchase brings up
        // a dialog; reset then clears the record of that dialog.
        ServerRule.await(() -> {
            manager.checkShowReviewDialog(activity, "first_purchase", "1");
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ShadowAlertDialog.reset();

        // With the config the server gives, level_up shows at 10 and not at 9.
        manager.checkShowReviewDialog(activity, "level_up", "9");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        manager.checkShowReviewDialog(activity, "level_up", "10");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work the click posted reach the listener before the URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://events.platform.example/review", opened[0]);

        ShadowAlertDialog.reset();
        // The same event and value again shows nothing, since this dialog is shown once.
        manager.checkShowReviewDialog(activity, "level_up", "10");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
