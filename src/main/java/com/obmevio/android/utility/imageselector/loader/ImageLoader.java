package com.obmevio.android.utility.imageselector.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads an image path into a view, as the host's image library does it.
 */
public interface ImageLoader {
    /**
     * Given to ImageSelector through setImageLoader.
     */
    void load(Context context, String path, ImageView imageView);
}
