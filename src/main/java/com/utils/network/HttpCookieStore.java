package com.utils.network;

import android.text.TextUtils;

import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies servers set, in memory, and sends them back on later requests.
 */
public class HttpCookieStore {
	/**
	 * The default policy accepts cookies only from the server that sent them. The store is in
	 * memory, so nothing outlives this object.
	 */
	private final CookieManager cookies = new CookieManager();

	/** Sets the Cookie header of a connection that is not yet connected. */
	public void addCookies(HttpURLConnection connection) {
		try {
			// Must run before connecting, since request properties can't be set afterwards. On any
			// error the request goes without cookies.
			Map<String, List<String>> headers = cookies.get(connection.getURL().toURI(), connection.getRequestProperties());
			List<String> values = headers.get("Cookie");
			if (values != null && !values.isEmpty()) {
				// Replaces any Cookie property already on the connection with the stored cookies.
				connection.setRequestProperty("Cookie", TextUtils.join("; ", values));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stores the Set-Cookie headers of a response. */
	public void saveCookies(HttpURLConnection connection) {
		try {
			// getHeaderFields connects if needed, so this belongs after the request is sent.
			cookies.put(connection.getURL().toURI(), connection.getHeaderFields());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
