package com.obmevio.android.record;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.BaseFragment;

/**
 * Starts recording the screen, or stops a recording under way.
 */
public class RecordFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_record;
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.button_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment keeps no recording state; every tap makes the same call.
                WGSDK.get().startScreenRecording();
            }
        });
    }
}
