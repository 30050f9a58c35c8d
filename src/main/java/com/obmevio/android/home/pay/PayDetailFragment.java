package com.obmevio.android.home.pay;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.PaymentInfo;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's payments on the current server (all servers before a role is set), newest as sent.
 */
public class PayDetailFragment extends BaseFragment {
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_list;
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.textview_title)).setText(R.string.wgstring_pay_details);
        emptyText = view.findViewById(R.id.textview_empty);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_home_row, R.id.textview_row, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.listview)).setAdapter(adapter);

        ServiceManager.getInstance().getMemberApi().getPaymentList("", WGSDK.get().getServerCode())
                .enqueue(new ApiCallback<PaymentResponse>() {
                    @Override
                    public void onSuccess(PaymentResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Failures of this response type come as a status, not through onFailed.
                        if (!response.isSuccess()) {
                            showMessage(response.getMessage());
                            return;
                        }
                        showPayments(response.getData());
                    }

                    @Override
                    public void onFailed(EventError error) {
                        if (isAdded()) {
                            showMessage(error.getMessage());
                        }
                    }
                });
    }

    /**
     * A null list shows the empty text, just as an empty one does.
     */
    private void showPayments(List<PaymentInfo> payments) {
        if (payments != null) {
            for (PaymentInfo payment : payments) {
                // The date is in seconds; the long 1000L turns it into milliseconds without int
                // overflow, e.g. 90 s becomes 90000 ms.
                adapter.add(getString(R.string.wg_home_payment, payment.getOrderId(),
                        StringUtils.getDateToString(payment.getExchangeFinishedDate() * 1000L, "yyyy/MM/dd"),
                        String.valueOf(payment.getTwdMoney()),
                        getString(payment.getExchangeStatus() == 1 ? R.string.wg_home_payment_done : R.string.wg_home_payment_pending)));
            }
        }
        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
