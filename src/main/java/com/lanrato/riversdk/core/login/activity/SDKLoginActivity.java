/*
 * Creates the login view by reflection from the class path extra, passing the activity and a copy
 * of all extras, and shows it as the content. It then hands the view each lifecycle step, activity
 * result and back press, always after the activity's own super call. Without a view, the activity
 * finishes at once.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.view.IView;

/**
 * Hosts the platform's login screen: the IView named by the IVIEW_CLASS_PATH extra, made with
 * (Activity, Bundle of all extras), fills the activity and hears its lifecycle, results and back.
 */
public class SDKLoginActivity extends Activity {
    public static final String TAG = "SDKLoginActivity";
    /**
     * Stays null when no view could be made, so each forwarding method checks it.
     */
    private IView iView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set; it removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String classPath = getIntent().getStringExtra("IVIEW_CLASS_PATH");
        LogHelper.d(TAG, "onCreate view=" + classPath);
        if (StringUtils.isNotEmpty(classPath)) {
            Bundle bundle = new Bundle();
            // The extras exist here, since the class path came from them.
            bundle.putAll(getIntent().getExtras());
            iView = (IView) ReflectUtils.newInstance(classPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this, bundle});
        }
        // Covers both an empty class path and a construction that yields null.
        if (iView == null) {
            LogHelper.w(TAG, "no login view to show: " + classPath);
            finish();
            // Returning here keeps setContentView from getting null.
            return;
        }
        setContentView(iView);
        iView.onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When a view exists, the activity's own back handling is skipped, so the view decides
        // what back does.
        if (iView != null) {
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iView != null) {
            iView.onDestroy(this);
        }
    }
}
