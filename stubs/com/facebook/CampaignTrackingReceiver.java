// Stand-in for the Facebook SDK's install-referrer receiver (outside code, not served): keeps the referrer
// of an INSTALL_REFERRER broadcast in its preferences.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            context.getSharedPreferences("com.facebook.referrer", Context.MODE_PRIVATE).edit()
                    .putString("referrer", intent.getStringExtra("referrer")).apply();
        }
    }
}
