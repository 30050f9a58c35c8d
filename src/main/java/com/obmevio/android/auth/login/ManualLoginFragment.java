/*
 * Collects an account and a password and passes them to callback.login. It also links to
 * registration, to the forgotten-password web page and to Facebook, Google and Line login. The
 * fragment itself serves as the response filter and is registered at the end of initViews. Its
 * validate(ApiResponse) fetches the "cellphone-verification" SMS configuration and, if that
 * succeeds, replaces this screen with VerifyPhoneFragment, carrying the SMS data and the login
 * response. If that request fails, the failure is shown as a message and the user stays on this
 * screen.
 */
package com.obmevio.android.auth.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obmevio.android.LoginContract;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.SMSConfig;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.AuthFragment;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.auth.signup.QuickRegisterFragment;
import com.obmevio.android.auth.signup.VerifyPhoneFragment;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.WebViewFragment;

public class ManualLoginFragment extends AuthFragment implements LoginContract.ResponseFilter {

    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_manual_login;
    }

    @Override
    protected void initViews(View containerView) {
        accountInput = containerView.findViewById(R.id.edittext_account);
        passwordInput = containerView.findViewById(R.id.edittext_password);
        // Forces the default typeface on the password field, whatever face the layout's input type
        // would otherwise give it.
        passwordInput.setTypeface(Typeface.DEFAULT);
        // The keyboard shows a Done action, but nothing here listens for it, so the form is sent
        // only through button_submit.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        containerView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both texts are passed as typed, with no trimming or empty check; an empty field
                // reaches callback.login as "".
                callback.login(accountInput.getText().toString(), passwordInput.getText().toString());
            }
        });

        containerView.findViewById(R.id.textview_register_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(QuickRegisterFragment.class);
            }
        });

        containerView.findViewById(R.id.textview_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The "type" string is the only argument WebViewFragment gets here.
                args.putString("type", "forget_password");
                replaceFragmentWithArgs(WebViewFragment.class, args);
            }
        });

        containerView.findViewById(R.id.view_fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.loginWith(LoginProvider.Facebook);
            }
        });

        containerView.findViewById(R.id.view_google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.loginWith(LoginProvider.Google);
            }
        });

        View lineButton = containerView.findViewById(R.id.view_line_login);

        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.loginWith(LoginProvider.Line);
            }
        });
        // The Line button shows only when WGSDK enables Line; GONE removes it from the layout.
        lineButton.setVisibility(WGSDK.get().isEnableLine() ? View.VISIBLE : View.GONE);

        // Makes this fragment callback's response filter, the role that its two validate methods
        // fill.
        callback.setResponseFilter(this);
    }

    @Override
    public boolean validate(final ApiResponse apiResponse) {
        // Returns true at once; the screen change waits until the SMS configuration request
        // answers.
        ServiceManager.getInstance().getMemberApi().getSmsConfig("cellphone-verification").enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSmsResponse((BaseResponse<SMSConfig>) result);
            }

            public void handleSmsResponse(BaseResponse<SMSConfig> response) {
                if (response.isSuccess()) {
                    Bundle args = new Bundle();
                    args.putParcelable("SMS_CONFIG", response.getData());
                    args.putParcelable("register_response", apiResponse);
                    replaceFragmentWithArgs(VerifyPhoneFragment.class, args);
                } else {
                    // Unlike LoginFragment, failures here show the SMS response's message or the
                    // error's own message, not the login response's.
                    showMessage(response.getMessage());
                }
            }

            @Override
            public void onFailed(EventError e) {
                showMessage(e.getMessage());
            }
        });
        return true;
    }

    @Override
    public boolean validate(String errorMessage) {
        // Returns false for every error message.
        return false;
    }
}
