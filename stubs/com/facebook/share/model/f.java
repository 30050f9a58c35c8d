// Stand-in for the Facebook SDK (outside code, not served): a link to share.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public class f extends d {

    private final Uri contentUrl;

    private f(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("content_url", contentUrl);
    }

    public static class a_2 {
        private Uri contentUrl;

        public a_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public f a() {
            return new f(contentUrl);
        }
    }
}
