// Stand-in for the Facebook SDK (outside code, not served): a photo to share, as an image or a Uri.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

public class SharePhoto extends ShareMedia {

    private final Parcelable image;

    private SharePhoto(Parcelable image) {
        this.image = image;
    }

    @Override
    String kind() {
        return "photo";
    }

    @Override
    Parcelable value() {
        return image;
    }

    public static class Builder {
        private Parcelable image;

        public Builder setBitmap(Bitmap bitmap) {
            image = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            image = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(image);
        }
    }
}
