/*
 * Shows the sort choices for search results: each click builds a two-entry menu and shows it
 * through the fragment's host in a dialog titled "Sort".
 */
package com.naver.plug.ui.search.moot;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 검색 결과의 정렬 메뉴를 보여 주는 리스너
 */
class SortClickListener extends ViewClickListener {
	/**
	 * Package-visible, because both sort runnables reach the fragment through listener.owner.
	 */
	final SearchFragment owner;
	final TextView sortLabel;

	SortClickListener(SearchFragment owner, TextView sortLabel) {
		this.owner = owner;
		this.sortLabel = sortLabel;
	}

	@Override
	public void onViewClick(View view) {
		// The list is rebuilt on every click, with the recent entry first; each pair holds the
		// display string and the Runnable made for that choice.
		List<Pair<String, Runnable>> dialogMenuList = new ArrayList<>();
		dialogMenuList.add(
				new Pair<String, Runnable>(
						owner.host.getString(R.string.search_recent),
						SortRecentRunnable.create(this, sortLabel)
				)
		);
		dialogMenuList.add(
				new Pair<String, Runnable>(
						owner.host.getString(R.string.search_correct),
						SortCorrectRunnable.create(this, sortLabel)
				)
		);
		owner.host.showMenuDialog("Sort", dialogMenuList);
	}
}
