/*
 * Routes a search-button click to SearchFragment.onSearchClick with the clicked view; the private
 * constructor leaves create as the only factory.
 */
package com.naver.plug.ui.search.moot;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	private final SearchFragment fragment;

	private SearchClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(SearchFragment fragment) {
		return new SearchClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		fragment.onSearchClick(v);
	}
}
