/*
 * Hosts a view class named by the launching Intent and forwards the activity's lifecycle events to
 * it. init reads the IVIEW_CLASS_PATH extra, copies all Intent extras into a new Bundle, and
 * builds the view by reflection through a constructor taking an Activity and a Bundle. onCreate
 * sets that view as the content and styles the window, or finishes when no view was created. Later
 * lifecycle callbacks and activity results reach the view only when it exists.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowStyler;
import com.lanrato.riversdk.core.view.IView;

/**
 * 处理Google Play v3+的交易流程
 */

public class GooglePlayV3Activity extends BaseActivity {
    public static final String TAG = "GooglePlayV3Activity";
    /**
     * Null until init creates the view; every forwarding method checks it, because onCreate may
     * finish the activity without one.
     */
    private IView iView = null;

    private void init(){
        LogHelper.d(TAG, "init");

        String classPath = getIntent().getStringExtra("IVIEW_CLASS_PATH");
        if (StringUtils.isNotEmpty(classPath)) {
            Bundle bundle = new Bundle();
            bundle.putAll(getIntent().getExtras());
            // The class must have a constructor taking exactly (Activity, Bundle). The view gets
            // its own Bundle filled with the Intent's extras.
            iView = (IView) ReflectUtils.newInstance(classPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this,bundle});
        } else {
            LogHelper.w(TAG, "the class path is empty!");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode +" resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * super is not called, so the default back handling does not run; whether the activity closes
     * on back is left to the view.
     */
    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        if (iView != null) {
            iView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView and here also ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        init();
        // 没有可显示的视图时直接结束
        if (iView == null) {
            finish();
            return;
        }
        // The IView is passed straight to setContentView. WindowStyler is applied after the
        // content is set, and only then does the view get its own onCreate.
        setContentView(iView);
        WindowStyler.apply(getWindow());
        iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        // As in the other lifecycle methods, super runs first and the view is notified afterwards,
        // including on destroy.
        super.onDestroy();
        if (iView != null) {
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }
}
