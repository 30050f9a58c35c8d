package com.naver.plug.ui.search;

import static com.obmevio.android.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.robolectric.shadows.ShadowAlertDialog;
import sdkserver.SdkServer;

/** Opens the community search screens from their entry and works them as a player would. */
public final class PlugScreens {
	/**
	 * Indexes of the community picker dialog that follows the cafe menu entry.
	 */
	public static final int CAFE = 0, MOOT = 1;

	/** The game with a logged-in player, the cafe entry of its menu; then the community is picked. */
	public static Activity open(int community) throws Exception {
		// The test server is reset so that each test sees the same account and posts.
		SdkServer.shared().reset();
		AppActivity game = member(Start.launch(), "cafe01", "pass1234");
		// Opening the cafe entry shows the picker, which pick then answers.
		openMenuEntry(game, com.obmevio.android.R.string.wgstring_cafe);
		pick(community);
		return game;
	}

	/** Picks an entry of the menu dialog on screen. */
	public static void pick(int index) {
		// Acts on the most recently shown alert dialog. An older dialog that is still open is
		// never chosen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	public static void search(Activity activity, String query) throws Exception {
		((TextView) activity.findViewById(R.id.search_text)).setText(query);
		click(activity, R.id.search_button);
	}

	/** Clear empties the query and the results and shows the keyboard; back closes the screen and it. */
	public static void clearThenBack(Activity activity) throws Exception {
		click(activity, R.id.search_clear);
		// After clear, the field, the results and the keyboard must all change together.
		assertEquals("", text(activity, R.id.search_text));
		assertTrue(results(activity).isEmpty());
		assertTrue(keyboardShown(activity));
		click(activity, R.id.search_back);
		// Back removes the search screen, so its field is gone.
		assertNull(activity.findViewById(R.id.search_text));
		assertFalse(keyboardShown(activity));
	}

	/** The texts of the results on screen. */
	public static List<String> results(Activity activity) {
		ViewGroup list = activity.findViewById(R.id.search_results);
		List<String> texts = new ArrayList<>();
		// Each child of the results list is taken to be a TextView. Any other view would fail the
		// cast.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	public static boolean emptyShown(Activity activity) {
		return activity.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE;
	}

	public static boolean keyboardShown(Activity activity) {
		// Reads Robolectric's record of the soft keyboard, which does not exist on the JVM.
		return shadowOf((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}
}
