package com.obmevio.android.auth.bulletin;

import com.obmevio.android.WGSDK;

/**
 * Records that the bulletin was shown, so it is not shown again today for this version.
 */
class BulletinHelper {
    /**
     * Call after the bulletin has been shown; the stored date keeps it hidden for the rest of the
     * day.
     */
    static void afterResume() {
        WGSDK.get().getUserContext().updateBulletinDate();
    }
}
