/*
 * A RecyclerView that toggles between itself and a separate empty view. An observer on the current
 * adapter shows the empty view and hides the list when the item count is 0, and does the reverse
 * otherwise.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        // Each new adapter gets the observer registered once, and it is removed from the old
        // one. The refresh then runs straight away so the first state is right.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        observer.onChanged();
    }

    /**
     * Only onChanged is overridden, so the toggle runs on full data-set change notifications and
     * on setAdapter. The finer notify calls keep the base class's empty behaviour.
     */
    private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            // With no adapter or no empty view, nothing changes. setEmptyView does not refresh, so
            // its effect waits for setAdapter or the next change.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    EmptyRecyclerView.this.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    EmptyRecyclerView.this.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public void setEmptyView(View v){
        emptyView = v;
    }
}
