/*
 * Item decoration that puts a fixed gap before every item except the first. The gap is on the top
 * for vertical LinearLayoutManager lists and on the left for horizontal ones.
 */
package com.obmevio.android.widget.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // Position 0 and unplaced views (negative position) get no offset, so the gaps fall only
        // between items.
        if (position <= 0) return;

        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            // canScrollVertically() chooses between top spacing and left spacing; other layout
            // managers get no spacing.
            if (((LinearLayoutManager) parent.getLayoutManager()).canScrollVertically()) {
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }
}
