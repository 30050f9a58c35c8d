/*
 * Adapts BoardPostsLoader's callback to the search fragment: the loaded board-posts response, or
 * the error, goes straight to SearchFragment.onBoardPostsLoaded.
 */
package com.naver.plug.ui.search.moot;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostsCallback implements com.naver.plug.moot.ui.board.BoardPostsLoader.Callback {
	private final SearchFragment fragment;

	private BoardPostsCallback(SearchFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The only factory, since the constructor is private; it returns the loader's Callback type,
	 * so callers see only the interface.
	 */
	public static com.naver.plug.moot.ui.board.BoardPostsLoader.Callback create(SearchFragment fragment) {
		return new BoardPostsCallback(fragment);
	}

	@Override
	public void onLoaded(MootResponses.MootBoardPostsResponse data, PlugError error) {
		fragment.onBoardPostsLoaded(data, error);
	}
}
