// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
