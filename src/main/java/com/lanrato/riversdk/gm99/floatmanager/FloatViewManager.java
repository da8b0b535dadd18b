/*
 * Keeps one process-wide manager that decides whether the floating menu button is shown, and owns
 * the single FloatView instance. Menu data comes either from the presenter's server request or
 * from the copy that init reads from LoginDao. canShowFloatView allows display only when two flags
 * pass and the list is enabled and non-empty. show and onResume run init the first time for a
 * logged-in user, then post view creation and display to the UI thread, and hide posts the
 * reverse. destroy releases the view and clears the data and the initialised flag, so the next
 * show reads settings again.
 */
package com.lanrato.riversdk.gm99.floatmanager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.floatmanager.BaseFloatViewManager;
import com.lanrato.riversdk.core.floatmanager.download.FloatViewDownloader;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.gm99.floatmanager.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 浮标管理类
 */
public class FloatViewManager extends BaseFloatViewManager {
    public static final String TAG = "FloatViewManager";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built manager.
     */
    private static volatile FloatViewManager instance;
    private FloatView floatView;
    private FunctionInfo functionInfo;
    /**
     * Starts as true, but init overwrites it with the SDK config flag "RiverSDK.ShowFloatView",
     * which also defaults to true.
     */
    private AtomicBoolean showFloatView = new AtomicBoolean(true);
    /**
     * Read by canShowFloatView and changed only through setCloseUntilNextOpen; destroy does not
     * reset it, so it outlives a destroy/show cycle.
     */
    private AtomicBoolean closeUntilNextOpen = new AtomicBoolean(false);
    

    private FloatViewPresenter presenter = new FloatViewPresenter();


    /**
     * Set before init runs in show and onResume, and cleared by destroy, so that init runs again
     * after a destroy.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public boolean isInitialized() {
        if (initialized == null) {
            return false;
        }
        return initialized.get();
    }

    private FloatViewManager() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating a manager.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every check must pass. For example, showFloatView true, closeUntilNextOpen false, sdk_state
     * "1" and three menu entries gives true. An sdk_state of "0" or an empty list gives false
     * whatever the flags are.
     */
    private boolean canShowFloatView() {
        boolean flag = true;
        if (!isShowFloatView()){
                flag = false;
        }if (isCloseUntilNextOpen()){
                flag = false;
        }
        if (functionInfo == null
                || "0".equals(functionInfo.getSdk_state())
                || functionInfo.getFunction_lists() == null
                || functionInfo.getFunction_lists().size() == 0) {
             flag = false;
        }
        return flag;
    }

