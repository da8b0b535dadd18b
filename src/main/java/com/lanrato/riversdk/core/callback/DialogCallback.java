package com.lanrato.riversdk.core.callback;

/**
 * Confirm and cancel of a dialog.
 */
public abstract class DialogCallback {

    public abstract void onConfirm();

    public abstract void onCancel();
}
