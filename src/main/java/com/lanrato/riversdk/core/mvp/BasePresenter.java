package com.lanrato.riversdk.core.mvp;

import android.app.Activity;
import android.content.Intent;

/**
 * A presenter follows the lifecycle of the activity that shows its view.
 */
public interface BasePresenter {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    /**
     * On return from stopped, onRestart comes before onStart.
     */
    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
