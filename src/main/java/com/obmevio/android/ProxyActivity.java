/*
 * Runs in-app purchase requests from an activity context, using the manager returned by
 * WGSDK.get().getOneStoreIapManager(). Request code 1010 starts a purchase with the product id,
 * type and payload taken from the intent, and 1009 restores purchases. When the launched flow
 * returns, onActivityResult hands the result to WGSDK and closes this activity.
 */
package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        // Without a launching intent nothing starts and the activity stays open.
        if (request == null) return;

        // A missing requestCode reads as 0, which matches neither branch.
        int requestCode = request.getIntExtra("requestCode", 0);
        if (requestCode == 1010) {
            WGSDK.get().getOneStoreIapManager().purchase(
                    this,
                    request.getStringExtra("productId"),
                    request.getStringExtra("productType"),
                    request.getStringExtra("payload")
            );
        } else if (requestCode == 1009) {
            WGSDK.get().getOneStoreIapManager().restorePurchases(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        WGSDK.get().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
