package com.utils.sdk.facebook;

import android.content.Intent;

/**
 * Facebook hooks of the game shell. The shell starts no Facebook screen of its own (login and
 * share belong to the SDK, which takes their results itself), so no result is waited for here.
 */
public class FacebookTools {
	/**
	 * Every result passed in is ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
