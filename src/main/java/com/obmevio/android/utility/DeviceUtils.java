package com.obmevio.android.utility;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers.
 */
public final class DeviceUtils {

    /**
     * Static helpers only; no instance is ever made.
     */
    private DeviceUtils() {
    }

    /**
     * The Wi-Fi MAC address, or "02:00:00:00:00:00" as Android reports when it is hidden.
     */
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 counts; any other interface, or wlan0 without a
            // hardware address, is passed over.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (nif.getName().equalsIgnoreCase("wlan0") && mac != null) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte is masked to 0-255 and printed as two upper-case hex digits,
                        // e.g. bytes 0x0A, 0xFF give "0A:FF".
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
                    }
                    return text.toString();
                }
            }
        } catch (Exception e) {
            // falls through to the hidden address
        }
        // Reached when no wlan0 address was found or the enumeration threw.
        return "02:00:00:00:00:00";
    }
}
