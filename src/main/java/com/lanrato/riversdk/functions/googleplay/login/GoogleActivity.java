/*
 * Reads its launch extras, sets the orientation and builds a sign-in client for the given server
 * client id. It then signs out, or reuses the account already signed in, or opens Google's sign-in
 * screen, whose answer returns in onActivityResult. Every path ends in finishWith, which sets the
 * result and closes the activity.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Runs one Google sign-in (REQUEST_CODE 60000) or sign-out (60001) for GooglePlayAuthHandler and
 * finishes with its result code: 30003 success, 30002 service error (extra "msg"), 30004 failure.
 * A sign-in tries the signed-in account first and opens Google's sign-in screen only without one.
 */
public class GoogleActivity extends Activity {
    private static final String TAG = "GoogleActivity";
    private static final int RC_SIGN_IN = 9001;

    public static final int RESULT_SERVICE_ERROR = 30002;
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_FAILURE = 30004;

    private final GooglePlayLoginHelper helper = new GooglePlayLoginHelper();
    private GoogleSignInClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra the orientation is 1, the platform's portrait constant.
        setRequestedOrientation(intent.getIntExtra("SCREEN_ORIENTATION", 1));
        client = helper.getClient(this, intent.getStringExtra("SERVER_CLIENT_ID"));
        // A missing REQUEST_CODE counts as 60000, so only an explicit 60001 signs out; any other
        // value signs in.
        if (intent.getIntExtra("REQUEST_CODE", 60000) == 60001) {
            Task<Void> task = client.signOut();
            // Only a task that has already succeeded counts. Any other task is reported as a
            // service error with its exception.
            if (task.isSuccessful()) {
                Intent data = new Intent();
                // A sign-out returns only "code" = "1", not account data.
                data.putExtra("code", "1");
                finishWith(RESULT_SUCCESS, data);
            } else {
                serviceError(task.getException());
            }
            return;
        }
        // Silent sign-in reuses an account already signed in without showing any screen.
        Task<GoogleSignInAccount> task = client.silentSignIn();
        if (task.isSuccessful()) {
            finishWith(RESULT_SUCCESS, helper.toResultData(task.getResult()));
            return;
        }
        try {
            startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            serviceError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and the activity stays open.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // Cancelling or leaving the sign-in screen gives RESULT_FAILURE with no data or message.
        if (resultCode != RESULT_OK) {
            finishWith(RESULT_FAILURE, null);
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            finishWith(RESULT_SUCCESS, helper.toResultData(task.getResult()));
        } else {
            serviceError(task.getException());
        }
    }

    private void serviceError(Exception e) {
        LogHelper.w(TAG, "google service error: " + e);
        Intent data = new Intent();
        // A null exception gives an empty message, so the "msg" extra is always present.
        data.putExtra("msg", e == null ? "" : e.getMessage());
        finishWith(RESULT_SERVICE_ERROR, data);
    }

    private void finishWith(int resultCode, Intent data) {
        // The result is set before finish so the caller receives it when the activity closes.
        setResult(resultCode, data);
        finish();
    }
}
