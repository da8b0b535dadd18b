package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Google sign-in for the SDK: the client asks for an id token and a server auth code for the
 * game's server client id, and a signed-in account becomes the result data that
 * GooglePlayAuthHandler reads (authCode, idToken, userId).
 */
public class GooglePlayLoginHelper {

    public GoogleSignInClient getClient(Activity activity, String serverClientId) {
        // Both the id token and the server auth code are issued for the same serverClientId.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId)
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    public Intent toResultData(GoogleSignInAccount account) {
        Intent data = new Intent();
        // These keys are what GooglePlayAuthHandler reads. Any value the account lacks is stored
        // as null.
        data.putExtra("authCode", account.getServerAuthCode());
        data.putExtra("idToken", account.getIdToken());
        data.putExtra("userId", account.getId());
        return data;
    }
}
