package com.naver.plug.ui.search.moot;

import static com.naver.plug.ui.search.PlugScreens.*;
import static com.obmevio.android.Player.click;
import static com.obmevio.android.Player.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.naver.glink.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	@Test
	public void searchesSortsFiltersByBoardAndClearsThenGoesBack() throws Exception {
		// The steps run as one walk, so each one starts from the screen state the step before it
		// left.
		Activity activity = open(MOOT);
		search(activity, "arena");
		assertEquals(asList("Arena is fun", "Season two begins", "Arena tips"), results(activity));
		assertFalse(emptyShown(activity));

		click(activity, R.id.search_sort);
		pick(1);
		assertEquals("Accuracy", text(activity, R.id.search_sort));
		// Sorting by Accuracy leaves these three results in the same order as before.
		assertEquals(asList("Arena is fun", "Season two begins", "Arena tips"), results(activity));

		click(activity, R.id.search_board);
		pick(2);
		assertEquals("Tips", text(activity, R.id.search_board));
		assertEquals(asList("Arena tips"), results(activity));

		// With no match the list is empty and the empty view shows in its place.
		search(activity, "zzz");
		assertTrue(results(activity).isEmpty());
		assertTrue(emptyShown(activity));

		clearThenBack(activity);
	}
}
