package com.obmevio.android;

import static com.obmevio.android.Player.guest;
import static com.obmevio.android.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmevio.android.event.EventError;
import com.obmevio.android.event.SetRoleEvent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdkserver.SdkServer;

/**
 * The SDK as the game starts it (AppActivity) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WGSDKTest {

    @Test
    public void initFetchesTheSettingsFromTheServer() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        server.put("version/" + setting(R.string.wgsdk_game_code) + "/kr.and.1.0.0.json",
                "{\"cache\":{\"purchase\":0,\"role_id_map\":0},\"policy_version\":3,\"bulletin\":true,"
                        + "\"bulletin_version\":5,\"log\":false,\"menu\":[1,0,1]}");

        Start.launch();
        // Waits on policy version 3 as the sign that the served file has been applied; the other
        // fields are then read without waiting.
        waitFor(() -> WGSDK.get().getPolicyVersion() == 3);

        assertTrue(WGSDK.get().isBulletin());
        assertEquals(5, WGSDK.get().getBulletinVersion());
        // Menu [1,0,1] reads as entries 0 and 2 on and entry 1 off.
        assertTrue(WGSDK.get().isEnable(0));
        assertFalse(WGSDK.get().isEnable(1));
        assertTrue(WGSDK.get().isEnable(2));
    }

    @Test
    public void setRoleEventReachesTheServerSignedAndSucceeds() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        guest(Start.launch(), "p1");
        // The id the server gave guest p1 is what the SDK must send as wg_guest_id.
        String guestId = server.api().guests.get("p1").id;

        boolean[] answered = {false};
        EventError[] error = {null};
        WGSDK.get().logEvent(new SetRoleEvent("s1", "Hero", "uid-9", "r-1"), e -> {
            error[0] = e;
            answered[0] = true;
        });
        waitFor(() -> answered[0]);

        assertNull(error[0]);
        Map<String, String> sent = server.lastRequest("guest/set-role").params;
        assertEquals(guestId, sent.get("wg_guest_id"));
        assertEquals("Hero", sent.get("wg_role_name"));
        // signed over every field, named without wg_ and sorted, with the game secret
        StringBuilder signed = new StringBuilder();
        // TreeMap sorts the keys, giving the order the signature is taken in; wg_sig itself is
        // left out.
        for (Map.Entry<String, String> field : new TreeMap<>(sent).entrySet()) {
            if (!field.getKey().equals("wg_sig")) {
                // substring(3) drops the wg_ prefix, so wg_role_name is signed as role_name=Hero.
                signed.append(signed.length() > 0 ? "&" : "").append(field.getKey().substring(3)).append('=').append(field.getValue());
            }
        }
        // %032x keeps the leading zeros BigInteger would drop, so the hex is always 32 characters.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((signed + setting(R.string.wgsdk_game_secret)).getBytes("UTF-8"))));
        assertEquals(md5, sent.get("wg_sig"));
    }

    private static String setting(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