    public void loadFunctionList(final Activity activity) {
        if (presenter != null) {
            // The request gets the application context, while the activity is kept only for the
            // later show call.
            presenter.getFunctionList(activity.getApplicationContext(), new RequestResultCallback<FunctionInfo>() {
                @Override
                public void onError(int code, String msg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + msg);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + statusCode + " msg = " + errorMsg);

                }

                @Override
                public void onSuccess(int statusCode, FunctionInfo functionInfo) {
                    // The first successful load with no data yet shows the button at once. Later
                    // loads only replace the data, because createFloatView never rebuilds an
                    // existing FloatView, and that view keeps the FunctionInfo it was built with.
                    if (FloatViewManager.this.functionInfo == null) {
                        FloatViewManager.this.functionInfo = functionInfo;
                        FloatViewManager.this.show(activity);
                    }

                    FloatViewManager.this.functionInfo = functionInfo;
                }
            });
        }
    }

    /***
     * 下载浮标功能资源
     * @param activity
     * @param showAfterDownload 是否下载后展示
     */
    public void downloadFloatView(final Activity activity, final boolean showAfterDownload) {
        // Does nothing until function info exists. The listener shows the button after any
        // finished download; the success flag is only logged.
        if (functionInfo != null) {
            FloatViewDownloader.getInstance().download(activity.getApplicationContext(), functionInfo,
                    new FloatViewDownloader.DownloadListener() {
                @Override
                public void onFinished() {
                    LogHelper.e(TAG, "download onFinished!");
                    LogHelper.e(TAG, "download mSuccessFlag=" + FloatViewDownloader.getInstance().getSuccessFlag());
                    if (showAfterDownload) {
                        show(activity);
                    }
                }
            });
        }
    }


    /***
     * 隐藏浮标
     * @param activity
     */
    public void hideFloatView(Activity activity) {
        hide(activity);
    }

    @Override
    public void show(final Activity activity) {
        LogHelper.i(TAG, "show");
        // A logged-out user gets no init and no display.
        if (UserInformation.getInstance().isLoggedIn()) {
            if (!isInitialized()) {
                initialized.set(true);
                // init replaces functionInfo with what LoginDao returns. When this follows
                // loadFunctionList, getFunctionList has already written the fresh list there.
                init(activity.getApplicationContext());
            }
            showFloatViewIfAllowed(activity, true);
        }
    }

    /**
     * 浮标是否允许显示。
     * @return
     */
    public boolean isShowFloatView() {
        if (showFloatView == null) {
            return false;
        }
        return showFloatView.get();
    }
    public boolean isCloseUntilNextOpen() {
        if (closeUntilNextOpen == null) {
            return false;
        }
        return closeUntilNextOpen.get();
    }

    /***
     * 设置浮标是否显示
     * @param isShowFloatView
     */
    public void setShowFloatView(boolean isShowFloatView) {
        if (showFloatView != null) {
            showFloatView.set(isShowFloatView);
        }
    }   
    public void setCloseUntilNextOpen(boolean closeUntilNextOpen) {
        if (this.closeUntilNextOpen != null) {
            this.closeUntilNextOpen.set(closeUntilNextOpen);
        }
    }

    @Override
    public void init(Context context) {
        LogHelper.i(TAG, "init");
        // This also undoes any earlier setShowFloatView call made before initialisation.
        boolean isNeedShowFloatView = SdkInfo.getInstance().getDataBundle().getBoolData("RiverSDK.ShowFloatView",
                true);
        showFloatView.set(isNeedShowFloatView);
        functionInfo = LoginDao.getInstance().getFloatViewFunInfo(context.getApplicationContext());
        initialized.set(true);
    }

    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
        if (UserInformation.getInstance().isLoggedIn()) {
            if (!isInitialized()) {
                initialized.set(true);
                init(activity.getApplicationContext());
            }
            showFloatViewIfAllowed(activity, false);
        }
    }

    private void createFloatView(Activity activity) {
        // Builds the view only once, and only for a valid activity with data present, so the
        // tracking event fires once for each created view. That view stays bound to the activity
        // it was first created with.
        if (ActivityUtils.isActivityValid(activity)) {
            if (floatView == null && functionInfo != null) {
                floatView = new FloatView(activity, functionInfo);

                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview", "");
            }
        }
    }

    private void showFloatViewIfAllowed(final Activity activity, boolean isLoginSuccess) {
        // The permission check runs on the calling thread. Creating and showing the view is posted
        // to the UI thread, because Android views must be touched there.
        boolean isShow = canShowFloatView();
        LogHelper.w(TAG, "showFloatView showing = " + isShow);
        if (isShow) {
            if (ActivityUtils.isActivityValid(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createFloatView(activity);
                        // createFloatView leaves the field null when the activity is invalid or no
                        // data is loaded.
                        if (floatView == null) {
                            return;
                        }
                        floatView.show();
                        floatView.setShowing(true);
                    }
                });
            }
        }
    }

    @Override
    public void hide(Activity activity) {
        LogHelper.i(TAG, "hide");
        // Without a view this does nothing. The second null check inside the runnable covers a
        // destroy that runs before the posted task.
        if (floatView != null && ActivityUtils.isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (floatView == null) {
                        return;
                    }
                    floatView.hide();
                    floatView.setShowing(false);
                }
            });

          
        }
    }

    /***
     * 销毁浮标
     */
    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // This runs straight away on the calling thread, not posted. The view is hidden and
        // released before the reference is dropped.
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destory();
        }

        roleData = null;
        floatView = null;
        functionInfo = null;
        // Only the data and the initialised flag are reset here. showFloatView and
        // closeUntilNextOpen keep their values.
        initialized.set(false);
    }
}
