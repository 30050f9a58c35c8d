/*
 * Shows a quick sign-up form with account, password, password confirmation and a terms checkbox.
 * Every edit or checkbox change re-runs validateForm, which sets the field error borders and the
 * single error label, and turns the submit button on only when all checks pass. Submit sends the
 * account and password through the inherited callback. Because the fragment registers itself as
 * that callback's response filter, the server's reply comes back through the two validate
 * overloads. An error message is shown in the label; a success response triggers an SMS
 * configuration request and then opens VerifyPhoneFragment.
 */
package com.obmevio.android.auth.signup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.SMSConfig;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.AuthFragment;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.WebViewFragment;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.view.ClearEditText;
import com.obmevio.android.widget.view.ClickableUrlSpan;
import com.obmevio.android.widget.view.PasswordEditText;

/**
 * 快速注册表单
 */
public class QuickRegisterFragment extends AuthFragment implements LoginContract.ResponseFilter {

    /**
     * Single label for every form-level error; validateForm, the submit check and server replies
     * all write to it, so only the latest message is visible.
     */
    private TextView errorText;
    private ClearEditText accountInput;
    private PasswordEditText passwordInput;
    private PasswordEditText passwordConfirmInput;
    private CheckBox termsCheckBox;
    private Button submitButton;
    /**
     * Latest text of each field as kept by its watcher, so validateForm works on strings without
     * reading the views; the empty defaults let it run before any typing.
     */
    private String accountText = "";
    private String passwordText = "";
    private String passwordConfirmText = "";
    /**
     * Results of the last validateForm pass; they are overwritten on every run and not read
     * anywhere else.
     */
    private boolean passwordValid;
    private boolean accountValid;
    private boolean confirmValid;
    /**
     * Set on a field's first edit and never cleared, so an untouched field is never outlined as an
     * error.
     */
    private boolean passwordEdited;
    private boolean confirmEdited;
    private boolean accountEdited;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_quick_register;
    }

    @Override
    protected void initViews(View view) {
        // Registered first so that any register reply is routed to this fragment's validate
        // methods.
        callback.setResponseFilter(this);
        accountInput = view.<ClearEditText>findViewById(R.id.edittext_account);
        passwordInput = view.<PasswordEditText>findViewById(R.id.edittext_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        // NEXT on the password field moves focus on to the confirmation field; DONE on the
        // confirmation field ends input.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordConfirmInput = view.<PasswordEditText>findViewById(R.id.edittext_password2);
        passwordConfirmInput.setTypeface(Typeface.DEFAULT);
        passwordConfirmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        errorText = view.<TextView>findViewById(R.id.tv_error_info);
        // ClearEditText takes its watcher through its own setTextChangedListener, while the
        // password fields use the standard addTextChangedListener.
        accountInput.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                accountText = s.toString();
                // The flag is set before validating so that this same pass can already outline the
                // field.
                accountEdited = true;
                validateForm();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordText = s.toString();
                passwordEdited = true;
                validateForm();
            }
        });
        passwordConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordConfirmText = s.toString();
                confirmEdited = true;
                validateForm();
            }
        });
        submitButton = view.<Button>findViewById(R.id.button_submit);


        // The submit button is normally enabled only after validateForm passes, but the click
        // handler still checks the terms box itself.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the views directly rather than the cached strings; after a watcher has
                // run, both hold the same text.
                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (!termsCheckBox.isChecked()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.wgstring_terms_of_service_warning));
                } else {
                    // The third register argument is always null from this form; the result
                    // arrives later through validate(String) or validate(ApiResponse).
                    callback.register(account, password, null);
                }
            }
        });
        // Assigned after the submit listener is attached but still inside initViews, so it is set
        // before any click or text change can read it.
        termsCheckBox = view.findViewById(R.id.checkbox_register);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-validating on toggle keeps the button in step with the box, since
                // validateForm requires the box to be checked.
                validateForm();
            }
        });
        TextView textView = view.findViewById(R.id.textview_register_hint);
        // Clears the layout's text so the appended spans make up the whole hint.
        textView.setText("");
        // The trailing space is part of the text but not of the span, because the span length
        // below uses the word without the space.
        SpannableString ss = new SpannableString("이용약관 ");
        ClickableUrlSpan span = new ClickableUrlSpan("https://www.publisher.example/policy/member");
        // The clicked URL argument is ignored; the web view is opened with only a "type" key that
        // names the document.
        span.setClickListener(new ClickableUrlSpan.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                Bundle args = new Bundle();
                args.putString("type", "Terms of Service");
                replaceFragmentWithArgs(WebViewFragment.class, args);
            }
        });
        // The span covers indices 0 up to the word's length, exclusive, so text appended later
        // does not join the link.
        ss.setSpan(span, 0, "이용약관".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss);
        textView.append(" 및 ");
        // The variables are reused for the second link; append has already taken the first
        // SpannableString.
        ss = new SpannableString("개인정보약관");
        span = new ClickableUrlSpan("https://www.publisher.example/policy/privacy");
        span.setClickListener(new ClickableUrlSpan.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                Bundle args = new Bundle();
                args.putString("type", "Privacy Policy");
                replaceFragmentWithArgs(WebViewFragment.class, args);
            }
        });
        ss.setSpan(span, 0, "개인정보약관".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss);
        textView.append(" 내용을 확인했으며 이에 동의합니다");
        //文本+Span , 需设置这方法 否则点击无效果
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // All three inputs share one red-border drawable, which they show while
        // setStateInputError(true) is in effect.
        passwordInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));
        passwordConfirmInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));
        accountInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));

    }

    /**
     * Recomputes all validity flags from the cached strings and applies the results to the UI.
     * Checks run in a fixed order (account, password rule, then confirmation) and only the first
     * failure's message is shown. Every failing branch falls through to disable submit.
     */
    private void validateForm() {
        accountValid = StringUtils.validAccount(accountText);
        // When the field has not been edited, the expression gives false, so no outline appears.
        // When it has, the outline shows the inverse of validity.
        accountInput.setStateInputError(accountEdited ? !accountValid : accountEdited);

        // An empty password or confirmation counts as valid here so that it is not outlined.
        // Submit still stays off, because the empty confirmation is rejected further down.
        passwordValid = passwordText.isEmpty() || StringUtils.validPassword(passwordText);
        confirmValid = passwordConfirmText.isEmpty() || StringUtils.validPassword(passwordConfirmText);
        passwordInput.setStateInputError(passwordEdited ? !passwordValid : passwordEdited);
        passwordConfirmInput.setStateInputError(confirmEdited ? !confirmValid : confirmEdited);

        if (accountValid) {
            if (passwordValid) {
                // An invalid confirmation and a mismatch both lead to the not-match message. For
                // example, password "abc12345" with confirmation "abc" shows not-match rather than
                // the password rule.
                if (confirmValid && passwordText.equals(passwordConfirmText)) {
                    errorText.setVisibility(View.GONE);
                    // Reached with matching strings. If the confirmation is empty, the password is
                    // empty too, so an empty pair never enables submit; for example, "" and "" end
                    // here with the button off.
                    if (passwordConfirmText.isEmpty() || !termsCheckBox.isChecked()) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                    // Returning here skips the final disable, which only the error branches need.
                    return;
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.wgstring_pwd_not_match));
                }
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.wgstring_pwd_rule));
            }
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.wgstring_account_error));
        }
        submitButton.setEnabled(false);
    }

    /**
     * Shows a server error message in the form label. It returns true in every case.
     */
    @Override
    public boolean validate(String errorMessage) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
        return true;
    }

    /**
     * Runs after a successful registration and returns true at once, before the SMS configuration
     * request finishes. On success, the configuration and the registration response are passed
     * under "SMS_CONFIG" and "register_response", the keys VerifyPhoneFragment reads. No "bind"
     * argument is set, so that fragment runs in its non-bind mode.
     */
    @Override
    public boolean validate(final ApiResponse registerResponse) {
        ServiceManager.getInstance().getMemberApi().getSmsConfig("cellphone-verification")
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Requires the result to be a BaseResponse carrying SMSConfig; any other
                        // object fails this cast.
                        handleSmsConfig(((BaseResponse<SMSConfig>) result));
                    }

                    public void handleSmsConfig(BaseResponse<SMSConfig> response) {
                        if (response.isSuccess()) {
                            Bundle args = new Bundle();
                            args.putParcelable("SMS_CONFIG", response.getData());
                            args.putParcelable("register_response", registerResponse);
                            replaceFragmentWithArgs(VerifyPhoneFragment.class, args);
                        } else {
                            // A failed configuration reply leaves the user on this form with the
                            // server message.
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(response.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(EventError throwable) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(throwable.getMessage());
                    }
                });
        return true;
    }
}
