package com.obmevio.android.home.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.obmevio.android.api.response.BannerItem;
import com.obmevio.android.api.response.BannerResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;

import java.util.ArrayList;

/**
 * The game's event banners with their periods; a tap opens the event's page in the browser.
 */
public class ActivityFragment extends BaseFragment {
    private ArrayAdapter<BannerItem> adapter;
    private TextView emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_list;
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.textview_title)).setText(R.string.wgstring_activity);
        emptyText = view.findViewById(R.id.textview_empty);
        // Each row starts from item_home_row's default text, which getView then overwrites with
        // the banner's period.
        adapter = new ArrayAdapter<BannerItem>(getActivity(), R.layout.item_home_row, R.id.textview_row, new ArrayList<BannerItem>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BannerItem banner = getItem(position);
                ((TextView) row.findViewById(R.id.textview_row))
                        .setText(getString(R.string.wg_home_banner_period, banner.getStartAt(), banner.getEndAt()));
                ImageView image = row.findViewById(R.id.imageview_row);
                // Always shown here, even when a banner has no image.
                image.setVisibility(View.VISIBLE);
                // Glide is tied to this fragment's lifecycle, so loads end when the fragment goes
                // away.
                Glide.with(ActivityFragment.this).load(banner.getImage()).into(image);
                return row;
            }
        };
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                String url = adapter.getItem(position).getUrl();
                // A banner without a link is listed but does nothing on tap.
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        ServiceManager.getInstance().getSdkApi().getGameBanners(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<BannerResponse>() {
                    @Override
                    public void onSuccess(BannerResponse response) {
                        // The reply can arrive after the fragment has left; getString and the
                        // views would then be unusable.
                        if (!isAdded()) {
                            return;
                        }
                        // A null list leaves the adapter empty, which shows the empty text.
                        if (response.getBanners() != null) {
                            adapter.addAll(response.getBanners());
                        }
                        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // Only a message; the list stays empty and the empty text keeps its layout
                        // state.
                        if (isAdded()) {
                            showMessage(error.getMessage());
                        }
                    }
                });
    }
}
