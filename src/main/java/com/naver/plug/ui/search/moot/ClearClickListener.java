/*
 * Routes a clear-button click to SearchFragment.onClearClick with the clicked view; create is the
 * only factory because the constructor is private.
 */
package com.naver.plug.ui.search.moot;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
	private final SearchFragment fragment;

	private ClearClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(SearchFragment fragment) {
		return new ClearClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		fragment.onClearClick(v);
	}
}
