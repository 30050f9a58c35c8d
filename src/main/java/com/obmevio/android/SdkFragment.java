/*
 * Forwards activity and permission results to WGSDK once it is initialized; results arriving
 * before that are dropped.
 */
package com.obmevio.android;

import android.app.Fragment;
import android.content.Intent;

public class SdkFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (WGSDK.isInit())
            WGSDK.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only the request code and grant results are passed on, not the permission names.
        if (WGSDK.isInit())
            WGSDK.get().onRequestPermissionsResult(requestCode, grantResults);
    }

}
