package com.lanrato.riversdk.core.login.ui;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.mvp.BasePresenter;

/**
 * Presenter for account actions; every call takes the Activity that starts it, and login and
 * register report through a callback instead of the presenter's view.
 */
public interface LoginPresenter extends BasePresenter {
    void openPrivacyPolicy(Activity activity);

    void openTermsOfUse(Activity activity);

    void openFindPassword(Activity activity);

    void close(Activity activity);

    void loginWithUserType(Activity activity, UserType userType, String email, String password, RequestResultCallback loginCallback);

    void register(Activity activity, String accountName, String password, RequestResultCallback loginResultCallback);
}
