package com.naver.plug.ui.search.cafe;

import static com.naver.plug.ui.search.PlugScreens.*;
import static com.obmevio.android.Player.click;
import static com.obmevio.android.Player.idle;
import static com.obmevio.android.Player.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	/**
	 * Post titles from the test server, in the default Recent order.
	 */
	private static final String NOTES = "Update notes: new dungeon", TEAM = "Best dungeon team?",
			GUIDE = "Dungeon guide for beginners";

	@Test
	public void searchesSortsFiltersByMenuAndClearsThenGoesBack() throws Exception {
		Activity activity = open(CAFE);
		// Opening the search screen shows the keyboard.
		assertTrue(keyboardShown(activity));
		search(activity, "dungeon");
		assertEquals(asList(NOTES, TEAM, GUIDE), results(activity));
		// A search hides the keyboard.
		assertFalse(keyboardShown(activity));
		assertFalse(emptyShown(activity));

		click(activity, R.id.search_sort);
		// Sort index 1 is Accuracy. It puts the guide first.
		pick(1);
		assertEquals("Accuracy", text(activity, R.id.search_sort));
		assertEquals(asList(GUIDE, NOTES, TEAM), results(activity));
		click(activity, R.id.search_sort);
		// Index 0, Recent, brings back the first order.
		pick(0);
		assertEquals("Recent", text(activity, R.id.search_sort));
		assertEquals(asList(NOTES, TEAM, GUIDE), results(activity));

		click(activity, R.id.search_menu);
		// Menu index 2, Guides, keeps only the guide.
		pick(2);
		assertEquals("Guides", text(activity, R.id.search_menu));
		assertEquals(asList(GUIDE), results(activity));

		// The keyboard's search key; a query that matches nothing shows no results.
		TextView field = activity.findViewById(R.id.search_text);
		field.setText("zzz");
		// The keyboard's search action searches the same way the button does.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertTrue(results(activity).isEmpty());
		assertTrue(emptyShown(activity));

		clearThenBack(activity);
	}
}
