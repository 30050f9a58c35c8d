// Stand-in for the Facebook SDK (outside code, not served): a video to share.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcelable;

public class s extends ShareMedia {

    private final Uri localUrl;

    private s(Uri localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    String kind() {
        return "video";
    }

    @Override
    Parcelable value() {
        return localUrl;
    }

    public static class a_2 {
        private Uri localUrl;

        public a_2 a(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public s a() {
            return new s(localUrl);
        }
    }
}
