package com.naver.plug.ui.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.obmevio.android.Player;

import java.util.ArrayList;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.robolectric.shadows.ShadowAlertDialog;
import sdkserver.SdkServer;

/** Opens the community search screens from their entry and works them as a player would. */
public final class PlugScreens {
	public static final int CAFE = 0, MOOT = 1;

	/** The game with a logged-in player, the cafe entry of its menu; then the community is picked. */
	public static Activity open(int community) {
		try {
			SdkServer.shared().reset();
			AppActivity game = Start.launch();
			Player.member(game, "cafe01", "pass1234");
			Player.open(game, com.obmevio.android.R.string.wgstring_cafe);
			pick(community);
			return game;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
