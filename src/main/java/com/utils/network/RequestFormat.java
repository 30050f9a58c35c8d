/*
 * Response formats passed from native code as ints; fromValue maps any int other than 0 to 3 to
 * UNKNOWN.
 */
package com.utils.network;

public enum RequestFormat {
	EXT_HTTP_UNKNOWN(0), EXT_HTTP_TEXT(1), EXT_HTTP_BINARY(2), EXT_HTTP_JSON(3);

	private int value = 0;

	private RequestFormat(int value) {
		this.value = value;
	}

	public static RequestFormat fromValue(int value) {
		switch (value) {
		case 0:
			return EXT_HTTP_UNKNOWN;
		case 1:
			return EXT_HTTP_TEXT;
		case 2:
			return EXT_HTTP_BINARY;
		case 3:
			return EXT_HTTP_JSON;
		default:
			return EXT_HTTP_UNKNOWN;
		}
	}
}
