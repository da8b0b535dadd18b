/*
 * Shows a registration form with account, password and confirm-password fields, an agreement
 * toggle and a record-option toggle, and submits it through the LoginPresenter. The dialog is the
 * text watcher and click listener for its own views: bindViews wires them, afterTextChanged
 * enables the register button only while all three fields hold text, and onClick dispatches each
 * tap. A register tap goes through attemptRegister to presenter.register. Errors come back as a
 * snack bar, and success runs onRegisterSuccess. The RegisterFinishedCallback gets code 0 with an
 * isRecord bundle when the record option flips, and code 1 after a successful registration.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.RegisterFinishedCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.ui.LoginPresenter;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IDialog;
import com.lanrato.riversdk.core.view.SnackBar;

import java.util.Map;

/**
 * 注册弹框
 */
public class GM99RegisterDialog extends IDialog {

    // 注册的账号输入框
    private EditText accountInput;
    // 密码输入框
    private EditText passwordInput;
    // 确认密码
    private EditText confirmPasswordInput;
    // 用户协议选中框
    private ImageView agreeIcon;
    // 服务协议
    private TextView serviceText;
    // 隐私协议
    private TextView privacyText;
    // 注册按钮
    private Button registerButton;
    // 记录选项选中框
    private ImageView recordIcon;
    // 记录选项文字
    private TextView recordInfoText;
    // 是否同意协议
    private boolean agreed = true;
    // 是否勾选记录选项
    private boolean recordChecked = true;

    // 结果回调接口
    private RegisterFinishedCallback actionListener;

    /**
     * Keeps the callback that receives record-option changes and the registration result; the
     * views are not bound here but only when initView runs.
     */
    public GM99RegisterDialog(Context context, LoginPresenter presenter, RegisterFinishedCallback listener) {
        super(context, presenter);
        actionListener = listener;
    }

