/*
 * Pairs the question-category view, which holds its presenter and shows category data, with a
 * presenter driven by a single action callback.
 */
package com.obmevio.android.home.question;

import com.obmevio.android.ActionCallback;
import com.obmevio.android.PresenterHolder;
import com.obmevio.android.api.response.ResponseData;

public interface QuestionContract {
    interface QuestionView extends PresenterHolder<QuestionPresenter>{
        void showCategories(ResponseData responseData);
    }

    interface QuestionPresenter extends ActionCallback {

    }
}
