package com.obmevio.android.home.account;

import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.bind.BindChoiceFragment;

/**
 * Shows how and as whom the user is logged in; a guest gets the entry to binding an account.
 */
public class AccountFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_account;
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.textview_login_type))
                .setText(getString(R.string.wg_home_login_type, userContext.getLoginTypeName()));
        ((TextView) view.findViewById(R.id.textview_name))
                .setText(getString(R.string.wg_home_name, userContext.getDisplayName()));

        View bindButton = view.findViewById(R.id.button_bind);
        // Only guests see the bind button; for others it is gone, so its listener never fires.
        bindButton.setVisibility(userContext.isGuest() ? View.VISIBLE : View.GONE);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(BindChoiceFragment.class);
            }
        });
    }
}
