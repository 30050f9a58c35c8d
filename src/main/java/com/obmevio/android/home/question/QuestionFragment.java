package com.obmevio.android.home.question;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.model.QuestionInfo;

/**
 * First step of a support question: the subject. It also tells of answers waiting, which open
 * their page in the browser.
 */
public class QuestionFragment extends BaseFragment {
    private EditText subjectInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step1;
    }

    @Override
    protected void initViews(View view) {
        final TextView repliesText = view.findViewById(R.id.textview_replies);
        ServiceManager.getInstance().getMemberApi().getReplyNotify("").enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(final ApiResponse response) {
                // A missing or zero count shows no notice, and the view keeps its layout
                // visibility.
                if (!isAdded() || response.getData() == null || response.getData().getCount() <= 0) {
                    return;
                }
                repliesText.setText(getString(R.string.wg_home_replies, response.getData().getCount()));
                repliesText.setVisibility(View.VISIBLE);
                repliesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A notice without a link is shown but does nothing on tap.
                        if (!TextUtils.isEmpty(response.getData().getLink())) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getData().getLink())));
                        }
                    }
                });
            }

            @Override
            public void onFailed(EventError error) {
                // the notice is only a hint; without it the question can still be asked
            }
        });

        // Next starts in whatever enabled state the layout gives it; the watcher only updates it
        // after an edit.
        final View nextButton = view.findViewById(R.id.button_next);
        subjectInput = view.findViewById(R.id.edittext_subject);
        subjectInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A whitespace-only subject keeps Next disabled; the same trim is applied when the
                // subject is saved.
                nextButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new QuestionInfo starts on each tap, so this step sets only the subject.
                QuestionInfo questionInfo = new QuestionInfo();
                questionInfo.subject = subjectInput.getText().toString().trim();
                Bundle bundle = new Bundle();
                // Later steps read the question from this key, so it must not change here alone.
                bundle.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                replaceFragmentWithArgs(QuestionCategoryFragment.class, bundle);
            }
        });
    }
}
