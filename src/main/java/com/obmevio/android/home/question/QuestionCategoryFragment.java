/*
 * Second step of the question flow. The user picks a category and then a type from two spinners
 * filled from the presenter's reply, and the choices are written into the QuestionInfo received in
 * the arguments. Changing the category refills the type spinner from the types attached to that
 * category. Position 0 in either spinner counts as no choice. The next button only passes the same
 * QuestionInfo on to QuestionDescFragment once both spinners are past position 0.
 */
package com.obmevio.android.home.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.obmevio.android.R;
import com.obmevio.android.api.response.QuestionCategoryData;
import com.obmevio.android.api.response.QuestionTypeData;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.home.questiondetail.QuestionDescFragment;
import com.obmevio.android.widget.view.DropdownAdapter;

public class QuestionCategoryFragment extends BaseFragment implements QuestionContract.QuestionView {

    @Override
    public void setPresenter(QuestionContract.QuestionPresenter presenter) {
        this.presenter = presenter;
    }

    private ArrayAdapter<QuestionCategoryData> categoryAdapter;
    private ArrayAdapter<QuestionTypeData> typeAdapter;

    private Button nextButton;
    private QuestionContract.QuestionPresenter presenter;
    private Spinner categorySpinner;
    private Spinner typeSpinner;

    private QuestionInfo questionInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step2;
    }

    @Override
    protected void initViews(View view) {
        // CategoryPresenter's constructor already calls setPresenter, so this assigns the same
        // instance again. onAction runs before the adapters below exist, so showCategories depends
        // on the reply arriving after initViews returns.
        setPresenter(new CategoryPresenter(this));
        this.presenter.onAction();
        // The arguments must carry a QuestionInfo under this key, because the listeners below
        // write into it without a null check.
        this.questionInfo = (QuestionInfo) getArguments().getSerializable("EXTRA_QUESTION_INFO");

        categorySpinner = view.findViewById(R.id.spinner_category);
        categoryAdapter = new DropdownAdapter<QuestionCategoryData>(getActivity(), R.layout.item_dropdown_more, categorySpinner.getPrompt());
        categoryAdapter.setDropDownViewResource(R.layout.item_dropdown);
        categorySpinner.setAdapter(categoryAdapter);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Both spinners must be past position 0. The same check runs in the type listener,
                // so a change to either spinner updates the button.
                nextButton.setEnabled(categorySpinner.getSelectedItemPosition() > 0 && typeSpinner.getSelectedItemPosition() > 0);
                updateTypes(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        typeSpinner = view.findViewById(R.id.spinner_type);
        typeAdapter = new DropdownAdapter<QuestionTypeData>(getActivity(), R.layout.item_dropdown_more, typeSpinner.getPrompt());
        typeAdapter.setDropDownViewResource(R.layout.item_dropdown);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                nextButton.setEnabled(categorySpinner.getSelectedItemPosition() > 0 && typeSpinner.getSelectedItemPosition() > 0);
                // Stores the selected type object, which QuestionDescFragment later reads for its
                // template and id.
                questionInfo.type = typeAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nextButton = view.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards again on click, independent of the button's enabled state.
                if (categorySpinner.getSelectedItemPosition() == 0)
                    return;

                if (typeSpinner.getSelectedItemPosition() == 0)
                    return;

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                replaceFragmentWithArgs(QuestionDescFragment.class, bundle);
            }
        });
    }

    @Override
    public void showCategories(ResponseData responseData) {
        categoryAdapter.clear();
        if (responseData != null && responseData.getCategories() != null) {
            for (QuestionCategoryData category : responseData.getCategories()) {
                // Types arrive as a lookup keyed by category id and are attached to each category.
                // This lets updateTypes read them without another request.
                if (responseData.getTypes() != null) {
                    category.setTypes(responseData.getTypes().get(category.getId()));
                }
                categoryAdapter.add(category);
            }
        }

        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the type spinner to position 0 and refills it from the category at position.
     * categoryId is taken with Integer.parseInt, so a non-numeric id throws NumberFormatException.
     * questionInfo.type is cleared only when the category carries types; otherwise the earlier
     * type stays set.
     */
    private void updateTypes(int position) {
        typeSpinner.setSelection(0);
        typeAdapter.clear();

        QuestionCategoryData category = categoryAdapter.getItem(position);

        if (category != null) {
            questionInfo.categoryId = Integer.parseInt(category.getId());
            if (category.getTypes() != null) {
                typeAdapter.addAll(category.getTypes().values());
                questionInfo.type = null;
            }
        }

        typeAdapter.notifyDataSetChanged();
    }
}