    /**
     * Runs after an edit in any of the three inputs, since bindViews registers this dialog as the
     * watcher of each one. Values are trimmed first, so a field holding only spaces counts as
     * empty: with account "bob" and password "  ", the button stays disabled and gray.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String cpasswd = confirmPasswordInput.getText().toString().trim();
        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)
                && StringUtils.isNotEmpty(cpasswd)) {
            // 启动注册按钮
            registerButton.setEnabled(true);
            // 修改注册按钮文字颜色
            registerButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "a1_orange")));
        } else {
            registerButton.setEnabled(false);
            // 修改注册按钮文字颜色
            registerButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "a1_gray")));
        }
    }

    /**
     * Hides the soft keyboard and clears focus from the inputs before closing, but only when one
     * of them holds focus. Each hide call uses that field's own window token.
     */
    @Override
    public void dismiss() {
        if (accountInput.hasFocus() || passwordInput.hasFocus() || confirmPasswordInput.hasFocus()) {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), 0);
            accountInput.clearFocus();
            passwordInput.clearFocus();
            confirmPasswordInput.clearFocus();
        }
        super.dismiss();
    }

    /**
     * Inflates the register layout, binds and wires its views, then sets the register animation
     * style on the dialog window. This must run before any click, text change or show(boolean)
     * call, since they all use the bound fields.
     */
    @Override
    public void initView() {
        View view =
                LayoutInflater.from(context)
                        .inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_register"),
                                null);
        bindViews(view);
        setContentView(view);

        Window window = getWindow();
        window.setWindowAnimations(ResourceUtils.getStyleId(context, "a1_register_dialog_anim"));
    }

    /**
     * Each tap is reported to the data monitor before it is dispatched. The agreement and record
     * toggles flip their flag and mirror it in the icon's selected state. The service and privacy
     * texts open pages through the presenter, and the register button starts validation. The
     * context is cast to Activity on these paths, so the dialog must be built with an Activity.
     */
    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(agreeIcon)) {
            agreed = !agreed;
            agreeIcon.setSelected(agreed);
        } else if (v.equals(serviceText)) {
            presenter.openTermsOfUse((Activity) context);
        } else if (v.equals(privacyText)) {
            presenter.openPrivacyPolicy((Activity) context);
        } else if (v.equals(registerButton)) {
            attemptRegister((Activity) context);
        } else if (v.equals(recordIcon) || v.equals(recordInfoText)) {
            recordChecked = !recordChecked;
            recordIcon.setSelected(recordChecked);
            // Reports the new record choice at once with code 0; with a null listener the toggle
            // only changes local state.
            if (actionListener != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRecord", recordChecked);
                actionListener.onFinished(0, bundle);
            }
        }
    }

    /**
     * Seeds the record flag and icon from the caller before showing, replacing the default of
     * true. recordIcon must already be bound, so initView has to have run.
     */
    public void show(boolean record) {
        this.recordChecked = record;
        recordIcon.setSelected(record);
        super.show();
    }

    /**
     * Shows the error in a snack bar and shows this dialog again when the snack bar hides. The
     * no-argument show is used there, so the record flag keeps its current value.
     */
    public void showSnackBar(final Activity activity, String errMsg) {
        SnackBar snackBar = new SnackBar(activity, errMsg);
        snackBar.setOnhideListener(new SnackBar.OnHideListener() {
            @Override
            public void onHide() {
                GM99RegisterDialog.this.show();
            }
        });
        snackBar.show();
    }

    // #################################### private method #######################################
    private void bindViews(View view) {
        accountInput = view.findViewById(ResourceUtils
                .getResourceId(context, "etRegisterAccount"));
        passwordInput = view.findViewById(ResourceUtils
                .getResourceId(context, "etRegisterPassword"));
        passwordInput.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.DEFAULT);
        confirmPasswordInput = view.findViewById(ResourceUtils
                .getResourceId(context, "etConfirmPassword"));
        confirmPasswordInput.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);
        agreeIcon = view
                .findViewById(ResourceUtils.getResourceId(context, "ivAgree"));
        serviceText = view
                .findViewById(ResourceUtils.getResourceId(context, "tvService"));
        privacyText = view
                .findViewById(ResourceUtils.getResourceId(context, "tvPrivacy"));
        registerButton = view
                .findViewById(ResourceUtils.getResourceId(context, "btnRegister"));
        recordIcon = view.findViewById(ResourceUtils.getResourceId(context, "ivRecord"));
        recordInfoText = view
                .findViewById(ResourceUtils.getResourceId(context, "tvRecordInfo"));

        // Starts selected to match agreed, which defaults to true.
        agreeIcon.setSelected(true);

        // The button starts disabled until afterTextChanged finds all three fields filled.
        registerButton.setEnabled(false);
        // 修改注册按钮文字颜色
        registerButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "a1_gray")));

        // This dialog watches all three inputs, so a single afterTextChanged handles edits in any
        // of them.
        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);

        agreeIcon.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        recordIcon.setOnClickListener(this);
        recordInfoText.setOnClickListener(this);
    }

    /**
     * 尝试合法性验证，通过后调用请求注册
     *
     * @param activity
     */
    private void attemptRegister(final Activity activity) {
        // Registration goes ahead only while the agreement is on; otherwise a hint toast is shown
        // and nothing is sent.
        if (agreed) {
            String account = accountInput.getText().toString().trim();
            String passwd = passwordInput.getText().toString().trim();
            String cpasswd = confirmPasswordInput.getText().toString().trim();

            // Returns without feedback when a field is empty, which fits the button normally being
            // disabled in that state.
            if (StringUtils.isEmpty(account) || StringUtils.isEmpty(passwd)
                    || StringUtils.isEmpty(cpasswd)) {
                return;
            }

            // Passwords are compared after trimming, so "abc " and "abc" match, and the trimmed
            // value is the one sent. On a mismatch, focus moves to the confirm field and an error
            // toast appears.
            if (!StringUtils.equals(passwd, cpasswd)) {
                confirmPasswordInput.requestFocus();
                ToastUtil.toastByResName(activity, "a1_sdk_error_cpasswd");
                return;
            }

            // onError and onFailure both show their message through showSnackBar; only onSuccess
            // moves on.
            presenter.register(activity, account, passwd,
                    new RequestResultCallback<Map<String, String>>() {
                        @Override
                        public void onError(int status, String msg) {
                            showSnackBar(activity, msg);
                        }

                        @Override
                        public void onFailure(int resCode, final String errMsg) {
                            showSnackBar(activity, errMsg);
                        }

                        @Override
                        public void onSuccess(int status, Map<String, String> map) {
                            onRegisterSuccess(status, map);
                        }
                    });
        } else {
            ToastUtil.toastByResName(activity, "a1_dialog_agreement_text");
        }
    }

    /**
     * 注册成功回调
     *
     * @param status 状态
     * @param map
     */
    private void onRegisterSuccess(int status, Map<String, String> map) {
        // Closes the dialog first, then notifies the listener with code 1 and no bundle, then
        // forwards the status and result map to the LOGIN callback if one is registered.
        dismiss();
        actionListener.onFinished(1, null);
        ResultCallback resultCallback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);

        if (resultCallback != null) {
            resultCallback.onResult(status, map);
        }
    }
}
