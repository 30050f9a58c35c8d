/*
 * Passes the Menu chosen in a MenuSelector on to SearchFragment.onMenuSelected, holding only the
 * fragment reference given to create.
 */
package com.naver.plug.ui.search.cafe;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuSelector;

final class MenuSelectListener implements MenuSelector.OnMenuSelectedListener {
	private final SearchFragment fragment;

	private MenuSelectListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public static MenuSelector.OnMenuSelectedListener create(SearchFragment fragment) {
		return new MenuSelectListener(fragment);
	}

	/**
	 * The Menu reaches the fragment exactly as the selector reported it.
	 */
	@Override
	public void onMenuSelected(Menu menu) {
		fragment.onMenuSelected(menu);
	}
}
