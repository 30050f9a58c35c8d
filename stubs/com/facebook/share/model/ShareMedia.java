// Stand-in for the Facebook SDK (outside code, not served): one photo or video of a media share.
package com.facebook.share.model;

import android.os.Parcelable;

public abstract class ShareMedia {

    /**
     * "photo" or "video".
     */
    abstract String kind();

    /**
     * The medium itself: a Uri, or a Bitmap for a photo given as an image.
     */
    abstract Parcelable value();
}
