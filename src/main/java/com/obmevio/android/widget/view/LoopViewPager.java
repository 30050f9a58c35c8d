/*
 * ViewPager that maps each requested page to an offset plus the page index wrapped by the
 * adapter's count. The offset comes from an adapter that implements OffsetProvider and is 0
 * otherwise.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int size = getAdapter().getCount();

        if (size == 0) {
            super.setCurrentItem(item, smoothScroll);
        } else {
            // Example: count 5 with offset 500 turns item 7 into 500 + 2 = 502. An empty adapter
            // passes the item through unchanged.
            super.setCurrentItem(getOffsetAmount() + (item % size), smoothScroll);
        }
    }

    private int getOffsetAmount() {
        if (getAdapter().getCount() == 0) {
            return 0;
        } else {
            if (getAdapter() instanceof OffsetProvider) {
                return ((OffsetProvider) getAdapter()).getOffset();
            }

            return 0;
        }
    }

    public interface OffsetProvider {
        int getOffset();
    }
}
