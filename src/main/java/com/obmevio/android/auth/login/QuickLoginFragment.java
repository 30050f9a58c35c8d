/*
 * Builds the quick-login screen. The guest, Google, Facebook and Line buttons hand off to
 * callback, the ObmeVio button opens ManualLoginFragment, and two links open WebViewFragment with
 * the terms page or the privacy page. The guest and Line buttons are removed when WGSDK does not
 * enable them. The buttons are kept in protected fields, so a subclass such as LoginFragment can
 * call this initViews and then change their visibility.
 */
package com.obmevio.android.auth.login;

import android.os.Bundle;
import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.AuthFragment;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.home.WebViewFragment;

public class QuickLoginFragment extends AuthFragment {

    /**
     * Protected so that subclasses can reach them; they are assigned in initViews and stay null
     * until it has run.
     */
    protected View guestButton;
    protected View googleButton;
    protected View facebookButton;
    protected View lineButton;
    protected View obmevioButton;
    protected View policyButton;
    protected View privacyButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login_quickly;
    }

    @Override
    protected void initViews(View containerView) {
        guestButton = containerView.findViewById(R.id.textview_guest_login);
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onGuestLoginClick();
            }
        });


        // GONE takes the guest button out of the layout entirely when guest login is off.
        guestButton.setVisibility(WGSDK.get().isEnableGuest() ? View.VISIBLE : View.GONE);


        googleButton = containerView.findViewById(R.id.view_google_login);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.loginWith(LoginProvider.Google);
            }
        });

        facebookButton = containerView.findViewById(R.id.view_fb_login);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.loginWith(LoginProvider.Facebook);
            }
        });

        lineButton = containerView.findViewById(R.id.view_line_login);
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.loginWith(LoginProvider.Line);
            }
        });

        // Line follows the same rule as guest; the Google, Facebook and ObmeVio buttons stay
        // visible in every case.
        lineButton.setVisibility(WGSDK.get().isEnableLine() ? View.VISIBLE : View.GONE);

        obmevioButton = containerView.findViewById(R.id.view_obmevio_login);
        obmevioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ObmeVio accounts log in with account and password on a separate screen instead
                // of through callback.
                replaceFragment(ManualLoginFragment.class);
            }
        });

        policyButton = containerView.findViewById(R.id.textview_user_policy);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The "type" string is the only argument passed to WebViewFragment: "Terms of
                // Service" here and "Privacy Policy" for the next link.
                args.putString("type", "Terms of Service");
                replaceFragmentWithArgs(WebViewFragment.class, args);
            }
        });

        privacyButton = containerView.findViewById(R.id.textview_bulletin);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("type", "Privacy Policy");
                replaceFragmentWithArgs(WebViewFragment.class, args);
            }
        });
    }
}
