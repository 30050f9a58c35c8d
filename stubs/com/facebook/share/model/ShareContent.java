// Stand-in for the Facebook SDK (outside code, not served): content to share.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {

    /**
     * Puts this content into the share Intent's extras.
     */
    public abstract void putExtras(Intent intent);
}
