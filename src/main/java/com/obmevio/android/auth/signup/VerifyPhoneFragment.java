/*
 * Runs the phone-verification step: the user enters a phone number, asks for an SMS code and types
 * it in. The code is checked locally against a hash in the SMS response before it is sent to the
 * server with bindCellphone. The send time and last SMS response are saved in the user context, so
 * a re-created fragment keeps the resend cooldown and an unexpired code. startCountdown drives a
 * once-per-second task that updates the get-code button label. The "bind" argument chooses between
 * finishing a login through the callback and reporting to the shared bind presenter, which answers
 * through setBindResult.
 */
package com.obmevio.android.auth.signup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.obmevio.android.LoginContract;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.SMSConfig;
import com.obmevio.android.api.response.SMSResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.AuthFragment;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.bind.BindContract;
import com.obmevio.android.home.bind.BindFragmentBase;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.view.ClearEditText;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VerifyPhoneFragment extends AuthFragment implements LoginContract.ResponseFilter, BindContract.BindView {

    private ClearEditText codeInput;
    private ClearEditText phoneInput;
    private TextView getCodeButton;
    private TextView errorText;

    private Button submitButton;

    /**
     * Validity and edited flags for the two inputs; updateState reads them to set outlines, the
     * error label and the buttons.
     */
    private boolean phoneValid;
    private boolean codeValid;
    private boolean codeEdited;
    private boolean phoneEdited;

    /**
     * Holds interval_time, the resend cooldown in seconds; without it the get-code button stays
     * disabled.
     */
    private SMSConfig smsConfig;
    /**
     * Time of the last send in seconds since the epoch, compared against currentTimeMillis / 1000.
     */
    private long sendTime;
    /**
     * The last code sent; it holds the recipient and the hash used for local checks. It is null
     * until a code is sent or an unexpired one is loaded from the cache.
     */
    private SMSResponse smsResponse;
    private boolean bindMode;

    /**
     * Non-null only while a countdown task is scheduled. It is read and replaced under the
     * fragment's monitor, both from the UI thread and from the task's own thread.
     */
    private ScheduledExecutorService countdownExecutor;
    private BindContract.BindPresenter bindPresenter;
    /**
     * True only when the "bind" argument equals 2; it selects the success message after
     * registration.
     */
    private boolean registerBind;

    /**
     * Consumes the back key's ACTION_DOWN so the key listener swallows it; every other key passes
     * through with false.
     */
    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            }
            return false;
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_verify_phone;
    }

    public boolean isBindMode() {
        return bindMode;
    }

    @Override
    protected void initViews(View view) {
        // getArguments() must be non-null here. A missing SMS_CONFIG leaves smsConfig null, which
        // keeps the get-code button disabled.
        smsConfig = getArguments().getParcelable("SMS_CONFIG");
        // bind 0 is the plain flow, 1 is bind mode, and 2 is bind mode with registerBind; for
        // example, bind=2 sets both flags.
        bindMode = getArguments().getInt("bind", 0) > 0;
        registerBind = getArguments().getInt("bind", 0) == 2;
        if (bindMode) {
            // Takes the presenter from BindFragmentBase's static field; onResume then attaches
            // this fragment as its view.
            setPresenter(BindFragmentBase.presenter);
            view.findViewById(R.id.button_header).setVisibility(View.INVISIBLE);
        }
        // Null when the caller did not pass it; it is forwarded unchanged to whichever callback
        // handles success.
        final ApiResponse registerResponse = getArguments().getParcelable("register_response");
        // Restored before startCountdown runs at the end of initViews, so a cooldown started
        // earlier carries on.
        sendTime = WGSDK.get().getUserContext().getLastSmsTime();
        loadCachedSms();
        submitButton = view.findViewById(R.id.button_submit);
        errorText = view.findViewById(R.id.tv_error_info);
        getCodeButton = view.<TextView>findViewById(R.id.btn_get_code);
        codeInput = view.<ClearEditText>findViewById(R.id.edittext_code);
        phoneInput = view.<ClearEditText>findViewById(R.id.edittext_phone);

        phoneInput.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the edited flag after validating still takes effect in this pass,
                // because updateState reads both values afterwards.
                phoneValid = StringUtils.validKRPhoneNo(s.toString());
                phoneEdited = true;
                updateState();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The typed code is never compared in clear text. md5 of the recipient string
                // followed by the typed code must equal the stored hash, so with no SMS response
                // any code is invalid.
                if (smsResponse != null) {
                    codeValid = smsResponse.getHash()
                            .equals(StringUtils.md5(smsResponse.getTo() + s.toString()));
                } else {
                    codeValid = false;
                }
                codeEdited = true;
                updateState();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a code for the typed number with region "KR" and the same purpose
                // string used when fetching the config.
                ServiceManager.getInstance().getMemberApi().sendSms("", "KR", phoneInput.getText().toString(), "cellphone-verification")
                        .enqueue(new ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleSendResponse(((BaseResponse<SMSResponse>) result));
                            }

                            public void handleSendResponse(BaseResponse<SMSResponse> response) {
                                if (response.isSuccess()) {
                                    errorText.setVisibility(View.GONE);
                                    // The response is kept in memory and saved as JSON, so
                                    // loadCachedSms can restore it until it expires.
                                    smsResponse = response.getData();
                                    if (ServiceManager.getInstance().isDebugMode()) {
                                        // Shows the plain code in a toast only when the service
                                        // manager is in debug mode.
                                        Toast.makeText(getActivity(), "code: " + response.getData().getCode(), Toast.LENGTH_SHORT).show();
                                    }
                                    WGSDK.get().getUserContext().setLastVerificationSms(new Gson().toJson(smsResponse));
                                    // The server's send time becomes the new cooldown start. It
                                    // must be in epoch seconds to match startCountdown.
                                    sendTime = smsResponse.getSendTime();
                                    WGSDK.get().getUserContext().setLastSmsTime(sendTime);
                                    // Starts the cooldown, which disables the get-code button
                                    // until the interval has passed.
                                    startCountdown();
                                } else {
                                    errorText.setVisibility(View.VISIBLE);
                                    errorText.setText(response.getMessage());
                                }
                            }

                            @Override
                            public void onFailed(EventError throwable) {
                                // On a transport failure, onHide runs before the message is shown.
                                VerifyPhoneFragment.this.onHide();
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(throwable.getMessage());
                            }
                        });
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends to the recipient stored in the SMS response, not the number currently in
                // the phone field. smsResponse must be non-null; updateState enables submit only
                // when it is.
                ServiceManager.getInstance().getMemberApi().bindCellphone("", smsResponse.getTo(), "cellphone-verification", codeInput.getText().toString())
                        .enqueue(new ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleVerifyResponse(((BaseResponse<?>) result));
                            }

                            public void handleVerifyResponse(BaseResponse result) {
                                if (result.isSuccess()) {
                                    // bindPresenter is set when the fragment runs in bind mode,
                                    // and the result then goes to the presenter's bind call
                                    // instead of the login callback.
                                    if (bindPresenter != null) {
                                        bindPresenter.getBindCall().onSuccess(registerResponse);
                                    } else {
                                        callback.getLoginCallback().onSuccess(registerResponse);
                                    }
                                } else {
                                    errorText.setVisibility(View.VISIBLE);
                                    errorText.setText(result.getMessage());
                                }
                            }

                            @Override
                            public void onFailed(EventError throwable) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(throwable.getMessage());
                            }
                        });
            }
        });
        codeInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));
        phoneInput.setErrorDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.background_red_border_text));

        // 拦截返回按键
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(backKeyListener);

        // Resumes a countdown left from an earlier send, or shows the idle label if the cooldown
        // has passed.
        startCountdown();
    }

    /**
     * Reattaches this fragment as the view of the shared presenter on every resume, so
     * setBindResult is delivered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bindPresenter != null) {
            bindPresenter.setView(this);
        }
    }

    /**
     * Each keystroke first refreshes the countdown state, then sets outlines, the error label and
     * the buttons. The phone check comes first: an invalid number shows the phone error whatever
     * the code state.
     */
    private void updateState() {
        startCountdown();
        if (!phoneEdited) {
            phoneInput.setStateInputError(false);
        } else {
            phoneInput.setStateInputError(!phoneValid);
        }
        if (!codeEdited) {
            codeInput.setStateInputError(false);
        } else {
            codeInput.setStateInputError(!codeValid);
        }
        if (phoneValid) {
            // The get-code button is enabled only while it shows the idle label; during a
            // countdown the label is a time, so this check fails.
            if (getCodeButton.getText().equals(getString(R.string.wgstring_get_phone_code))) {
                getCodeButton.setEnabled(true);
            }
            // No code error is shown before the code field has been edited.
            if (codeValid || !codeEdited) {
                errorText.setVisibility(View.GONE);
                // A code can be submitted only once one was sent.
                submitButton.setEnabled(smsResponse != null);
            } else {
                errorText.setText(R.string.wgstring_verify_code_error);
                submitButton.setEnabled(false);
                errorText.setVisibility(View.VISIBLE);
            }
        } else {
            errorText.setText(R.string.wgstring_phone_error);
            submitButton.setEnabled(false);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean validate(String errorMessage) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
        return true;
    }

    /**
     * Returns false for every register response.
     */
    @Override
    public boolean validate(ApiResponse registerResponse) {
        return false;
    }

    /**
     * Synchronized because the scheduled task also stops and clears countdownExecutor under this
     * same monitor. For example, with interval 60: if 100 s have passed, the button shows the idle
     * label and any task is shut down; if 20 s have passed, the button is disabled and a task
     * starts if none is running.
     */
    @SuppressLint("SetTextI18n")
    private synchronized void startCountdown() {
        int passed = (int) (System.currentTimeMillis() / 1000 - sendTime);
        if (smsConfig != null) {
            if (smsConfig.getInterval_time() < passed) {
                // At the idle state the button is only disabled here, when the number is invalid;
                // enabling it is left to updateState.
                if (!phoneValid) getCodeButton.setEnabled(false);
                getCodeButton.setText(R.string.wgstring_get_phone_code);
                if (countdownExecutor != null) {
                    countdownExecutor.shutdown();
                    countdownExecutor = null;
                }
            } else {
                getCodeButton.setEnabled(false);
                if (countdownExecutor == null) {
                    // The task starts with zero delay and then repeats every second, so the label
                    // updates at once. The null check keeps repeated calls from starting a second
                    // task.
                    countdownExecutor = Executors.newSingleThreadScheduledExecutor();
                    countdownExecutor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            // Stops itself once the fragment is no longer added, so no further
                            // posts target a detached view.
                            if (!isAdded()) {  // Fragment被移除或未attach的时候退出倒计时
                                synchronized (VerifyPhoneFragment.this) {
                                    if (countdownExecutor != null) countdownExecutor.shutdown();
                                    countdownExecutor = null;
                                }
                                return;
                            }
                            int passed = (int) (System.currentTimeMillis() / 1000 - sendTime);
                            int remaining = smsConfig.getInterval_time() - passed;
                            // When the interval has run out, the task shuts itself down and posts
                            // the idle label and an enabled button to the UI thread.
                            if (remaining <= 0) {
                                synchronized (VerifyPhoneFragment.this) {
                                    if (countdownExecutor != null) countdownExecutor.shutdown();
                                    countdownExecutor = null;
                                }
                                getCodeButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getCodeButton.setEnabled(true);
                                        getCodeButton.setText(R.string.wgstring_get_phone_code);
                                    }
                                });
                            } else {
                                getCodeButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The remaining time is computed again inside the posted
                                        // runnable, so the label matches the moment it actually
                                        // runs.
                                        int passed = (int) (System.currentTimeMillis() / 1000 - sendTime);
                                        int remaining = smsConfig.getInterval_time() - passed;
                                        getCodeButton.setText(StringUtils.getS2M(remaining));
                                    }
                                });
                            }
                        }
                    }, 0, 1, TimeUnit.SECONDS);
                }
            }
        } else {
            // With no SMS configuration there is no cooldown to apply, and the button stays
            // disabled.
            getCodeButton.setEnabled(false);
        }
    }

    /**
     * Restores the last sent SMS from the user context. A cached response whose expiry, in epoch
     * seconds, is at or before now is dropped; for example, with expiry T, loading at T gives
     * null. Any cached code therefore stops validating once it expires.
     */
    private void loadCachedSms() {
        String data = WGSDK.get().getUserContext().getLastVerificationSms();
        if (data != null && !data.isEmpty()) {
            smsResponse = new Gson().fromJson(data, SMSResponse.class);
            if (smsResponse.getExpired() <= System.currentTimeMillis() / 1000) {
                smsResponse = null;
            }
        } else {
            smsResponse = null;
        }
    }

    /**
     * Stores the presenter that decides, in the submit handler, whether success goes to the bind
     * call or the login callback.
     */
    @Override
    public void setPresenter(BindContract.BindPresenter presenter) {
        bindPresenter = presenter;
    }

    /**
     * Handles the bind outcome reported by the presenter, after calling onHide. Success clears the
     * cached bind and shows a dialog whose message depends on registerBind; its button calls
     * onBack three times. Failure offers a retry, which calls onShow and WGSDK.retryBind, and a
     * cancel button with no listener, which only closes the dialog.
     */
    @Override
    public void setBindResult(boolean success) {
        onHide();
        if (success) {
            WGSDK.get().removeCacheBind();
            new com.obmevio.android.widget.AlertDialogBuilder(getActivity()).initView(R.layout.alert_dialog_vertical_btn_layout)
                    .setTitle(getString(R.string.wgstring_account_bind_success_title))
                    .setMessage(getString(registerBind ? R.string.wgstring_account_regedit_bind_success : R.string.wgstring_account_bind_success))
                    .setNegativeButton(getString(R.string.wgstring_account_bind_success_next), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBack();
                            onBack();
                            onBack();
                        }
                    })
                    .show();
        } else {
            DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.wgstring_bind_failed)
                    .setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onShow();
                            WGSDK.get().retryBind();
                        }
                    })
                    .setNegativeButton(R.string.wgstring_cancel, null));
        }
    }
}
