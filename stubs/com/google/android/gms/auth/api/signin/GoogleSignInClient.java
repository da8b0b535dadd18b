// Stand-in for Google sign-in (not the real library): the device is signed in to one test user,
// so a silent sign-in answers that user at once, with tokens made for the options' server client
// id. Signing out answers success; the test user stays on the device.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String TEST_USER_ID = "109876543210987654321";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(new GoogleSignInAccount(TEST_USER_ID,
                "test-id-token." + TEST_USER_ID + "." + options.serverClientId,
                "test-auth-code." + TEST_USER_ID), null);
    }

    /** The interactive sign-in screen; the stand-in has none, so nothing answers this intent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
