/*
 * Adapts the articles adapter's load callback to the search fragment: each loaded page number,
 * with its response or error, goes unchanged to SearchFragment.onArticlesLoaded.
 */
package com.naver.plug.ui.search.cafe;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.core.api.PlugError;

final class ArticlesCallback implements ArticlesAdapter.LoadListener {
	private final SearchFragment fragment;

	private ArticlesCallback(SearchFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The constructor is private, so this static factory is the only way to build one.
	 */
	public static ArticlesAdapter.LoadListener create(SearchFragment fragment) {
		return new ArticlesCallback(fragment);
	}

	@Override
	public void onLoaded(int page, Responses.ArticlesResponse response, PlugError error) {
		fragment.onArticlesLoaded(page, response, error);
	}
}
