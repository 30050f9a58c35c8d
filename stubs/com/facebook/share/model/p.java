// Stand-in for the Facebook SDK (outside code, not served): a photo to share, as an image or a Uri.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

public class p extends ShareMedia {

    private final Parcelable image;

    private p(Parcelable image) {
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

    public static class a_2 {
        private Parcelable image;

        public a_2 a(Bitmap bitmap) {
            image = bitmap;
            return this;
        }

        public a_2 a(Uri imageUrl) {
            image = imageUrl;
            return this;
        }

        public p c() {
            return new p(image);
        }
    }
}
