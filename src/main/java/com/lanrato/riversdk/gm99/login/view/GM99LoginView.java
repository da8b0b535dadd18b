/*
 * Builds and drives the account login screen shown inside an Activity. It inflates the layout and
 * registers itself as the click listener and text watcher of every control. Login, registration,
 * password recovery and closing are handed to an AccountLoginHandler, which reports back through
 * the RequestCallback methods onSuccess, onFailure and onError. LoginDao holds the persisted state
 * that the screen reads and writes: remembered username and password, the remember flag, privacy
 * agreement and the saved account list. init must run the handler and DAO setup before initView,
 * and initView before initLocalData, because later steps read fields that earlier ones assign.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.RegisterFinishedCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKLoginCallback;
import com.lanrato.riversdk.core.feedback.FeedbackFragment;
import com.lanrato.riversdk.core.login.model.AccountBanInfo;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeDialog;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.gm99.adapter.AccountListAdapter;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;
import com.lanrato.riversdk.gm99.login.LoginManagerImpl;
import com.lanrato.riversdk.gm99.login.ui.AccountLoginHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes this to addTextChangedListener and setOnClickListener, so the TextWatcher and
 * click-listener contracts come through IView. The item-click listener serves rows of the
 * saved-account popup, and the RequestCallback receives login results.
 */
public class GM99LoginView extends IView implements AdapterView.OnItemClickListener, RequestCallback<Map<String, String>> {
    public static final String TAG = "GM99LoginView";
    private LinearLayout llInputContainer;

    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnOpenRegister;
    private ImageView ivClose;
    private ImageView ivAccountList;
    private ImageView ivQuestion;
    private ImageView ivFB;
    private ImageView ivGoogle;
    private ImageView ivDirect;
    private ImageView ivLogo;
    private ImageView ivRecord;
    private TextView tvRecordInfo;

    /**
     * Built lazily on the first account-list tap and reused afterwards; isAccountListShowing
     * records its visibility after each toggle or row pick.
     */
    private PopupWindow accountListPopup;
    private boolean isAccountListShowing = false;

    private AccountLoginHandler presenter;
    private ArrayList<AccountInfo> mAccountList;
    private LoginDao loginDao;
    private GM99RegisterDialog registerDialog;
    private String accountBanInfo;
    /**
     * Counts logo taps toward the feedback shortcut and returns to zero when it fires.
     */
    private int clickLogoTime = 0;

    /**
     * Mirrors the persisted remember-credentials flag; initView overwrites this default from
     * LoginDao.
     */
    private boolean isRecord = true;

    /**
     * Set from the bundle key IS_CLOSE; when true the close icon is hidden, so the screen can be
     * left only through the back key or a login outcome.
     */
    private boolean mIsClose = false;

    public GM99LoginView(Activity activity) {
        super(activity);
        init(null);
    }

