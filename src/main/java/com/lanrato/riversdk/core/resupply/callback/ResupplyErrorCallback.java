/*
 * Adds an abstract onError(Exception) hook to the dialog callback type.
 */
package com.lanrato.riversdk.core.resupply.callback;

import com.lanrato.riversdk.core.callback.DialogCallback;

public abstract class ResupplyErrorCallback extends DialogCallback {

    public abstract void onError(Exception e);
}
