/*
 * Pairs a bind view with a presenter. The view owns its presenter and receives bind results. The
 * presenter runs the bind, accepts a response filter for errors and exposes its bind callback to
 * other screens.
 */
package com.obmevio.android.home.bind;

import com.obmevio.android.ActionCallback;
import com.obmevio.android.LoginContract;
import com.obmevio.android.PresenterHolder;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;

public interface BindContract {
    interface BindView extends PresenterHolder<BindPresenter>, BindResultCallback {

    }

    interface BindPresenter extends ActionCallback {

        void setView(BindView view);

        void bind(String oldAccountId, String account, String password, String extraCode, boolean isNewAccount);

        void setErrorHandler(LoginContract.ResponseFilter responseFilter);

        ApiCallback<ApiResponse> getBindCall();
    }
}
