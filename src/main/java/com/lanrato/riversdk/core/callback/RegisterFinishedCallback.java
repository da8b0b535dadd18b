package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

/**
 * Told by the register dialog: requestCode 0 when the remember-account choice changed (data holds
 * "isRecord"), 1 after a successful registration.
 */
public interface RegisterFinishedCallback {

    /**
     * Check requestCode before reading data; only 0 carries "isRecord".
     */
    void onFinished(int requestCode, Bundle data);
}
