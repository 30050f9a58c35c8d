/*
 * Presenter for the question category step. onAction requests the service categories and forwards
 * the returned data to the view's showCategories, or the error message to showMessage.
 */
package com.obmevio.android.home.question;

import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;

public class CategoryPresenter implements QuestionContract.QuestionPresenter {

    private QuestionContract.QuestionView view;

    /**
     * Registers itself with the view on construction, so creating the presenter is enough to wire
     * it up.
     */
    CategoryPresenter(QuestionContract.QuestionView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void onAction() {
        ServiceManager.getInstance()
            .getMemberApi()
            .getServiceCategories("")
            .enqueue(new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((ApiResponse) result);
                }

                public void handleResponse(ApiResponse response) {
                    // Passes the data through unchanged, even when it is null; showCategories
                    // checks for null.
                    view.showCategories(response.getData());
                }

                @Override
                public void onFailed(EventError error) {
                    view.showMessage(error.getMessage());
                }
            });
    }
}
