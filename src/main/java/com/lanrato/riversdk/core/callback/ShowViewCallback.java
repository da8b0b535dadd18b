package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Told when an SDK page is shown and when it is closed.
 */
public abstract class ShowViewCallback implements BaseCallback {

    /**
     * Implementers get only these two; onResult stays empty unless overridden.
     */
    public abstract void onViewShow();

    public abstract void onViewDismiss();

    /**
     * A page carries no result of its own; only show and dismiss are reported.
     */
    @Override
    public void onResult(int statusCode, Map<String, String> params) {
    }
}
