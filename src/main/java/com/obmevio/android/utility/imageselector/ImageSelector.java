package com.obmevio.android.utility.imageselector;

import android.app.Fragment;
import android.content.Intent;

import com.obmevio.android.utility.imageselector.config.SelectorConfig;
import com.obmevio.android.utility.imageselector.loader.ImageLoader;

/**
 * Opens the image picker for a fragment; the picked files come back to the fragment's
 * onActivityResult as the string list extra "result" (local file paths). The host's image loader
 * is kept as set; the system picker used here draws its own thumbnails.
 */
public class ImageSelector {
    /**
     * One instance for the process, so a loader set once is seen by every open call.
     */
    private static final ImageSelector instance = new ImageSelector();
    private ImageLoader imageLoader;

    public static ImageSelector getInstance() {
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void open(Fragment fragment, SelectorConfig config, int requestCode) {
        // The config travels as a Serializable extra and is read by the picker activity. The
        // fragment gets the answer in onActivityResult under requestCode.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageSelectorActivity.class)
                .putExtra(ImageSelectorActivity.EXTRA_CONFIG, config), requestCode);
    }
}
