/*
 * Drives UpdateDialogHelper.showUpdateDialog against the startup_login_cv answer of the publisher
 * server and checks the dialog it shows. start() initialises SdkInfo and UserInformation, builds
 * an activity, calls the helper and waits for an alert dialog; each test then presses one button.
 * FloatPushRoutes.minVersion decides whether the update is forced. At its default, the negative
 * button closes the dialog. Set to 8, the positive button opens the store page while the dialog
 * stays up and cannot be cancelled.
 */
package com.lanrato.riversdk.core.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import publisher.server.FloatPushRoutes;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogHelperTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        // The helper gets the title, message and button label from the caller; the first test
        // asserts that the title comes back unchanged.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as at SDK init
        UpdateDialogHelper.showUpdateDialog(activity, "https://mabpassportsdk.publisher.example/startup_login_cv",
                "New version", "Please update", "Update");
        // The dialog appears only after the server answers, so start() waits for it before
        // returning the activity.
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void theUpdateDialogShowsWhenTheStartupAnswerAsksForIt() {
        // the app is version 7, the stand-in offers 8
        start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aForcedUpdateKeepsTheDialogAndOpensTheStore() {
        // A minimum version of 8 is above the app's version 7, which makes the update forced.
        FloatPushRoutes.minVersion = 8;
        Activity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button starts an intent whose data is the store page for the package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.platform.example/app?id=com.gm99.dssf", store.getDataString());
        // A forced update leaves the dialog up after the click and makes it not cancelable.
        assertTrue(dialog.isShowing());
        assertTrue(!shadowOf(dialog).isCancelable());
    }
}
