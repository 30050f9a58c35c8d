/*
 * Fetches the SDK's popup news text each time the screen resumes and shows it with web URLs turned
 * into links.
 */
package com.obmevio.android.auth.bulletin;

import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.AuthFragment;
import com.obmevio.android.event.EventError;

public class BulletinFragment extends AuthFragment {

    private TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_bulletin;
    }

    @Override
    protected void initViews(View view) {
        contentView = view.findViewById(R.id.textview_content);
        // The mask is set before any text arrives, so URLs in the fetched bulletin become links
        // when setText runs.
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before SDK init, nothing is requested and BulletinHelper.afterResume is not called.
        if (WGSDK.isInit()) {
            ServiceManager.getInstance().getSdkApi().getPopupNews(
                    WGSDK.get().getGameCode())
                    .enqueue(new ApiCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            showContent(result);
                        }

                        @Override
                        public void onFailed(EventError e) {
                            // On failure the error message is shown, and the content view keeps
                            // its previous text.
                            showMessage(e.getMessage());
                        }
                    });

            // This runs right after the request is queued and does not wait for its result.
            BulletinHelper.afterResume();
        }
    }

    public void showContent(String content) {
        contentView.setText(content);
    }
}
