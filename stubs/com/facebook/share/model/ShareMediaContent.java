// Stand-in for the Facebook SDK (outside code, not served): photos and videos to share.
package com.facebook.share.model;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent extends ShareContent {

    private final List<ShareMedia> media;

    private ShareMediaContent(List<ShareMedia> media) {
        this.media = media;
    }

    /**
     * Extras "media" (each Uri or Bitmap) and "media_kinds" ("photo"/"video"), in order.
     */
    @Override
    public void putExtras(Intent intent) {
        ArrayList<Parcelable> values = new ArrayList<>();
        ArrayList<String> kinds = new ArrayList<>();
        for (ShareMedia medium : media) {
            values.add(medium.value());
            kinds.add(medium.kind());
        }
        intent.putParcelableArrayListExtra("media", values);
        intent.putStringArrayListExtra("media_kinds", kinds);
    }

    public static class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(new ArrayList<>(media));
        }
    }
}
