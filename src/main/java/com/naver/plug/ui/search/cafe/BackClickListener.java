/*
 * Routes a back-button click to SearchFragment.onBackClick with the clicked view; create is the
 * only factory because the constructor is private.
 */
package com.naver.plug.ui.search.cafe;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private final SearchFragment fragment;

	private BackClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(SearchFragment fragment) {
		return new BackClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		fragment.onBackClick(v);
	}
}
