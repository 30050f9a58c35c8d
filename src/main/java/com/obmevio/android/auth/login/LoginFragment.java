/*
 * Shows the account that is already signed in, with its display name and an icon chosen by login
 * type, on top of the quick-login layout built by QuickLoginFragment. For Line accounts the avatar
 * is fetched as a rounded bitmap. Tapping the picture or the name installs a response filter on
 * callback and then calls callback.autoLogin(). That filter's validate(ApiResponse) requests the
 * "cellphone-verification" SMS configuration and hands its data, together with the login response,
 * to VerifyPhoneFragment. The boolean argument "simple" hides every login and policy button, so
 * that only the current account is left on screen.
 */
package com.obmevio.android.auth.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevio.android.LoginContract;
import com.obmevio.android.R;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.SMSConfig;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.signup.VerifyPhoneFragment;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.view.RoundedBitmapImageViewTarget;

public class LoginFragment extends QuickLoginFragment {

    /**
     * Read from the "simple" argument in initViews; it stays false when the fragment has no
     * arguments.
     */
    private boolean simpleMode;
    // Held here while the screen lives: the presenter keeps its response filter only weakly.
    private LoginContract.ResponseFilter accountFilter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login;
    }

    @Override
    protected void initViews(View containerView) {
        // The superclass finds and wires the quick-login buttons first, and the simple-mode block
        // below hides those same fields, so this call has to stay ahead of it.
        super.initViews(containerView);
        if (getArguments() != null) {
            simpleMode = getArguments().getBoolean("simple");
        }
        ImageView pictureImage = containerView.findViewById(R.id.imageview_user_picture);
        TextView typeText = containerView.findViewById(R.id.textview_account_type);
        TextView nameText = containerView.findViewById(R.id.textview_name);
        pictureImage.setOnClickListener(accountClickListener);
        nameText.setOnClickListener(accountClickListener);

        nameText.setText(userContext.getDisplayName());
        // A login type with no case here leaves the picture as the layout sets it.
        switch (userContext.getLoginType()) {
            case ObmeVio:
                pictureImage.setImageResource(R.drawable.btn_circle_obmevio);
                break;
            case Google:
                pictureImage.setImageResource(R.drawable.btn_circle_google);
                break;
            case Facebook:
                pictureImage.setImageResource(R.drawable.ic_bottonin_facebook);
                break;
            case Line:
                // Glide loads the Line avatar asynchronously (or at once from its memory cache), so
                // the icon set first shows until the rounded bitmap arrives.
                pictureImage.setImageResource(R.drawable.ic_bottonin_line);
                Glide.with(this)
                        .asBitmap()
                        .load(userContext.getPicture())
                        .centerCrop()
                        .placeholder(R.drawable.ic_bottonin_line)
                        .into(new RoundedBitmapImageViewTarget(pictureImage));
                break;
            case Guest:
                pictureImage.setImageResource(R.drawable.ic_googleplay_gamecenter);
                break;
        }

        // INVISIBLE rather than GONE keeps the hidden buttons' space in the layout, so the account
        // picture and name stay in place.
        if (simpleMode) {
            guestButton.setVisibility(View.INVISIBLE);
            googleButton.setVisibility(View.INVISIBLE);
            facebookButton.setVisibility(View.INVISIBLE);
            lineButton.setVisibility(View.INVISIBLE);
            obmevioButton.setVisibility(View.INVISIBLE);
            policyButton.setVisibility(View.INVISIBLE);
            privacyButton.setVisibility(View.INVISIBLE);
        }
    }

    // Logs in again with the current account; a successful login continues to phone verification.
    private View.OnClickListener accountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The new filter is stored in accountFilter as well as passed on, so a strong
            // reference lives as long as this fragment; each click replaces the previous filter.
            callback.setResponseFilter(accountFilter = new LoginContract.ResponseFilter() {

                @Override
                public boolean validate(final ApiResponse apiResponse) {
                    // validate returns true before this request answers; the move to
                    // VerifyPhoneFragment happens later, in its callback.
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
                                // VerifyPhoneFragment receives the SMS settings under "SMS_CONFIG"
                                // and the original login response under "register_response".
                                replaceFragmentWithArgs(VerifyPhoneFragment.class, args);
                            } else {
                                // When the SMS response is unsuccessful, and also when the request
                                // fails, the message shown is the login response's own message.
                                showMessage(apiResponse.getMessage());
                            }
                        }

                        @Override
                        public void onFailed(EventError e) {
                            showMessage(apiResponse.getMessage());
                        }
                    });
                    return true;
                }

                @Override
                public boolean validate(String errorMessage) {
                    // The String variant returns false for every error message.
                    return false;
                }
            });

            // The filter is registered before autoLogin starts, so it is already in place when the
            // login result comes back.
            callback.autoLogin();
        }
    };
}
