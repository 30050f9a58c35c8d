package com.utils.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.billing.v3.IabHelper;
import com.google.billing.v3.c;
import com.google.billing.v3.e;
import com.utils.tools.DataTools;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.EngineWait;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's store as the engine calls it, over the in-app-billing helper stand-in; results reach the
 * engine stand-in on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class GEStoreUtilsTest {

    @Test
    public void pricesAndPurchasesReachTheEngine() throws Exception {
        // No purchase held yet, so the first buy is not paid.
        IabHelper.setTestPurchase(null);
        IabHelper.setTestSkuDetails(new e("gem", "$0.99"));
        AppActivity activity = Start.launch();
        // Registered before initStore; the products come back in this order, in-app first, then
        // subscriptions.
        GEStoreUtils.SetProductID("gem");
        GEStoreUtils.SetSubscriptionProductID("vip");

        // without billing the engine still gets its products, without prices
        IabHelper.setTestUnavailable(true);
        GEStoreUtils.initStore();
        EngineWait.expect("GEStoreUtils.productDataReceived([gem, vip], [undefine, undefine])");
        IabHelper.setTestUnavailable(false);
        GEStoreUtils.initStore();
        // vip has no price here, so it reads "undefine".
        EngineWait.expect("GEStoreUtils.productDataReceived([gem, vip], [$0.99, undefine])");

        GEStoreUtils.buy("gem", "o-1");
        pay(activity);
        // false is expected on a purchase the store did not pay.
        EngineWait.expect("GEStoreUtils.transactionFailed(false, Purchase of gem not paid.)");

        String gem = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
        IabHelper.setTestPurchase(new c("inapp", gem, "sig1"));
        GEStoreUtils.buy("gem", "o-2");
        pay(activity);
        EngineWait.expect("GEStoreUtils.transactionSuccess(GPA.1, " + gem + ", sig1)");
        // consumed: nothing left to finish, and the store no longer holds it
        GEStoreUtils.consumOrder("GPA.1");
        GEStoreUtils.checkUnfinished();
        GEStoreUtils.buy("gem", "o-3");
        pay(activity);
        String log = EngineWait.expect("GEStoreUtils.transactionFailed(false, Purchase of gem not paid.)");
        assertFalse(log, log.contains("transactionSuccess"));

        // a subscription is recorded under its order id, not consumed
        String vip = "{\"orderId\":\"GPA.2\",\"productId\":\"vip\",\"purchaseToken\":\"t2\"}";
        IabHelper.setTestPurchase(new c("subs", vip, "sig2"));
        GEStoreUtils.buy("vip", "o-4");
        pay(activity);
        EngineWait.expect("GEStoreUtils.transactionSuccess(GPA.2, " + vip + ", sig2)");
        GEStoreUtils.consumOrder("GPA.2");
        // The stored token is read only after the main looper is idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t2", DataTools.getPrefs().getString("GPA.2", ""));
        // A subscription stays held, so buying it again succeeds again.
        GEStoreUtils.buy("vip", "o-5");
        pay(activity);
        EngineWait.expect("GEStoreUtils.transactionSuccess(GPA.2, ");

        GEStoreUtils.shutdown();
        assertNull(a.billingHelper);
        // Shutdown releases the engine; a buy after it fails with an empty message.
        EngineWait.expect("GEStoreUtils.releaseJNI()");
        GEStoreUtils.buy("gem", "o-6");
        EngineWait.expect("GEStoreUtils.transactionFailed(false, )");
    }

    /** Answers the store's purchase screen with OK: it pays only what the store holds. */
    private static void pay(Activity activity) {
        // Fails if the buy started no purchase screen.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IabHelper.ACTION_PURCHASE, screen.intent.getAction());
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
    }
}