    public GM99LoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        init(bundle);
    }

    private void init(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("IS_CLOSE"))
                mIsClose = bundle.getBoolean("IS_CLOSE");
            if (bundle.containsKey("ACCOUNT_BAN_INFO"))
                accountBanInfo = bundle.getString("ACCOUNT_BAN_INFO");
        }

        presenter = new AccountLoginHandler();
        loginDao = LoginDao.getInstance();
        initView();
        initLocalData();
        showPrivacyDialog(mActivity);
        //展示有账号封禁弹窗
        try {
            // The ban info is a JSON string; if it does not parse, only the stack trace is printed
            // and the screen still opens.
            showAccountBanDialogIfNeed(mActivity, accountBanInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地数据
     */
    private void initLocalData() {
        //获取本地登录列表信息
        mAccountList = loginDao.getAccounts(mActivity.getApplicationContext());
        // The picker needs at least two saved accounts to be useful, so a null list or one with 0
        // or 1 entries hides the dropdown toggle.
        if (mAccountList == null || mAccountList.size() < 2) {
            ivAccountList.setVisibility(GONE);
        }
    }

    private void initView() {
        // Inflates with this view as the root, so the findViewById calls below search the inflated
        // layout.
        FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "a1_sdk_activity_login"), this);

        llInputContainer = findViewById(ResourceUtils.getResourceId(mActivity, "llInputContainer"));
        etAccount = findViewById(ResourceUtils.getResourceId(mActivity, "etAccount"));
        etPassword = findViewById(ResourceUtils.getResourceId(mActivity, "etPassword"));
        // A password input type switches the field to a monospace font, and the next line restores
        // the default typeface.
        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        etPassword.setTypeface(Typeface.DEFAULT);
        btnLogin = findViewById(ResourceUtils.getResourceId(mActivity, "btnLogin"));
        btnOpenRegister = findViewById(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"));
        ivClose = findViewById(ResourceUtils.getResourceId(mActivity, "ivClose"));
        ivAccountList = findViewById(ResourceUtils.getResourceId(mActivity, "ivAccountList"));
        ivQuestion = findViewById(ResourceUtils.getResourceId(mActivity, "ivQuestion"));
        ivFB = findViewById(ResourceUtils.getResourceId(mActivity, "ivFB"));
        ivGoogle = findViewById(ResourceUtils.getResourceId(mActivity, "ivGoogle"));
        ivDirect = findViewById(ResourceUtils.getResourceId(mActivity, "ivDirect"));
        ivLogo = findViewById(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"));
        ivRecord = findViewById(ResourceUtils.getResourceId(mActivity, "ivRecord"));
        tvRecordInfo = findViewById(ResourceUtils.getResourceId(mActivity, "tvRecordInfo"));
        // Every edit in either field re-runs afterTextChanged, which enables or disables the login
        // button.
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        btnLogin.setOnClickListener(this);
        btnOpenRegister.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivQuestion.setOnClickListener(this);
        ivFB.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivDirect.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        tvRecordInfo.setOnClickListener(this);

        // A long press turns logging on for this run and persists the flag. Returning true
        // consumes the press, so no click fires and the logo tap counter does not advance.
        ivLogo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogHelper.setDebugable(true);
                loginDao.setLogEnabledFlag(mActivity, true);
                LogHelper.d(TAG, "成功开启log！");
                return true;
            }
        });

        if (mIsClose) {
            ivClose.setVisibility(INVISIBLE);
        }

        String username = "";
        String password = "";
        isRecord = loginDao.isRecordUserInfo(mActivity.getApplicationContext());
        ivRecord.setSelected(isRecord);
        boolean isLoginClickable = false;
        // Prefills only when both the saved username and password are non-empty. Otherwise the
        // fields stay blank and the login button starts disabled.
        if (isRecord) {
            username = loginDao.getUsername(mActivity.getApplicationContext());
            password = loginDao.getPassword(mActivity.getApplicationContext());
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
                isLoginClickable = true;
                etAccount.setText(username);
                etPassword.setText(password);
            }
        }

        updateLoginBtnState(isLoginClickable);
        adjustBounds();

    }

    private void adjustBounds() {
        //目前适配PIE
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout dc = insets.getDisplayCutout();
                    if (dc != null) {
                        LinearLayout.LayoutParams layoutParams = null;
                        // In landscape the cutout pushes the input column in by the right safe
                        // inset. In portrait it pushes the close icon down by the top safe inset.
                        // Both casts assume those views sit in LinearLayouts.
                        if (!DisPlayUtil.isScreenPortrait(mActivity)) {
                            layoutParams = (LinearLayout.LayoutParams) llInputContainer.getLayoutParams();
                            layoutParams.rightMargin = dc.getSafeInsetRight();
                            llInputContainer.setLayoutParams(layoutParams);

                        } else {
                            layoutParams = (LinearLayout.LayoutParams) ivClose.getLayoutParams();
                            layoutParams.topMargin = dc.getSafeInsetTop();
                            ivClose.setLayoutParams(layoutParams);
                        }
                    }
                    // Consuming the system window insets stops them from reaching child views a
                    // second time.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
    }

    /**
     * 初始化自定义下拉弹窗,并设置监听
     */
    private void initPopWindow() {
        // Width matches the account field's parent as measured on first open, and height is 300
        // px. Focusable true lets the popup take touches. The content view passed here is replaced
        // by setContentView below.
        accountListPopup = new PopupWindow(etAccount, ((View) etAccount.getParent()).getWidth(), 300, true);
        View contentView = LayoutInflater.from(mActivity)
                .inflate(ResourceUtils.getLayoutId(mActivity, "a1_sdk_pop_account_list"), null);
        ListView lvAccountList = contentView.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        lvAccountList.setAdapter(new AccountListAdapter(mActivity, mAccountList, new AccountListAdapter.AccountDeleteListener() {
            @Override
            public void delete(int position) {
                // Removes the account from persistent storage by its account name; the position
                // indexes the same mAccountList that the adapter shows.
                loginDao.removeAccount(mActivity, mAccountList.get(position).getAccount());
            }

            @Override
            public void empty() {
                // Runs when the last saved account is deleted. It clears both fields, hides the
                // toggle, blanks the remembered credentials and closes the popup.
                etAccount.setText("");
                etPassword.setText("");
                ivAccountList.setVisibility(GONE);

                loginDao.setUsername(mActivity.getApplicationContext(), "");
                loginDao.setPassword(mActivity.getApplicationContext(), "");
                accountListPopup.dismiss();
            }
        }));
        lvAccountList.setOnItemClickListener(this);
        accountListPopup.setContentView(contentView);
        accountListPopup.setTouchable(true);
        // A non-null background is what lets a focusable PopupWindow close on an outside touch on
        // older Android versions.
        accountListPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void showRegisterDialog() {
        // The registration dialog starts from the persisted remember flag, not from the local
        // isRecord copy.
        boolean defaultRecord = loginDao.isRecordUserInfo(mActivity);
        registerDialog =
                new GM99RegisterDialog(mActivity, presenter, new RegisterFinishedCallback() {
                    @Override
                    public void onFinished(int requestCode, Bundle data) {
                        // Code 0 returns the remember choice made during registration, defaulting
                        // to true when the key is missing. Code 1 closes the login screen. Any
                        // other code is ignored.
                        if (requestCode == 0) {
                            isRecord = data.getBoolean("isRecord", true);
                            ivRecord.setSelected(isRecord);
                            loginDao.setRecordUserInfo(mActivity, isRecord);
                        } else if (requestCode == 1) {
                            presenter.close(mActivity);
                        }
                    }
                });
        registerDialog.show(defaultRecord);
    }

    /**
     * 展示安全认证弹窗
     */
    private void showPrivacyDialog(final Activity activity) {


        // The dialog appears only when the show flag is set and agreement has not been recorded.
        // Cancelling closes the login screen, and confirming persists agreement so the dialog is
        // not shown again.
        boolean showPrivacy = loginDao.isShowPrivacy(activity);
        boolean agreePrivacy = loginDao.isAgreePrivacy(activity);
        LogHelper.d(TAG, "showPrivacy isShowPrivacy=" + showPrivacy + " isAgreePrivacy=" + agreePrivacy);
        if (showPrivacy && !agreePrivacy) {
            new SafetyCertDialog(activity, new DialogCallback() {
                @Override
                public void onCancel() {
                    presenter.close(activity);
                }

                @Override
                public void onConfirm() {
                    loginDao.setAgreePrivacy(activity, true);
                }
            }).show("https://policy.example/about/privacypolicy.html");
        }
    }

    /**
     * 展示有账号封禁弹窗
     */
    private void showAccountBanDialogIfNeed(Activity activity, String accountBanInfo) throws JSONException {
        // Null or empty input does nothing. optString returns an empty string for missing keys, so
        // partial JSON still opens the dialog. The banned account is stored on UserInformation
        // before the dialog is shown.
        if (!TextUtils.isEmpty(accountBanInfo)) {
            JSONObject bannedJsonObj = new JSONObject(accountBanInfo);
            String banReason = bannedJsonObj.optString("BAN_REASON");
            String banStartDate = bannedJsonObj.optString("BAN_START_DATE");
            String loginAccount = bannedJsonObj.optString("LOGIN_ACCOUNT");
            UserInformation.getInstance().setLoginAccount(loginAccount);
            final AccountBanInfo info = new AccountBanInfo(banStartDate, banReason, loginAccount);

            new AccountBanDialog(activity, info).show();

        }
    }

    /**
     * The disabled state also dims the button to 30% opacity.
     */
    private void updateLoginBtnState(boolean isLoginClickable) {
        if (isLoginClickable) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1f);
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setAlpha(0.3f);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Both values are trimmed, so a field holding only spaces counts as empty. onClick trims
        // the same way before logging in.
        String username = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            updateLoginBtnState(true);
        } else {
            updateLoginBtnState(false);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the handler, which is where any flow started through
        // startActivityForResult returns.
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close icon, even when mIsClose has hidden that icon.
        if (presenter != null) {
            presenter.close(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before it is dispatched.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(btnLogin)) {
            LogHelper.i(TAG, "NORMAL LOGIN");
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // A normal login sends the trimmed credentials with this view as the callback. The
            // Facebook and anonymous branches send null credentials.
            presenter.loginWithUserType(mActivity, UserType.NORMAL_TYPE, account, password, this);
        } else if (v.equals(btnOpenRegister)) {
            LogHelper.i(TAG, "REGISTER");
            showRegisterDialog();
        } else if (v.equals(ivFB)) {
            LogHelper.i(TAG, "FACEBOOK LOGIN");
            presenter.loginWithUserType(mActivity, UserType.FACEBOOK_TYPE, null, null, this);
        } else if (v.equals(ivGoogle)) {
            LogHelper.i(TAG, "GOOGLE LOGIN");
        } else if (v.equals(ivDirect)) {
            LogHelper.i(TAG, "ANYNOMOUS LOGIN");
            presenter.loginWithUserType(mActivity, UserType.ANYNOMOUS_TYPE, null, null, this);
        } else if (v.equals(ivClose)) {
            LogHelper.i(TAG, "close activity[" + mActivity + "]");
            presenter.close(mActivity);
        } else if (v.equals(ivAccountList)) {
            showAccountList();
        } else if (v.equals(ivQuestion)) {
            LogHelper.i(TAG, "FORGET PASSWORD");
            presenter.openFindPassword(mActivity);
        } else if (v.equals(ivRecord) || v.equals(tvRecordInfo)) {
            LogHelper.i(TAG, "REMEMBER ACCOUNT PASSWORD");
            // Turning the flag off wipes the saved username and password at once. Turning it on
            // saves nothing here, so storing the fields is left to the login path.
            isRecord = !isRecord;
            ivRecord.setSelected(isRecord);
            loginDao.setRecordUserInfo(mActivity.getApplicationContext(), isRecord);
            if (!isRecord) {
                loginDao.setUsername(mActivity.getApplicationContext(), "");
                loginDao.setPassword(mActivity.getApplicationContext(), "");
            }
        } else if (v.equals(ivLogo)) {
            LogHelper.i(TAG, "LOGO");
            // Pre-increment means taps one to five only log, and the sixth opens feedback with the
            // argument "1" and resets the count. Tapping again starts a new cycle of six.
            if (++clickLogoTime == 6) {
                FeedbackFragment.doFeedBack(mActivity, "1");
                clickLogoTime = 0;
            }

        }
    }

    private void showAccountList() {
        // The first call builds the popup. Later calls toggle it below the ivAccount view with a
        // 30 px vertical offset.
        if (accountListPopup == null) {
            initPopWindow();
        }
        if (!accountListPopup.isShowing()) {
            accountListPopup.showAsDropDown(findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount")), 0, 30);
        } else {
            accountListPopup.dismiss();
        }
        isAccountListShowing = accountListPopup.isShowing();
    }


    @Override
    public void onDestroy(Activity activity) {
        // Detaches the text watchers registered in initView.
        etAccount.removeTextChangedListener(this);
        etPassword.removeTextChangedListener(this);
    }


    @Override
    public void onError(int code, String msg) {
        // Errors and ordinary failures share errorCallback, so both produce the same toast and
        // callbacks.
        errorCallback(code, msg);
    }

    @Override
    public void onFailure(int code, String msg) {
        // For the ban code the message is ban JSON rather than display text. If it fails to parse,
        // the raw message falls back to the normal error path.
        if (code == LoginManagerImpl.ACCOUNT_BAN_ERROR_CODE) {
            //有账号封禁处理
            try {
                showAccountBanDialogIfNeed(mActivity, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                errorCallback(code, msg);
            }
        } else {
            errorCallback(code, msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击item自动填充账号和密码
        accountListPopup.dismiss();
        isAccountListShowing = false;
        // The row position indexes mAccountList directly, so the adapter must list accounts in the
        // same order.
        AccountInfo item = mAccountList.get(position);
        etAccount.setText(item.getAccount());
        etPassword.setText(item.getPassword());
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    /**
     * Can only hide the close icon; false leaves it unchanged. The null check covers calls made
     * before initView.
     */
    public void setCloseStatus(boolean isClose) {
        if (isClose) {
            if (ivClose != null) ivClose.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity) {

    }

    private void errorCallback(int code, String msg){
        // An empty message does nothing: no toast and no callback. A registered SDKLoginCallback
        // gets onLoginFinished first, then onLoginFailed with the message under the key "msg".
        if (StringUtils.isNotEmpty(msg)) {
            ToastUtil.toastByData(mActivity, msg);
            SDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            if(callback!=null && callback instanceof SDKLoginCallback){
                Map<String, String> data = new HashMap<>();
                data.put("msg", msg);
                SDKLoginCallback loginCallback = (SDKLoginCallback)callback;
                loginCallback.onLoginFinished(mActivity);
                loginCallback.onLoginFailed(mActivity, code, data);
            }
        }
    }

    @Override
    public void onSuccess(int state, Map<String, String> map) {
        // On success the welcome dialog is shown and the screen closed before the state and map
        // are forwarded to the registered result callback, if one exists.
        showWelcomeToast(mActivity);
        presenter.close(mActivity);
        ResultCallback callback = SDKCallbackInstance.getInstance().getResultCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (callback != null) {
            callback.onResult(state,map);
        }
    }

    private void showWelcomeToast(Activity activity) {
        // Every occurrence of the literal "MVFN" in the account is replaced with "GUEST" before
        // display. getLoginAccount must not return null here.
        String account = UserInformation.getInstance().getLoginAccount().replace("MVFN", "GUEST");
        WelcomeDialog dialog = new WelcomeDialog(activity, "a1_sdk_dialog_welcome", "tvAccount");
        dialog.show(account);
    }

}
