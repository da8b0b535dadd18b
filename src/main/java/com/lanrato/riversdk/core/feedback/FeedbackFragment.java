/*
 * Shows a dialog with a plain-text report of this install and session and, on send, opens the
 * system chooser with that report followed by the last part of the SDK log. doFeedBack puts the
 * source in the fragment arguments so it survives a recreate, onCreateDialog builds the report
 * once, and the log tail is read only when the send button is pressed.
 */
package com.lanrato.riversdk.core.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * A problem report for customer service: shows the facts of this install and session, and sends
 * them with the end of the SDK's log file through any app that takes text.
 */
public class FeedbackFragment extends DialogFragment {
    public static final String TAG = "FeedbackFragment";
    private static final String ARG_SOURCE = "source";
    /**
     * 16 KiB cap on the log text, so the shared text stays bounded however large the log grows.
     */
    private static final int LOG_TAIL_BYTES = 16 * 1024;

    /**
     * @param source where the report was asked for ("1": the login screen)
     */
    public static void doFeedBack(Activity activity, String source) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source);
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Built once per dialog; the shown text and the sent text use the same string, so both
        // carry the same values.
        final String report = report(getArguments().getString(ARG_SOURCE));
        return new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "a1_sdk_feedback_title"))
                .setMessage(report)
                .setNegativeButton(ResourceUtils.getString(activity, "a1_sdk_cancel"), null)
                .setPositiveButton(ResourceUtils.getString(activity, "a1_sdk_feedback_send"), (dialog, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_SUBJECT, ResourceUtils.getString(activity, "a1_sdk_feedback_title"));
                    // The log is read at click time, so it includes lines written after the dialog
                    // opened.
                    send.putExtra(Intent.EXTRA_TEXT, report + "\n\n" + logTail());
                    activity.startActivity(Intent.createChooser(send, null));
                })
                .create();
    }

    private static String report(String source) {
        SdkInfo sdk = SdkInfo.getInstance();
        UserInformation user = UserInformation.getInstance();
        return "source: " + source
                + "\ngame: " + sdk.getDataMap().getStringData("GAMECODE")
                + "\naccount: " + user.getLoginAccount() + " (" + user.getUserId() + ")"
                + "\napp: " + sdk.getPackageName() + " " + sdk.getPackageVersion()
                + "\nsdk: " + sdk.getSdkVersionName()
                + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    private static String logTail() {
        File file = LogHelper.getLogFile();
        if (file == null || !file.isFile()) {
            return "";
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Reads from max(0, length − 16384) to the end: a 40,000-byte log gives start 23,616
            // and 16,384 bytes; a 5,000-byte log is read whole from 0.
            long start = Math.max(0, in.length() - LOG_TAIL_BYTES);
            byte[] bytes = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(bytes);
            // The cut may fall inside a multi-byte UTF-8 character; decoding replaces such bytes
            // instead of failing.
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.w(TAG, "read log failed: " + e);
            return "";
        }
    }
}
