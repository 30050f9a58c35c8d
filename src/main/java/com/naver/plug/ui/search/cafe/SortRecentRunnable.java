/*
 * Applies the NEWEST sort: it sets the label to the search_recent string, stores SORT_BY.NEWEST in
 * the fragment's sortBy and reruns search with its query.
 */
package com.naver.plug.ui.search.cafe;

import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;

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
		// sortBy is stored on the fragment, not only passed, so NEWEST stays the fragment's
		// current order after this search.
		listener.owner.sortBy = ArticlesAdapter.SORT_BY.NEWEST;
		listener.owner.search(listener.owner.query, listener.owner.sortBy);
	}
}
