/*
 * Wraps SearchFragment.showResults as a Runnable, so the call can be handed to anything that runs
 * Runnables, such as a posted task.
 */
package com.naver.plug.ui.search.cafe;

final class ResultsRunnable implements Runnable {
	private final SearchFragment fragment;

	private ResultsRunnable(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public static Runnable create(SearchFragment fragment) {
		return new ResultsRunnable(fragment);
	}

	@Override
	public void run() {
		fragment.showResults();
	}
}
