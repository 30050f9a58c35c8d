package com.naver.plug.ui.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.PlugHost;
import com.naver.glink.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens the community search screens from their entry and works them as a player would. */
public final class PlugScreens {
	public static final int CAFE = 0, MOOT = 1;

	/** The cafe entry of the game's menu, on a host activity; then the community is picked. */
	public static Activity open(int community) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlugHost.open(activity);
		pick(community);
		return activity;
	}

	/** Picks an entry of the menu dialog on screen. */
	public static void pick(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void search(Activity activity, String query) {
		((TextView) activity.findViewById(R.id.search_text)).setText(query);
		click(activity, R.id.search_button);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the results on screen. */
	public static List<String> results(Activity activity) {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.search_results);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	public static boolean emptyShown(Activity activity) {
		return activity.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE;
	}

	public static boolean keyboardShown(Activity activity) {
		return shadowOf((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
