package com.utils.sdk;

/**
 * Ids from the push and ad services. No push or ad-id service is part of this app, so both are
 * empty.
 */
public class CommonSDK {
	/**
	 * Callers get "" for both ids and must treat it as no id.
	 */
	public static String GetPushToken() {
		return "";
	}

	public static String GetGoogleADID() {
		return "";
	}
}
