package com.obmevio.android.billing;

import static com.obmevio.android.Player.guest;
import static com.obmevio.android.Player.member;
import static com.obmevio.android.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.b;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.obmevio.android.ProxyActivity;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.SetRoleEvent;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import sdkserver.SdkServer;

/**
 * The SDK's purchases as the game starts them, against the billing stand-ins and the server stand-in.
 * Tests that need a valid signature start the SDK the way a game with a store key does, with a key
 * pair of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest implements PurchaseCallback, BeforePurchaseCallback {

    /**
     * One key pair per test instance; its public key goes to init as the store key, and data
     * signed with another pair is dropped, as the first purchase below shows.
     */
    private final KeyPair keys = keys();
    /**
     * Callbacks append here while the test polls it, hence the synchronised StringBuffer.
     */
    private final StringBuffer events = new StringBuffer();

    @Test
    public void unpaidPurchaseReachesTheGameAsCancelled() throws Exception {
        b.setTestPurchase(null);
        Start.launch();
        WGSDK.get().initialPurchaseFlow("s1", "r-1", "Hero", "gem");
        // Start.launch() installs none of this test's callbacks, so the result is read from the
        // game's own log: an empty purchase list.
        waitFor(() -> ShadowLog.getLogsForTag("AppActivity").toString().contains("purchases updated (1): []"));
    }

    @Test
    public void googlePlayPurchaseIsCheckedVerifiedConsumedAndReported() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        b.setTestPurchase(null);
        AppActivity game = loggedIn(0);

        // a bad signature drops the purchase: not sent, not consumed
        String gem = purchase("GPA.1", "gem");
        // Signed with a fresh pair, not this test's keys, so verification must fail.
        b.setTestPurchase(new h(gem, sign(keys(), gem)));
        WGSDK.get().initialPurchaseFlow("s1", "r-1", "Hero", "gem");
        waitFor(() -> events.length() > 0);
        assertEquals("updated 0 []\n", take());
        assertNull(server.lastRequest("payment/google"));

        b.setTestPurchase(new h(gem, sign(keys, gem)));
        b.setTestSkuDetails(new j("gem", "$0.99", "USD"));
        WGSDK.get().initialPurchaseFlow("s1", "r-1", "Hero", "gem");
        waitFor(() -> events.toString().contains("logged"));
        // The consume is reported before the payment is logged to the game; null there means no
        // error.
        assertEquals("updated 0 []\nconsumed 0 GPA.1\nlogged null GPA.1 $0.99\n", take());
        assertEquals(gem, server.lastRequest("payment/google").param("inapp_purchase_data"));
        // The server code passed to initialPurchaseFlow is stored with the payment.
        assertEquals("s1", server.api().payments.get(0).get("server_code"));

        // a product the SDK does not consume goes to the game
        String vip = purchase("GPA.2", "vip");
        b.setTestPurchase(new h(vip, sign(keys, vip)));
        // vip is bought as subs and is expected in the update list for the game, not consumed.
        WGSDK.get().initialPurchaseFlow("s1", "r-1", "Hero", "vip", "subs");
        waitFor(() -> events.length() > 0);
        assertEquals("updated 0 [vip]\n", take());

        // purchases still owned at the next start are recovered, each reported once
        String gem3 = purchase("GPA.3", "gem"), gem4 = purchase("GPA.4", "gem");
        b.setTestPurchase(new h(gem3, sign(keys, gem3)));
        b.addTestPurchase(new h(gem4, sign(keys, gem4)));
        start(game, 0);
        // Split gives three parts once logged appears twice, that is, both recovered purchases
        // were reported.
        waitFor(() -> events.toString().split("logged").length == 3);
        String recovered = take();
        for (String order : new String[] {"consumed 0 GPA.3", "consumed 0 GPA.4", "logged null GPA.3",
                "logged null GPA.4"}) {
            // The order between the two recovered purchases is not fixed, so only that each line
            // is present is checked.
            assertTrue(recovered, recovered.contains(order));
        }
        // 3 = GPA.1 plus GPA.3 and GPA.4; the vip purchase was not stored as a payment.
        assertEquals(3, server.api().payments.size());
    }

    @Test
    public void oneStorePurchaseTakesTheServersPayloadAndIsVerifiedAndRestored() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        // Maps group g1 to server s7, so the role set on s7 is found from the group passed to the
        // purchase.
        server.put("game/get-servers", "{\"servers\":{\"g1\":{\"s7\":\"Server 7\"}},\"groups\":{\"g1\":\"Group 1\"}}");
        PurchaseClient.setTestPurchase(null);
        PurchaseClient.setTestProductDetail(new ProductDetail("gem", "1100"));
        AppActivity game = loggedIn(1);
        // a game with several roles: the role's server is looked up
        WGSDK.get().useMultiRole();
        boolean[] roleSet = {false};
        WGSDK.get().logEvent(new SetRoleEvent("s7", "Hero", "uid-1", "r-1"), e -> roleSet[0] = true);
        waitFor(() -> roleSet[0]);

        // g1 is a group here; the payload request must name s7, the role's server.
        WGSDK.get().initialPurchaseFlow("g1", "r-1", "Hero", "gem", "inapp", "info-1");
        Intent[] started = {null};
        // the game's own start asked for a permission first
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null && started[0].hasExtra("payload"));
        assertEquals("s7", server.lastRequest("payment/one-store-payload").param("server_code"));
        // The purchase launch uses 1010; the restore below expects 1009, so the two are told
        // apart.
        assertEquals(1010, started[0].getIntExtra("requestCode", 0));
        String payload = started[0].getStringExtra("payload");
        // The store's answer echoes the payload the server issued.
        String one = "{\"orderId\":\"ONE-1\",\"productId\":\"gem\",\"purchaseId\":\"P1\",\"developerPayload\":\""
                + payload + "\"}";
        PurchaseClient.setTestPurchase(new PurchaseData(one, sign(keys, one)));
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, started[0]).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(proxy).getNextStartedActivityForResult();
        // RESULT_OK from the store screen makes the proxy read the purchase set just above.
        shadowOf(proxy).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> events.toString().contains("logged"));
        assertEquals("consumed 0 ONE-1\nlogged null ONE-1 1100\n", take());
        assertTrue(proxy.isFinishing());
        assertEquals("P1", server.lastRequest("payment/one-store").param("purchase_id"));
        assertEquals("s7", server.api().payments.get(0).get("server_code"));
        assertEquals("info-1", server.api().payments.get(0).get("game_info"));

        // restore at the next start: a purchase still owned is verified and consumed
        String two = one.replace("ONE-1", "ONE-2").replace("P1", "P2");
        PurchaseClient.setTestPurchase(new PurchaseData(two, sign(keys, two)));
        // Running onStart again starts the restore without a new SDK init.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        started[0] = shadowOf(game).getNextStartedActivity();
        assertEquals(1009, started[0].getIntExtra("requestCode", 0));
        proxy = Robolectric.buildActivity(ProxyActivity.class, started[0]).setup().get();
        waitFor(() -> events.toString().contains("logged"));
        assertEquals("consumed 0 ONE-2\nlogged null ONE-2 1100\n", take());
        assertTrue(proxy.isFinishing());
        // One payment for ONE-1 and one for the restored ONE-2.
        assertEquals(2, server.api().payments.size());
    }

    @Test
    public void failedPaymentVerificationIsKeptAndSentAgainLater() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        b.setTestPurchase(null);
        loggedIn(0);

        for (String order : new String[] {"GPA.5", "GPA.6"}) {
            String gem = purchase(order, "gem");
            b.setTestPurchase(new h(gem, sign(keys, gem)));
            // While unavailable, verification fails, so the purchase is logged with that error and
            // kept in the purchase cache.
            server.unavailable = true;
            WGSDK.get().initialPurchaseFlow("s1", "r-1", "Hero", "gem");
            waitFor(() -> events.toString().contains("logged"));
            assertTrue(events.toString(), take().contains("logged service unavailable " + order));
            assertTrue(WGSDK.get().hasPurchaseCache());
            server.unavailable = false;
            if (order.equals("GPA.5")) {
                // sent again 30 s later
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                waitFor(() -> !WGSDK.get().hasPurchaseCache());
                // order_pay_id carries the purchase token built in purchase().
                assertEquals("token-GPA.5", server.api().payments.get(0).get("order_pay_id"));
            }
        }
        WGSDK.get().clearCache();
        assertFalse(WGSDK.get().hasPurchaseCache());
    }

    /**
     * The game started with this test's store key in that store mode, a player logged in (mode 1
     * has no guest login); what the start reported (no owned purchases) is dropped.
     */
    private AppActivity loggedIn(int mode) throws Exception {
        AppActivity game = Start.launch();
        start(game, mode);
        if (mode == 1) {
            member(game, "buyer1", "pass1234");
        } else {
            guest(game, "p1");
        }
        // Drops what login and start reported, so each test begins with an empty events log.
        take();
        return game;
    }

    /** Starts the SDK as a game with this test's store key does, with this test's callbacks. */
    private void start(AppActivity activity, int mode) {
        // The game's own settings, but the store key is this test's public key as Base64 of its
        // X.509 encoding.
        WGSDK.init(activity, setting(R.string.wgsdk_game_code), setting(R.string.wgsdk_game_secret),
                setting(R.string.wgsdk_web_client_id), setting(R.string.wgsdk_line_channel_id), mode,
                Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        WGSDK.get().setPurchaseCallback(this);
        WGSDK.get().setBeforePurchaseCallback(this);
    }

    @Override
    public void onLogPurchase(EventError error, PurchaseEx purchase) {
        // A null error is written as the word null, which the expected strings rely on.
        events.append("logged ").append(error == null ? null : error.getMessage()).append(' ')
                .append(purchase.getOrderId()).append(' ').append(purchase.getPrice()).append('\n');
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<PurchaseEx> purchases) {
        StringBuilder products = new StringBuilder();
        for (PurchaseEx purchase : purchases) {
            products.append(products.length() > 0 ? ", " : "").append(purchase.getProductId());
        }
        events.append("updated ").append(responseCode).append(" [").append(products).append("]\n");
    }

    @Override
    public void onConsumeFinished(int responseCode, PurchaseEx purchase) {
        events.append("consumed ").append(responseCode).append(' ').append(purchase.getOrderId()).append('\n');
    }

    private String take() {
        String text = events.toString();
        // Clears after reading, so each assertion sees only events since the last take.
        events.setLength(0);
        return text;
    }

    private static String purchase(String orderId, String productId) {
        // purchaseToken is token- plus the order id, which the cache test reads back as
        // order_pay_id.
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"kr.co.obmevio.how.and\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-" + orderId + "\"}";
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64-encoded, the form passed with each purchase.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private static String setting(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
