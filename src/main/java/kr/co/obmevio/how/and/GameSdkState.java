package kr.co.obmevio.how.and;

import android.content.res.Resources;

import com.hourgames.GameApplication;

/**
 * The game's build settings, read from resources (res/values/shell.xml).
 */
public class GameSdkState {
	/** Whether the store (GEStoreUtils) is switched on. */
	public static boolean isEnabled() {
		return res().getBoolean(R.bool.game_sdk_enabled);
	}

	/** Restricted builds read no device id. */
	public static boolean isRestricted() {
		return res().getBoolean(R.bool.game_sdk_restricted);
	}

	/** The value of a "key=value" entry of the game_plist array, or null. */
	public static String getPlistValue(String key) {
		// The first entry starting with key plus "=" wins. The "=" keeps key "lv" from matching
		// "lvl=2". A value keeps any later "=": "lv=2=3" gives "2=3".
		for (String entry : res().getStringArray(R.array.game_plist)) {
			if (entry.startsWith(key + "=")) {
				return entry.substring(key.length() + 1);
			}
		}
		return null;
	}

	private static Resources res() {
		return GameApplication.context.getResources();
	}
}
