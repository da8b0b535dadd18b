package com.lanrato.riversdk.gm99.login.ui;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.ui.LoginPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.login.LoginManagerImpl;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;

/**
 * 账号登陆(注册)
 */
public class AccountLoginHandler implements LoginPresenter {

    /**
     * Each LoginPresenter entry point is routed to a fixed action here.
     */
    @Override
    public void register(final Activity activity, String userName, String password, final RequestResultCallback resultCallback) {
        // Registration goes through the manager's register call with the same activity,
        // credentials and callback.
        LoginManagerImpl.getInstance().register(activity, userName, password, resultCallback);
    }

    @Override
    public void openFindPassword(Activity activity) {
        // Opens the find-password web page with no extra arguments.
        WebViewLauncher.startWebPage(activity, WebViewUtil.WebType.FIND_PWD, null);
    }

    @Override
    public void openTermsOfUse(Activity activity) {
        // Opens the terms-of-use page in a web view.
        String url = "https://msupport.gm99.com/About/termsofuse";
        WebViewLauncher.openWebView(activity, url);
    }

    @Override
    public void close(Activity activity) {
        // Guarded so an activity already finishing is not finished a second time; null is ignored.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void openPrivacyPolicy(Activity activity) {
        // Opens the privacy policy page in a web view.
        String url = "https://service.gm99.com/about/privacypolicy.html";
        WebViewLauncher.openWebView(activity, url);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are forwarded so the login manager can handle requests it started from this
        // activity.
        LoginManagerImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void loginWithUserType(Activity activity, UserType userType, String userName, String password, RequestResultCallback resultCallback) {
        // The false flag and the user type are passed through unchanged to the manager's login.
        LoginManagerImpl.getInstance().login(activity, false, userType, userName, password, resultCallback);
    }
}
