/*
 * Shows the terms screen from which the user opens either legal document or accepts them. Tapping
 * accept opens a dialog quoting the current time, and closing it saves that time through the user
 * context and leaves the screen. Each document button replaces this fragment with the web view and
 * passes the document name as the "type" argument. When the "EXTRA_VIEW_ONLY" argument is true,
 * the accept button is hidden and only the document buttons remain.
 */
package com.obmevio.android.auth.policy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.AuthFragment;
import com.obmevio.android.home.WebViewFragment;
import com.obmevio.android.widget.AlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PolicyFragment extends AuthFragment {
    /**
     * ASCII digits under the English locale keep the saved timestamp in the same form whatever
     * language the device uses.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Read from the arguments in getLayoutId and used in initViews; it stays false when no
     * arguments are given, so the accept button is shown by default.
     */
    private boolean viewOnly;
    private Button acceptButton;
    private Button policyButton;
    private Button agreementButton;

    @Override
    protected int getLayoutId() {
        if (getArguments() != null) {
            viewOnly = getArguments().getBoolean("EXTRA_VIEW_ONLY");
        }

        return R.layout.fragment_auth_policy;
    }

    @Override
    protected void initViews(View view) {
        acceptButton = view.findViewById(R.id.btn_user_accept);
        // A view-only screen shows the documents without the accept button.
        acceptButton.setVisibility(viewOnly ? View.GONE : View.VISIBLE);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken once per tap, so the time shown in the dialog message is the same string
                // that gets stored.
                final String date = dateFormat.format(System.currentTimeMillis());

                new AlertDialogBuilder(getActivity())
                        .initView(R.layout.alert_dialog_vertical_btn_layout)
                        .setTitle(getString(R.string.wgstring_remind))
                        .setMessage(getString(R.string.wgstring_agree_action, date))
                        .setNegativeButton(getString(R.string.wgstring_agree_close), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Agreement is recorded only when the dialog's close button is
                                // pressed; dismissing the dialog another way stores nothing. The
                                // stored time is paired with the current policy version inside
                                // setAgreeTimestamp.
                                WGSDK.get().getUserContext().setAgreeTimestamp(date);

                                onBack();
                            }
                        })
                        .show();
            }
        });

        agreementButton = view.findViewById(R.id.btn_user_agreement);
        agreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The document is chosen only by this "type" string; the other button passes
                // "Terms of Service" under the same key.
                bundle.putString("type", "Privacy Policy");

                replaceFragmentWithArgs(WebViewFragment.class, bundle);
            }
        });

        policyButton = view.findViewById(R.id.btn_user_policy);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "Terms of Service");

                replaceFragmentWithArgs(WebViewFragment.class, bundle);
            }
        });
    }
}
