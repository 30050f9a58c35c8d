/*
 * Static logging entry points taking a tag and a message or exception; every body is empty, so
 * calls have no effect.
 */
package com.utils.tools;

public class Logger
{

	public static void logException(String tag, Exception e) {
	}

	public static void logError(String TAG, String msg) {
	}

	public static void logWarning(String TAG, String msg) {
	}

	public static void logInfo(String TAG, String msg) {
	}

	public static void logDebug(String TAG, String msg) {
	}
}
