/*
 * Base for login screens, which receive a LoginPresenter through setCallback and keep it in
 * callback.
 */
package com.obmevio.android.auth;

import com.obmevio.android.LoginContract;
import com.obmevio.android.home.BaseFragment;

public abstract class AuthFragment extends BaseFragment {

    protected LoginContract.LoginPresenter callback;

    public void setCallback(LoginContract.LoginPresenter presenter) {
        this.callback = presenter;
    }
}
