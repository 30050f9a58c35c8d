package com.obmevio.android.utility.imageselector.utils;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, so 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
