/*
 * Sets the sort label to the search_recent string, then reruns the fragment's search through its
 * single-argument search method with the current query.
 */
package com.naver.plug.ui.search.moot;

import android.widget.TextView;

import com.naver.glink.android.sdk.R;

final class SortRecentRunnable implements Runnable {
	private final SortClickListener listener;
	private final TextView label;

	private SortRecentRunnable(SortClickListener listener, TextView label) {
		this.listener = listener;
		this.label = label;
	}

	public static Runnable create(SortClickListener listener, TextView label) {
		return new SortRecentRunnable(listener, label);
	}

	@Override
	public void run() {
		label.setText(listener.owner.host.getString(R.string.search_recent));
		// The query is read from the owner when this runs, not when the menu was built, so the
		// latest query is used.
		listener.owner.search(listener.owner.query);
	}
}
