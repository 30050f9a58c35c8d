/*
 * Applies the ACC sort: it sets the label to the search_correct string, stores SORT_BY.ACC in the
 * fragment's sortBy and reruns search with its query.
 */
package com.naver.plug.ui.search.cafe;

import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;

final class SortCorrectRunnable implements Runnable {
	private final SortClickListener listener;
	private final TextView label;

	private SortCorrectRunnable(SortClickListener listener, TextView label) {
		this.listener = listener;
		this.label = label;
	}

	public static Runnable create(SortClickListener listener, TextView label) {
		return new SortCorrectRunnable(listener, label);
	}

	@Override
	public void run() {
		label.setText(listener.owner.host.getString(R.string.search_correct));
		// sortBy is stored on the fragment, not only passed, so ACC stays the fragment's current
		// order after this search.
		listener.owner.sortBy = ArticlesAdapter.SORT_BY.ACC;
		listener.owner.search(listener.owner.query, listener.owner.sortBy);
	}
}
