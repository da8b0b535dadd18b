package com.lanrato.riversdk.core.login.ui;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.mvp.BasePresenter;

/**
 * Presenter for account actions; every call takes the Activity that starts it, and the two
 * credential logins report through a callback instead of the presenter's view.
 */
public interface LoginPresenter extends BasePresenter {
    void login(Activity activity);

    void switchAccount(Activity activity);

    void logout(Activity activity);

    void unbindAccount(Activity activity);

    void loginWithUserType(Activity activity, UserType userType, String email, String password, RequestResultCallback loginCallback);

    void loginWithAccount(Activity activity, String accountName, String password, RequestResultCallback loginResultCallback);
}
