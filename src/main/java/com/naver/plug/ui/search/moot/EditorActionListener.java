/*
 * Forwards editor actions from the search text field, such as the keyboard's action key, to
 * SearchFragment.onSearchEditorAction.
 */
package com.naver.plug.ui.search.moot;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
	private final SearchFragment fragment;

	private EditorActionListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public static TextView.OnEditorActionListener create(SearchFragment fragment) {
		return new EditorActionListener(fragment);
	}

	/**
	 * The fragment's boolean is returned as is, so the fragment alone decides whether the action
	 * counts as handled.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return fragment.onSearchEditorAction(v, actionId, event);
	}
}
