/*
 * Hosts the login flow. It refuses to start before the SDK is initialised, builds a LoginPresenter
 * on the SDK user context, and on a fresh start picks the first fragment from the launch extras.
 * Fragments live in container_wg and are wired to the presenter whenever they are AuthFragments,
 * while the presenter drives the screen back through the LoginView methods. Sign-in activity
 * results go to the presenter and all others to the SDK. A finished login reaches the SDK login
 * listener or returns as the activity result.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.AuthFragment;
import com.obmevio.android.auth.bulletin.BulletinFragment;
import com.obmevio.android.auth.login.LoginFragment;
import com.obmevio.android.auth.login.ManualLoginFragment;
import com.obmevio.android.auth.login.QuickLoginFragment;
import com.obmevio.android.auth.policy.PolicyFragment;
import com.obmevio.android.auth.signup.VerifyPhoneFragment;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.ImageFileUtils;
import com.obmevio.android.utility.SystemUtils;
import com.obmevio.android.widget.AlertDialogBuilder;
import com.obmevio.android.widget.view.FragmentCallback;

public class WGLoginActivity extends FragmentActivity implements LoginContract.LoginView, FragmentCallback {

    /**
     * Intent extra keys: a non-empty account and password start an immediate login, background
     * names the backdrop image file, response carries the result back, and simple marks the login
     * fragment used for that immediate login.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_SIMPLE = "simple";
    public static final String EXTRA_BACKGROUND = "background";

    private LoginContract.LoginPresenter presenter;

    /**
     * Created in initViews and registered with this activity only between onResume and onPause.
     */
    private FragmentActionReceiver actionReceiver;
    private DialogHelper progressHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
    	super.attachBaseContext(SystemUtils.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below calls WGSDK.get(), so without init the activity closes before inflating
        // a layout or creating the presenter.
        if (!WGSDK.isInit()) {
            Log.e(WGSDK.TAG, "please init sdk first");
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        setPresenter(new LoginPresenter(this, WGSDK.get().getUserContext()));
        initViews();
        // On recreation the fragment manager restores the fragments already shown, so running the
        // flow again would stack duplicate screens.
        if (savedInstanceState != null) return;
        startLoginFlow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionReceiver.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionReceiver.unregisterReceiver(this);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    private void initViews() {
        this.progressHelper = new DialogHelper(this);
        this.actionReceiver = new FragmentActionReceiver(this);
        setBackgroundImage(getIntent().getStringExtra(EXTRA_BACKGROUND));
    }

    private void setBackgroundImage(String fileName) {
        ImageView background = findViewById(R.id.imageview_background);
        background.setImageBitmap(ImageFileUtils.loadBitmap(this, fileName));
    }

    private void startLoginFlow() {
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String password = getIntent().getStringExtra(EXTRA_PASSWORD);

        // Both values must be non-empty; for example, an account with an empty password takes the
        // else branch and shows a login screen without logging in.
        boolean simple = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
        if (simple) {
            // The login request starts before the fragment is shown; the fragment gets simple =
            // true in its arguments and stays off the back stack.
            presenter.login(account, password);
            AuthFragment fragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_SIMPLE, true);
            fragment.setArguments(bundle);
            showFragment(fragment, false);
        } else {
            // A saved account gets the login screen with that account, others the quick login
            // screen; neither goes onto the back stack.
            showFragment(presenter.isLoggedIn() ? new LoginFragment() : new QuickLoginFragment(), false);

            // The bulletin goes on the back stack over the first screen, so back from it returns
            // there.
            if (presenter.shouldShowBulletin()) {
                pushFragment(new BulletinFragment());
            }
            if (presenter.shouldShowPolicy()) {
                // A stored policy version of -1 (none agreed yet) opens the policy screen right
                // away; any other version first asks through a dialog.
                if (WGSDK.get().getUserContext().getPolicyVersion() == -1) {
                    // The policy tag lets onBackPressed find this screen and ignore back while it
                    // is shown.
                    replaceFragment(new PolicyFragment(), true, "policy");
                } else {
                    // The dialog's only button is the negative one, and it opens the same tagged
                    // policy screen on the back stack.
                    new AlertDialogBuilder(getActivity())
                            .initView(R.layout.alert_dialog_vertical_btn_layout)
                            .setTitle(getString(R.string.wgstring_update_policy_title))
                            .setMessage(getString(R.string.wgstring_update_policy))
                            .setNegativeButton(
                                    getString(R.string.wgstring_update_policy_go),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            replaceFragment(new PolicyFragment(), true, "policy");
                                        }
                                    }
                            ).show();
                }
            }
        }
    }

    @Override
    public void pushFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, null);
    }

    private void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // Without the container_wg view in the current layout, the call does nothing.
        if (findViewById(R.id.container_wg) == null) return;

        // AuthFragments get the presenter as their callback before the commit, so their actions
        // reach it.
        if (fragment instanceof AuthFragment) {
            ((AuthFragment) fragment).setCallback(presenter);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // A VerifyPhoneFragment always gets the tag bind, whatever tag was passed, so
        // onBackPressed can find it and check its bind mode.
        if (fragment instanceof VerifyPhoneFragment) {
            transaction.replace(R.id.container_wg, fragment, "bind");
        } else {
            transaction.replace(R.id.container_wg, fragment, tag);
        }

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void addFragment(Fragment fragment) {
        // Unlike replaceFragment, this puts the fragment on top of the current one, always on the
        // back stack, with no tag and no container check.
        if (fragment instanceof AuthFragment) {
            ((AuthFragment) fragment).setCallback(presenter);
        }
        getFragmentManager()
                .beginTransaction()
                .add(R.id.container_wg, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1002, 1003 and 1007 pass only the data to onGoogleSignInResult,
        // onGuestSignInResult and onLineSignInResult; other codes reach the SDK only if it is
        // initialised.
        if (requestCode == 1002) {
            presenter.onGoogleSignInResult(data);
        } else if (requestCode == 1003) {
            presenter.onGuestSignInResult(data);
        } else if (requestCode == 1007) {
            presenter.onLineSignInResult(data);
        } else if (WGSDK.isInit()) {
            WGSDK.get().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showGuestWarning() {
        // A user with a saved account sees the stronger second warning text and button label.
        int messageResId = presenter.isLoggedIn() ?
                R.string.wgstring_guest_warning_twice_message :
                R.string.wgstring_guest_warning_message;
        int actionResId = presenter.isLoggedIn() ?
                R.string.wgstring_guest_warning_twice_ok :
                R.string.wgstring_guest_warning_ok;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.wgstring_guest_warning_title)
                .setMessage(messageResId)
                .setPositiveButton(actionResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts guest sign-in; cancel has no listener and only closes
                        // the dialog.
                        presenter.startGuestSignIn();
                    }
                })
                .setNegativeButton(R.string.wgstring_cancel, null);

        DialogHelper.showDialog(builder);
    }

    @Override
    public void showGuestBindWarning() {
        // The single button opens the manual login screen on the back stack; this warning has no
        // cancel button.
        DialogHelper.showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.wgstring_guest_bind_warning_title)
                .setMessage(R.string.wgstring_guest_bind_warning_message)
                .setPositiveButton(R.string.wgstring_wg_member_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushFragment(new ManualLoginFragment());
                    }
                })
        );
    }

    @Override
    public void finishWithResponse(ApiResponse response) {
        // The SDK login state is cleared first; a registered login listener then gets the response
        // and no activity result is set, otherwise the response goes into the launching intent,
        // returned with RESULT_OK.
        WGSDK.get().setLoginState(false);
        if (WGSDK.get().getLoginListener() != null) {
            WGSDK.get().getLoginListener().onLoginSuccess(response);
        } else {
            Intent data = getIntent();
            data.putExtra(EXTRA_RESPONSE, response);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onShow() {
        // Posted to the UI thread so callers on other threads can show progress; the null check
        // covers calls made before initViews.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHelper != null) {
                    progressHelper.showProgress();
                }
            }
        });
    }

    @Override
    public void onHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHelper != null) {
                    progressHelper.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBack() {
        // Unlike onShow and onHide, this has no null check, so it must not run before initViews.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHelper.hideProgress();
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        // Progress is hidden before the message appears, so an error message also ends any
        // progress display.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHelper.hideProgress();
                DialogHelper.showMessage(getActivity(), message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, back is ignored, so back never closes this activity from its
        // first screen; otherwise the policy screen, or a bind fragment in bind mode, also blocks
        // it.
        if (getFragmentManager().getBackStackEntryCount() > 0) {

            if (getFragmentManager().findFragmentByTag("policy") != null) {
                return;
            }
            if ((getFragmentManager().findFragmentByTag("bind") != null)
                    && ((VerifyPhoneFragment) getFragmentManager().findFragmentByTag("bind")).isBindMode()) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // When onCreate finished early, progressHelper is null here and the null check in onHide
        // skips it.
        onHide();
    	super.onDestroy();
    }

    @Override
    public void showLoginMessage(String loginType, String displayName) {
        // No toast appears while finishing; for loginType Guest and displayName user1 the text is
        // "Guest: user1" followed by the wgstring_logining string, centred and shown for the long
        // duration.
        if (isFinishing()) return;
        Toast toast = Toast.makeText(
                getApplicationContext(),
                loginType + ": " + displayName + getString(R.string.wgstring_logining),
                Toast.LENGTH_LONG
        );
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void setBindResult(boolean bound) {
        // Success hands on to presenter.onBindComplete; failure hides progress and offers a retry
        // that shows progress again and calls WGSDK.get().retryBind, while cancel leaves the
        // screen as is.
        if (bound) {
            presenter.onBindComplete();
        } else {
            onHide();
            DialogHelper.showDialog(new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.wgstring_login_failed, presenter.getDisplayName()))
                    .setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onShow();
                            WGSDK.get().retryBind();
                        }
                    })
                    .setNegativeButton(R.string.wgstring_cancel, null)
            );
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
