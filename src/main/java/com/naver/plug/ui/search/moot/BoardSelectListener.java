/*
 * Passes the Board picked in a BoardSelector to SearchFragment.onBoardSelected, unchanged.
 */
package com.naver.plug.ui.search.moot;

import com.naver.plug.moot.model.lounge.Board;

final class BoardSelectListener implements com.naver.plug.moot.ui.board.BoardSelector.OnBoardSelectedListener {
	private final SearchFragment fragment;

	private BoardSelectListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returns the selector's listener interface, so callers depend only on that type; the private
	 * constructor makes this the only factory.
	 */
	public static com.naver.plug.moot.ui.board.BoardSelector.OnBoardSelectedListener create(SearchFragment fragment) {
		return new BoardSelectListener(fragment);
	}

	@Override
	public void onBoardSelected(Board board) {
		fragment.onBoardSelected(board);
	}
}
