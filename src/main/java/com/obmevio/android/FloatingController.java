/*
 * Manages the SDK's in-game overlay on a host activity: a floating button, a full-screen panel
 * whose fragments live in a container view, a cover view, a loading dialog and a billing handler.
 * The constructor builds these and registers application-wide lifecycle callbacks that tie billing
 * queries, a broadcast receiver and login timers to the host activity's start, resume and pause.
 * Clicking the button hides it and opens the panel with a root fragment. Later fragments go on the
 * back stack, and onBack either pops them or closes the panel and brings the button back. release
 * undoes the registrations and clears the activity, so methods that touch the activity cannot be
 * called after it.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obmevio.android.api.response.PollData;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.BillingHandler;
import com.obmevio.android.billing.BillingManager;
import com.obmevio.android.billing.OneStoreBillingHandler;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.home.WidgetListFragment;
import com.obmevio.android.home.poll.QuestionnaireFragment;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.SystemUtils;
import com.obmevio.android.widget.view.FloatBall;
import com.obmevio.android.widget.view.FragmentCallback;

public final class FloatingController implements View.OnKeyListener, View.OnTouchListener, FragmentCallback {
    private FloatBall floatButton;
    /**
     * Holds either the cover view or the main panel, whichever was shown last; both hide methods
     * remove whatever it holds and then clear it.
     */
    private View overlayView;

    private Activity activity;
    private DialogHelper loadingHelper;

    /**
     * Stays null when the type given to the constructor is neither 0 nor 1, or when the matching
     * billing library class cannot be loaded.
     */
    private BillingHandler billing;

    private FragmentActionReceiver actionReceiver;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * The lifecycle callbacks fire for every activity in the application, so each one first checks
     * that the event belongs to the stored activity. They are unregistered when that activity is
     * destroyed or the controller is released.
     */
    FloatingController(Activity act, int type, String key) {
        activity = act;
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity act) {
                // Purchases are queried again each time the host activity starts, including when
                // it returns from the background.
                if (activity == act && billing != null) {
                    billing.queryPurchases2();
                }
            }

            @Override
            public void onActivityResumed(Activity act) {
                // Acts only once the SDK is initialized. Registering the receiver here pairs with
                // the unregister in onActivityPaused, so it listens only while the activity is in
                // the foreground.
                if (activity == act && WGSDK.isInit()) {
                    if (actionReceiver != null) {
                        actionReceiver.registerReceiver(act);
                    }
                    if (floatButton != null) {
                        floatButton.updateLayout();
                    }
                    Log.e("-----", "game- resume");
                    // While the SDK is in login state, every resume starts the login activity
                    // again.
                    if (WGSDK.get().isLoginState()) {
                        Log.e("-----", "game- reset Login");
                        WGSDK.get().startLoginActivity();
                    }
                    // The login continue timer restarts on each resume and is stopped again in
                    // onActivityPaused.
                    WGSDK.get().startLoginContinueTimer();

                    WGSDK.get().loadCache();
                }
            }

            @Override
            public void onActivityPaused(Activity act) {
                if (activity == act && WGSDK.isInit()) {
                    if (actionReceiver != null) {
                        actionReceiver.unregisterReceiver(act);
                    }
                    WGSDK.get().stopLoginContinueTimer();
                }
            }

            @Override
            public void onActivityDestroyed(Activity act) {
                if (activity == act) {
                    // Unregisters itself, so later events for any activity no longer reach this
                    // controller. The float button and the billing handler are destroyed together
                    // with the host activity.
                    act.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if (floatButton != null) {
                        floatButton.destroy();
                    }
                    if (billing != null) {
                        billing.destroy();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });


        // The cover view is added before anything else and occupies overlayView until
        // hideCoverView or hideMainView removes it.
        showCoverView();

        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_float_button, null);
        floatButton = new FloatBall(contentView, WindowManager.LayoutParams.TYPE_APPLICATION, activity);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a poll is showing, the click is ignored, so the panel cannot be opened
                // over it.
                if (findPollFragment() != null) {
                    return;
                }

                hideFloatButton();

                showMainView();
                // The root fragment gets no back stack entry. With only that fragment showing, the
                // back stack count is zero, and onBack closes the panel.
                replaceFragmentOptionalBack(new WidgetListFragment(), false);
            }
        });
        // The button starts hidden; it appears only when showFloatButton is called.
        floatButton.hide();

        loadingHelper = new DialogHelper(act);

        try {
            // Type 0 selects BillingManager and type 1 the OneStore handler. Each first loads a
            // class by name; if that class is missing, ClassNotFoundException is only logged and
            // billing stays null.
            if (type == 0) {
                Class.forName("com.android.billingclient.api.b");
                billing = new BillingManager(act, key);
            } else if (type == 1) {
                Class.forName("com.onestore.iap.api.PurchaseClient");
                billing = new OneStoreBillingHandler(act, key, this);
            }
        } catch (ClassNotFoundException e) {
            Log.e(WGSDK.TAG, "Not support Billing Client.");
        }

        // Adds a fragment with no container view under the tag proxy, which findProxyFragment
        // looks up.
        activity.getFragmentManager().beginTransaction().add(new SdkFragment(), "proxy").commit();

        // The receiver gets this controller as its FragmentCallback. It is registered here, before
        // the first resume registers it again.
        actionReceiver = new FragmentActionReceiver(this);
        actionReceiver.registerReceiver(activity);
    }

    void setFloatPosition(String position) {
        floatButton.moveToPosition(position);
    }

    void setFloatSize(int size) {
        // A size of zero or below falls back to 12. For example, setFloatSize(0) passes 12 to the
        // ball, while setFloatSize(20) passes 20.
        if (size <= 0) {
            size = 12;
        }

        floatButton.setBallSize(size);
    }

    void showFloatButton() {
        floatButton.show();
    }

    void hideFloatButton() {
        if (floatButton != null) {
            floatButton.hide();
        }
    }

    private void showMainView() {
        overlayView = activity.getLayoutInflater().inflate(R.layout.layout_main, null);
        overlayView.setOnKeyListener(this);
        overlayView.setOnTouchListener(this);
        // Focus is requested so that the panel's key listener receives the back key. The panel is
        // added over the activity's content at full width and height.
        overlayView.requestFocus();

        activity.addContentView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    void hideMainView() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }

        overlayView = null;
    }

    private void showCoverView() {
        overlayView = activity.getLayoutInflater().inflate(R.layout.layout_main_cover, null);
        activity.addContentView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    void hideCoverView() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }

        overlayView = null;
    }

    void setAutoHide(boolean autoHide) {
        floatButton.setAutoHide(autoHide);
    }

    void setTrashPosition(String trashPosition) {
        floatButton.setTrashPosition(trashPosition);
    }

    @Override
    public void addFragment(Fragment fragment) {
        // Adds the fragment without replacing the current one and without a back stack entry, so
        // several fragments can share the container.
        activity.getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    public void pushFragment(Fragment fragment) {
        replaceFragmentOptionalBack(fragment, true);
    }

    /**
     * With addToBackStack true the transaction is pushed onto the back stack, which is how onBack
     * decides whether to pop or close.
     */
    private void replaceFragmentOptionalBack(Fragment fragment, boolean addToBackStack) {
        replaceFragmentWithTag(fragment, addToBackStack, null);
    }

    private void replaceFragmentWithTag(Fragment fragment, boolean addToBackStack, String tag) {
        // Commits nothing when the activity has no view with the container id.
        if (activity.findViewById(R.id.container) == null) {
            return;
        }

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    Fragment findProxyFragment() {
        return activity.getFragmentManager().findFragmentByTag("proxy");
    }

    private Fragment findPollFragment() {
        return activity.getFragmentManager().findFragmentByTag("poll");
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of the back key is handled, and it is always consumed. While a poll is
        // showing, it is swallowed without closing anything.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (findPollFragment() != null) {
                    return true;
                }

                onBack();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch, so taps on the full-screen panel do not fall through to the views
        // beneath it.
        return true;
    }

    @Override
    public void onShow() {
        // Posted to the UI thread so that callers on any thread can use it. The null check covers
        // a runnable that runs after release has cleared the helper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingHelper != null) {
                    loadingHelper.showProgress();
                }
            }
        });
    }

    @Override
    public void onHide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingHelper != null) {
                    loadingHelper.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBack() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.hideKeyboard(activity);

                // A count of zero means only the root fragment is showing, so the panel closes and
                // the button returns. A poll is always on the back stack, because showPoll adds it
                // that way. It is popped at once and the panel is closed without bringing the
                // button back. Any other entry is popped asynchronously.
                if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
                    hideMainView();
                    showFloatButton();
                } else {
                    if (findPollFragment() != null) {
                        activity.getFragmentManager().popBackStackImmediate();
                        hideMainView();
                    } else {
                        activity.getFragmentManager().popBackStack();
                    }
                }
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any progress dialog is dismissed before the message dialog is shown.
                loadingHelper.hideProgress();

                DialogHelper.showMessage(activity, message);
            }
        });
    }

    void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        billing.setBeforePurchaseCallback(callback);
    }

    void setPurchaseCallback(PurchaseCallback callback) {
        billing.setPurchaseCallback(callback);
    }

    void purchaseItem(String transactionId, String productType, String productId, String productName, String productPrice) {
        billing.purchase(transactionId, productType, productId, productName, productPrice);
    }

    void purchaseItemWithExtra(String transactionId, String productType, String productId, String productName, String productPrice, String extra) {
        billing.purchaseWithPayload(transactionId, productType, productId, productName, productPrice, extra);
    }

    BillingHandler getBilling() {
        return billing;
    }

    boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
        // With no billing handler, this reports the result as not handled.
        if (billing == null) {
            return false;
        }

        return billing.onActivityResult(requestCode, responseCode, data);
    }

    void showPoll(PollData data) {
        // The panel is added before the replace, since replaceFragmentWithTag skips the commit
        // when no container view is found. The tag poll and the back stack entry are what the
        // click, key and onBack checks look for.
        showMainView();

        Fragment fragment = new QuestionnaireFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_POLL", data);
        fragment.setArguments(bundle);
        replaceFragmentWithTag(fragment, true, "poll");
    }

    void release() {
        // The receiver and the lifecycle callbacks are unregistered while activity is still set,
        // because both calls go through it; activity is cleared afterwards.
        if (actionReceiver != null) {
            actionReceiver.unregisterReceiver(activity);
        }
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

        activity = null;
        loadingHelper = null;
        if (billing != null) {
            billing.destroy();
        }
        billing = null;
        // Removes and clears overlayView, whichever view it holds.
        hideMainView();
        if (floatButton != null) {
            floatButton.hide();
        }
        floatButton = null;
        hideCoverView();
    }
}
