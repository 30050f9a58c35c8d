// Stand-in for the Adjust SDK (outside code, not served): device-id reads with no ids unless a test sets them; nothing is sent.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Adjust {

    private static String googleAdId;
    private static String adid;

    private Adjust() {
    }

    /**
     * Test call: the ids the reads answer with (null for none).
     */
    public static void setTestIds(String googleAdId, String adid) {
        Adjust.googleAdId = googleAdId;
        Adjust.adid = adid;
    }

    /**
     * Answers on the main looper.
     */
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead listener) {
        final String id = googleAdId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGoogleAdIdRead(id);
            }
        });
    }

    /**
     * Always null here, unlike Adjust on devices with an Amazon ad id.
     */
    public static String getAmazonAdId(Context context) {
        return null;
    }

    public static String getAdid() {
        return adid;
    }
}
