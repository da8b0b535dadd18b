// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
// The stand-in's login and dialogs answer on the main looper by themselves, so no activity
// result is ever pending here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
