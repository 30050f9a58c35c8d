/*
 * Shared base for the SDK home screens. It inflates the subclass layout, wires an optional header
 * back button, and hands the view to initViews once the SDK is initialised. Navigation and the
 * progress indicator are driven by local broadcasts through the activity (replace fragment, pop
 * back stack, show and hide progress), which take effect only where a receiver is registered.
 * userContext is filled from WGSDK only on the initialised path.
 */
package com.obmevio.android.home;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.provider.UserSession;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.widget.view.ViewCallback;

public abstract class BaseFragment extends Fragment implements ViewCallback {
    protected UserSession userContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);

        View button = view.findViewById(R.id.button_header);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
        }

        // Without an initialised SDK no view is returned, so initViews never runs and userContext
        // stays null; the header listener set above is discarded along with the view.
        if (!WGSDK.isInit()) {
            return null;
        }

        userContext = WGSDK.get().getUserContext();
        initViews(view);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected void replaceFragment(Class<?> clazz) {
        replaceFragmentWithArgs(clazz, null);
    }

    protected void replaceFragmentWithArgs(Class<?> clazz, Bundle bundle) {
        // The class travels as a Serializable extra, and bundle may be null when called through
        // replaceFragment.
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("com.obmevio.android.action.REPLACE_FRAGMENT")
                        .putExtra("EXTRA_FRAGMENT", clazz)
                        .putExtra("EXTRA_ARGS", bundle));
    }

    @Override
    public void onBack() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.POP_BACK_STACK"));
    }

    @Override
    public void onShow() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.SHOW_PROGRESS"));
    }

    @Override
    public void onHide() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.HIDE_PROGRESS"));
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    @Override
    public void showMessage(String message) {
        // Hides the progress indicator first, so callers need not call onHide before reporting a
        // message.
        onHide();
        DialogHelper.showMessage(getActivity(), message);
    }
}
