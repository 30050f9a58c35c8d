package com.obmevio.android.home.bonus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.BuyBonusResponseData;
import com.obmevio.android.api.response.PointsAndPurchasedInfoResponse;
import com.obmevio.android.api.response.ProductItem;
import com.obmevio.android.api.response.ProductResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.utility.DialogHelper;

import java.util.ArrayList;

/**
 * Point shop: the user's valid points and the game's point products; a tap buys one after a
 * confirmation.
 */
public class BonusFragment extends BaseFragment {
    private ArrayAdapter<ProductItem> adapter;
    private TextView pointsText;
    private TextView emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_list;
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.textview_title)).setText(R.string.wgstring_bonus);
        // Made visible once a points value arrives, either from loadPoints or from a purchase.
        pointsText = view.findViewById(R.id.textview_info);
        emptyText = view.findViewById(R.id.textview_empty);
        adapter = new ArrayAdapter<ProductItem>(getActivity(), R.layout.item_home_row, R.id.textview_row, new ArrayList<ProductItem>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ProductItem product = getItem(position);
                ((TextView) row.findViewById(R.id.textview_row))
                        .setText(getString(R.string.wg_home_product, product.getTitle(), product.getPoints()));
                ImageView image = row.findViewById(R.id.imageview_row);
                // ListView reuses rows, so visibility is set on every call; otherwise a reused row
                // would keep the previous product's state.
                image.setVisibility(TextUtils.isEmpty(product.getImage()) ? View.GONE : View.VISIBLE);
                Glide.with(BonusFragment.this).load(product.getImage()).into(image);
                return row;
            }
        };
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // A tap buys nothing by itself; confirmBuy asks first.
                confirmBuy(adapter.getItem(position));
            }
        });

        // Points and products load in parallel; either reply may come first and neither waits for
        // the other.
        loadPoints();
        ServiceManager.getInstance().getSdkApi().getPointProducts(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<ProductResponse>() {
                    @Override
                    public void onSuccess(ProductResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        // A null list leaves the adapter empty, which shows the empty text.
                        if (response.getProducts() != null) {
                            adapter.addAll(response.getProducts());
                        }
                        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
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
     * Fills the points line; on failure or an unsuccessful status it stays as it was.
     */
    private void loadPoints() {
        ServiceManager.getInstance().getMemberApi().getValidPoints("")
                .enqueue(new ApiCallback<BaseResponse<PointsAndPurchasedInfoResponse>>() {
                    @Override
                    public void onSuccess(BaseResponse<PointsAndPurchasedInfoResponse> response) {
                        // getData is read only after isSuccess, so a failed status never reaches
                        // it.
                        if (isAdded() && response.isSuccess()) {
                            pointsText.setText(getString(R.string.wg_home_points, response.getData().getPoints()));
                            pointsText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // the products are still listed; buying reports its own errors
                    }
                });
    }

    /**
     * Asks before spending points; cancel closes the dialog and does nothing else.
     */
    private void confirmBuy(final ProductItem product) {
        DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.wg_home_buy_confirm, product.getTitle(), product.getPoints()))
                .setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy(product);
                    }
                })
                .setNegativeButton(R.string.wgstring_cancel, null));
    }

    /**
     * Spends the product's points on the server; the shown total follows the reply.
     */
    private void buy(ProductItem product) {
        onShow();
        ServiceManager.getInstance().getMemberApi().buyProduct("", product.getId())
                .enqueue(new ApiCallback<BaseResponse<BuyBonusResponseData>>() {
                    @Override
                    public void onSuccess(BaseResponse<BuyBonusResponseData> response) {
                        // The server has already acted by now; leaving the screen only drops the
                        // displayed result.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            // The reply's points replace the shown total directly, without another
                            // loadPoints call.
                            showMessage(getString(R.string.wg_home_bought, response.getData().getPoints()));
                            pointsText.setText(getString(R.string.wg_home_points, response.getData().getPoints()));
                            pointsText.setVisibility(View.VISIBLE);
                        } else {
                            // A refused purchase comes as a status with its message, not through
                            // onFailed.
                            showMessage(response.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(EventError error) {
                        if (isAdded()) {
                            showMessage(error.getMessage());
                        }
                    }
                });
    }
}
