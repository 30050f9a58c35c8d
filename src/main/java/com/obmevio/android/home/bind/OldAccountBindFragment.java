/*
 * Form that binds the current guest account to an existing account. Watchers record the account
 * and password, mark them edited and rerun updateErrorState, which only toggles one inline error
 * line; this screen never disables its submit button. Submit asks the presenter for a bind without
 * registration. As the registration form does, the fragment serves as the error filter and the
 * result callback, but it reports success with a custom dialog.
 */
package com.obmevio.android.home.bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.obmevio.android.LoginContract;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.SMSConfig;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.signup.VerifyPhoneFragment;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.AlertDialogBuilder;
import com.obmevio.android.widget.view.ClearEditText;
import com.obmevio.android.widget.view.PasswordEditText;

public class OldAccountBindFragment extends BindFragmentBase
        implements LoginContract.ResponseFilter, BindContract.BindView {

    private ClearEditText accountInput;
    private PasswordEditText passwordInput;
    private TextView errorText;
    /**
     * Same object as the static field; this instance copy is the one this screen calls.
     */
    private BindContract.BindPresenter bindPresenter;

    /**
     * Null until typed into; the edited flags keep updateErrorState from validating them before
     * then.
     */
    private String account;
    private String password;
    private boolean accountEdited;
    private boolean passwordEdited;

    @Override
    public void setPresenter(BindContract.BindPresenter presenter) {
        // VerifyPhoneFragment finds the presenter in the shared static field
        this.bindPresenter = BindFragmentBase.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_old_account_bind;
    }

    @Override
    protected void initViews(View view) {
        // Creating the presenter calls setPresenter, which fills both presenter fields before the
        // code below uses them.
        setPresenter(new BindPresenterImpl(this, userContext));

        accountInput = view.findViewById(R.id.edittext_account);
        accountInput.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                account = editable.toString();
                accountEdited = true;
                updateErrorState();
            }
        });
        passwordInput = view.findViewById(R.id.edittext_password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString();
                passwordEdited = true;
                updateErrorState();
            }
        });

        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        errorText = view.findViewById(R.id.tv_error_info);

        Button submitButton = view.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logged-in account id is the old id; with a null extra code, false starts the
                // presenter at mode 1, the guest bind.
                bindPresenter.bind(userContext.getAccount(),
                        accountInput.getText().toString(),
                        passwordInput.getText().toString(), null, false);
            }
        });
        // The presenter keeps this filter weakly, so errors are routed inline only while this
        // fragment is still referenced.
        bindPresenter.setErrorHandler(this);
    }

    /**
     * One message, the bind error, covers both an invalid account and an invalid password.
     * Example: a valid account with an untouched password hides the line, and typing a password
     * that fails validPassword shows it again. Until the account is edited, the line stays hidden
     * whatever the password.
     */
    private void updateErrorState() {
        if (accountEdited) {
            if (!StringUtils.validAccount(account)) {
                errorText.setText(getString(R.string.wgstring_bind_error));
            } else {
                if (!passwordEdited || StringUtils.validPassword(password)) {
                    errorText.setVisibility(View.GONE);
                    return;
                }
                errorText.setText(getString(R.string.wgstring_bind_error));
            }
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBindResult(boolean success) {
        // Progress is hidden for both outcomes before any dialog appears.
        onHide();
        if (success) {
            WGSDK.get().removeCacheBind();
            // The success dialog has a single button, the negative one, labelled as the next step,
            // and it calls onBack twice.
            new AlertDialogBuilder(getActivity())
                    .initView(R.layout.alert_dialog_vertical_btn_layout)
                    .setTitle(getString(R.string.wgstring_account_bind_success_title))
                    .setMessage(getString(R.string.wgstring_account_bind_success))
                    .setNegativeButton(getString(R.string.wgstring_account_bind_success_next), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBack();
                            onBack();
                        }
                    }).show();
        } else {
            onHide();
            DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.wgstring_bind_failed)
                    .setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry shows progress again and asks the SDK to repeat the bind;
                            // cancel only closes the dialog.
                            onShow();
                            WGSDK.get().retryBind();
                        }
                    })
                    .setNegativeButton(R.string.wgstring_cancel, null));
        }
    }

    @Override
    public boolean validate(String error) {
        // Returning true stops the presenter from also calling view.showMessage.
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean validate(final ApiResponse registrationResponse) {
        //fetch the SMS verification config and open the phone verification screen
        ServiceManager.getInstance().getMemberApi().getSmsConfig("cellphone-verification").enqueue(new ApiCallback<BaseResponse<SMSConfig>>() {
            @Override
            public void onSuccess(BaseResponse<SMSConfig> smsConfigBaseResponse) {
                handleSmsConfig(smsConfigBaseResponse);
            }

            void handleSmsConfig(BaseResponse<SMSConfig> smsConfigBaseResponse) {
                if (smsConfigBaseResponse.isSuccess()) {
                    Bundle b = new Bundle();
                    // The verification screen gets the SMS config, the login response and a bind
                    // flag of 1 under these keys.
                    b.putParcelable("SMS_CONFIG", smsConfigBaseResponse.getData());
                    b.putParcelable("register_response", registrationResponse);
                    b.putInt("bind", 1);
                    replaceFragmentWithArgs(VerifyPhoneFragment.class, b);
                } else {
                    // An unsuccessful config response, like a failed request, keeps the user here
                    // with the message inline.
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(smsConfigBaseResponse.getMessage());
                }
            }

            @Override
            public void onFailed(EventError error) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(error.getMessage());
            }
        });
        // Returns before the config request finishes, so the presenter advances to mode 3 and
        // hides progress while it runs.
        return true;
    }
}
