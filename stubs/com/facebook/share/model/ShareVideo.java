// Stand-in for the Facebook SDK (outside code, not served): a video to share.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcelable;

public class ShareVideo extends ShareMedia {

    private final Uri localUrl;

    private ShareVideo(Uri localUrl) {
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

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
