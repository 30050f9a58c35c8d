/*
 * Builds the gift-code screen. It fetches the server list to show the current server's name, shows
 * the role name from WGSDK, and hands a typed code to WGSDK.get().clickGiftSend. The submit
 * button's enabled state follows the input text through a TextWatcher. The click handler clears
 * the input after sending, which disables the button again.
 */
package com.obmevio.android.home.gift;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;

public class GiftFragment extends BaseFragment {
    private EditText giftCodeInput;
    private TextView serverNameView;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_gift;
    }

    @Override
    protected void initViews(View view) {
        serverNameView = view.findViewById(R.id.textview_server_name);
        //Map server code
        ServiceManager.getInstance()
            .getMemberApi()
            .getServers("")
            .enqueue(new ApiCallback() {

                @Override
                public void onSuccess(Object result) {
                    handleResponse((ApiResponse) result);
                }

                public void handleResponse(ApiResponse apiResponse) {
                    try {
                        // Looks up the group name keyed by WGSDK's server code and formats it into
                        // the label string. A null data object or groups map throws and falls to
                        // the catch below.
                        serverNameView.setText(
                            getString(
                                R.string.wgstring_target_server_name,
                                apiResponse.getData().getGroups().get(WGSDK.get().getServerCode())
                            )
                        );
                    }
                    catch (Exception ex) {
                        // server name stays unset when the data is missing
                    }
                }

                @Override
                public void onFailed(EventError error) {
                    // Reports the failure text through showMessage and leaves the server label
                    // untouched.
                    showMessage(error.getMessage());
                }
            });

        ((TextView) view.findViewById(R.id.textview_role_name)).setText(
            getString(R.string.wgstring_target_role_name, WGSDK.get().getRoleName())
        );

        giftCodeInput = view.findViewById(R.id.edittext_input);
        giftCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only for non-empty input, so a code of length 0 cannot be
                // sent. submitButton is assigned further down, and initViews has finished before
                // any user edit reaches this watcher.
                submitButton.setEnabled(editable.length() > 0);
            }
        });
        submitButton = view.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the text as typed, without trimming. The clear on the next line fires
                // afterTextChanged with length 0, which disables the button until a new code is
                // entered.
                WGSDK.get().clickGiftSend(giftCodeInput.getText().toString());
                giftCodeInput.getText().clear();
            }
        });
    }
}
