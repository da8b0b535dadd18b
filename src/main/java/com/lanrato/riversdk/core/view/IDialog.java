package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.core.login.ui.LoginPresenter;

/**
 * A dialog of the login screens: its view is built at once by initView, and its buttons act
 * through the presenter of the screen that opened it.
 */
public abstract class IDialog extends RiverDialog implements View.OnClickListener, TextWatcher {

    protected final Context context;
    protected final LoginPresenter presenter;

    public IDialog(Context context, LoginPresenter presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        initView();
    }

    public abstract void initView();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
