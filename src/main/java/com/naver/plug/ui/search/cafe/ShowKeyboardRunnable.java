/*
 * Defers a SearchFragment.showKeyboard call: the EditText is captured at creation and handed to
 * the fragment only when the Runnable runs.
 */
package com.naver.plug.ui.search.cafe;

import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
	private final SearchFragment fragment;
	private final EditText text;

	private ShowKeyboardRunnable(SearchFragment fragment, EditText text) {
		this.fragment = fragment;
		this.text = text;
	}

	public static Runnable create(SearchFragment fragment, EditText text) {
		return new ShowKeyboardRunnable(fragment, text);
	}

	@Override
	public void run() {
		fragment.showKeyboard(text);
	}
}
