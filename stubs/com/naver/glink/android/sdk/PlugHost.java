// Stand-in for the community SDK's host (outside code, not served): shows the community screens on the game's
// Activity. open(activity) lets the player pick the cafe or the lounge (moot) and shows its search screen.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PlugHost {
	private final Activity activity;

	public PlugHost(Activity activity) {
		this.activity = activity;
	}

	/** The entry point: asks which community to search, then shows that search screen over the activity. */
	public static void open(Activity activity) {
		PlugHost host = new PlugHost(activity);
		List<Pair<String, Runnable>> items = new ArrayList<>();
		items.add(new Pair<>(host.getString(R.string.plug_cafe), () -> host.show(new com.naver.plug.ui.search.cafe.SearchFragment())));
		items.add(new Pair<>(host.getString(R.string.plug_moot), () -> host.show(new com.naver.plug.ui.search.moot.SearchFragment())));
		host.showMenuDialog(host.getString(R.string.plug_community), items);
	}

	public String getString(int resId) {
		return activity.getString(resId);
	}

	/** Shows a list titled title; picking an entry runs its Runnable. */
	public void showMenuDialog(String title, final List<Pair<String, Runnable>> items) {
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = items.get(i).first;
		}
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(labels, (dialog, which) -> items.get(which).second.run()).show();
	}

	private void show(Fragment screen) {
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).addToBackStack(null).commit();
	}
}
