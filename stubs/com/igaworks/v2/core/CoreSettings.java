// Stand-in for the ad SDK settings (outside code, not served): whether the SDK is switched off.
package com.igaworks.v2.core;

public class CoreSettings {
	// Set by the host (or a test) to switch the SDK off.
	public static boolean disabled;

	public static boolean isDisabled() {
		return disabled;
	}
}
