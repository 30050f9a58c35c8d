// Stand-in for the ad SDK's install-referrer receiver (outside code, not served): keeps the referrer of an
// INSTALL_REFERRER broadcast in its preferences.
package com.igaworks.v2.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AbxReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            context.getSharedPreferences("abx.referrer", Context.MODE_PRIVATE).edit()
                    .putString("referrer", intent.getStringExtra("referrer")).apply();
        }
    }
}
