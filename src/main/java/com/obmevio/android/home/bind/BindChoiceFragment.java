/*
 * Lets the user choose how to bind the current account: the old-account button swaps this screen
 * for the existing-account form, and the new-account button swaps it for the registration form.
 * Both use the base class's fragment replacement, and this screen keeps no state.
 */
package com.obmevio.android.home.bind;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.home.BaseFragment;

public class BindChoiceFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_account_bind;
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.button_bind_old_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(OldAccountBindFragment.class);
            }
        });

        view.findViewById(R.id.button_bind_new_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(NewAccountBindFragment.class);
            }
        });
    }
}
