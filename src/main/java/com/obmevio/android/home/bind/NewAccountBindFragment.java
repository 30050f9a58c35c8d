/*
 * Registration form that binds the current guest account to a newly created one. Text watchers
 * copy each field into a string, mark it edited and rerun updateSubmitState. That method flags bad
 * fields, shows one error line and enables submit only when every rule and the terms box pass.
 * Submit hands the inputs to the presenter as a new-account bind. The fragment acts as the
 * presenter's error filter, showing errors inline and opening phone verification when the login
 * needs it, and receives the final result through setBindResult.
 */
package com.obmevio.android.home.bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.obmevio.android.home.WebViewFragment;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.view.ClearEditText;
import com.obmevio.android.widget.view.ClickableUrlSpan;
import com.obmevio.android.widget.view.PasswordEditText;

public class NewAccountBindFragment extends BindFragmentBase
        implements LoginContract.ResponseFilter, BindContract.BindView {

    /**
     * These start empty rather than null, so updateSubmitState can call isEmpty and equals before
     * every field has been typed in.
     */
    private String account = "";
    private String password = "";
    private String confirmPassword = "";

    private ClearEditText accountInput;
    private PasswordEditText passwordInput;
    private PasswordEditText confirmInput;
    private CheckBox termsCheckBox;
    private Button submitButton;
    private TextView errorText;

    /**
     * Recomputed on every update and read only inside updateSubmitState.
     */
    private boolean accountValid;
    private boolean passwordValid;
    private boolean confirmValid;
    /**
     * Set on the first change and never cleared, so a field can be marked red only after the user
     * has touched it.
     */
    private boolean accountEdited;
    private boolean passwordEdited;
    private boolean confirmEdited;

    @Override
    public void setPresenter(BindContract.BindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_new_account_bind;
    }

    @Override
    protected void initViews(View view) {
        // The presenter's constructor calls back setPresenter, which stores it in the static field
        // used below as presenter.
        setPresenter(new BindPresenterImpl(this, userContext));

        accountInput = view.findViewById(R.id.edittext_account);
        passwordInput = view.findViewById(R.id.edittext_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmInput = view.findViewById(R.id.edittext_password2);
        confirmInput.setTypeface(Typeface.DEFAULT);
        confirmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        errorText = view.findViewById(R.id.tv_error_info);
        // All three watchers store the text, mark the field edited and recheck the form; only
        // afterTextChanged does any work.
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
                updateSubmitState();
            }
        });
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
                updateSubmitState();
            }
        });
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                confirmPassword = editable.toString();
                confirmEdited = true;
                updateSubmitState();
            }
        });

        submitButton = view.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                // If the box is unchecked, the terms warning replaces the error line and nothing
                // is sent.
                if (!termsCheckBox.isChecked()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.wgstring_terms_of_service_warning));
                    return;
                }

                // The logged-in account id is passed as the old id to bind; the extra code is
                // null, and true makes the presenter start at mode 0 with registration.
                presenter.bind(userContext.getAccount(),
                        accountInput.getText().toString(),
                        passwordInput.getText().toString(), null, true);
            }
        });

        termsCheckBox = view.findViewById(R.id.checkbox_register);
        // Toggling the box reruns the form check, so unchecking it disables submit again.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                updateSubmitState();
            }
        });

        TextView registerHint = view.findViewById(R.id.textview_register_hint);
        // The hint is cleared, then assembled from a terms span, a joining word, a privacy span
        // and a closing phrase.
        registerHint.setText("");
        SpannableString termsText = new SpannableString("이용약관 ");
        ClickableUrlSpan termsSpan = new ClickableUrlSpan("https://www.game-portal.example/policy/member");
        termsSpan.setClickListener(new ClickableUrlSpan.UrlClickListener() {
            @Override
            public void onUrlClick(String originalUrl) {
                // The link address is not used; the web screen gets only a type argument naming
                // which policy to show.
                Bundle b = new Bundle();
                b.putString("type", "Terms of Service");
                replaceFragmentWithArgs(WebViewFragment.class, b);
            }
        });
        // The span covers only the label, not the trailing space included in the string.
        termsText.setSpan(termsSpan, 0, "이용약관".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        registerHint.append(termsText);
        registerHint.append(" 및 ");

        SpannableString privacyText = new SpannableString("개인정보약관");
        ClickableUrlSpan privacySpan = new ClickableUrlSpan("https://www.game-portal.example/policy/privacy");
        privacySpan.setClickListener(new ClickableUrlSpan.UrlClickListener() {
            @Override
            public void onUrlClick(String originalUrl) {
                Bundle b = new Bundle();
                b.putString("type", "Privacy Policy");
                replaceFragmentWithArgs(WebViewFragment.class, b);
            }
        });
        privacyText.setSpan(privacySpan, 0, "개인정보약관".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerHint.append(privacyText);
        registerHint.append(" 내용을 확인했으며 이에 동의합니다");
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans,
        // so the links would not respond.
        registerHint.setMovementMethod(LinkMovementMethod.getInstance());
        // Registers this fragment as the presenter's filter; the presenter holds it weakly, so
        // errors go inline only while this fragment is still referenced.
        presenter.setErrorHandler(this);
        passwordInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));
        confirmInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));
        accountInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));
    }

    private void updateSubmitState() {
        accountValid = StringUtils.validAccount(account);
        // Empty passwords count as valid, so the password rule message appears only for typed text
        // that fails StringUtils.validPassword.
        passwordValid = password.isEmpty() || StringUtils.validPassword(password);
        confirmValid = confirmPassword.isEmpty() || StringUtils.validPassword(confirmPassword);
        // A field is marked only if it is edited and invalid; when it is not edited, the
        // expression yields the edited flag, which is false.
        accountInput.setStateInputError(accountEdited ? (!accountValid) : accountEdited);

        passwordInput.setStateInputError(passwordEdited ? !passwordValid : passwordEdited);

        confirmInput.setStateInputError(confirmEdited ? !confirmValid : confirmEdited);

        // Checks run in the order account, password rule, then match, so only the first failure is
        // shown. Example: the account and password are valid and the confirm field is still empty.
        // confirmValid is true but the strings differ, so the mismatch message shows and submit
        // stays off.
        if (accountValid) {
            if (passwordValid) {
                if (!confirmValid || !password.equals(confirmPassword)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.wgstring_pwd_not_match));
                } else {
                    errorText.setVisibility(View.GONE);

                    // Equal strings with a non-empty confirm imply a non-empty password, so all
                    // three fields are filled whenever submit is enabled.
                    if (!confirmPassword.isEmpty() && termsCheckBox.isChecked()) {
                        submitButton.setEnabled(true);
                        return;
                    }
                }
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.wgstring_pwd_rule));
            }
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.wgstring_account_error));
        }
        // Every path that does not return above ends here, so any failed check disables submit.
        submitButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is static and shared, so resuming points its view back at this screen in
        // case another screen replaced it.
        presenter.setView(this);
    }

    @Override
    public void setBindResult(boolean isSuccess) {
        if (isSuccess) {
            // On success the cached bind is removed through the SDK, a message is shown and onBack
            // is called twice.
            WGSDK.get().removeCacheBind();
            showMessage(getString(R.string.wgstring_account_bind_success));
            onBack();
            onBack();
        } else {
            // Progress is hidden before the dialog; retry shows it again and asks the SDK to
            // repeat the bind, while cancel just closes the dialog.
            onHide();
            DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.wgstring_bind_failed)
                    .setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onShow();
                            WGSDK.get().retryBind();
                        }
                    })
                    .setNegativeButton(R.string.wgstring_cancel, null));
        }
    }

    @Override
    public boolean validate(String error) {
        // Returning true tells the presenter the error was shown here, so it skips
        // view.showMessage.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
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
                    // VerifyPhoneFragment receives the config, the login response and a bind flag
                    // of 1 under these keys.
                    Bundle b = new Bundle();
                    b.putParcelable("SMS_CONFIG", smsConfigBaseResponse.getData());
                    b.putParcelable("register_response", registrationResponse);
                    b.putInt("bind", 1);
                    replaceFragmentWithArgs(VerifyPhoneFragment.class, b);
                } else {
                    // An unsuccessful config response, like a failed request, leaves the user on
                    // this form with the message inline.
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
        // Returns true at once, before the config arrives; the presenter then moves to its final
        // mode and hides progress while the request runs.
        return true;
    }
}
