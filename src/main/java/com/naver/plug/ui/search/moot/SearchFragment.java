package com.naver.plug.ui.search.moot;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.PlugHost;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.ui.board.BoardPostsLoader;
import com.naver.plug.moot.ui.board.BoardSelector;

/**
 * Lounge board-post search screen: searches the typed query in one board or all and lists the
 * posts found.
 */
public class SearchFragment extends Fragment {
	PlugHost host;
	String query;
	private Board board;
	private BoardPostsLoader loader;
	private EditText searchText;
	private TextView emptyText;
	private LinearLayout results;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host = new PlugHost(getActivity());
		loader = new BoardPostsLoader(BoardPostsCallback.create(this));
		View view = inflater.inflate(R.layout.plug_search_moot, container, false);
		searchText = view.findViewById(R.id.search_text);
		emptyText = view.findViewById(R.id.search_empty);
		results = view.findViewById(R.id.search_results);
		TextView sortLabel = view.findViewById(R.id.search_sort);
		view.findViewById(R.id.search_back).setOnClickListener(BackClickListener.create(this));
		view.findViewById(R.id.search_clear).setOnClickListener(ClearClickListener.create(this));
		view.findViewById(R.id.search_button).setOnClickListener(SearchClickListener.create(this));
		searchText.setOnEditorActionListener(EditorActionListener.create(this));
		sortLabel.setOnClickListener(new SortClickListener(this, sortLabel));
		new BoardSelector(host, view.findViewById(R.id.search_board), BoardSelectListener.create(this));
		// The field gets focus and the keyboard once the screen is attached.
		view.post(ShowKeyboardRunnable.create(this, searchText));
		return view;
	}

	/**
	 * A null or empty query is stored but starts no loading, so picking a board before typing does
	 * nothing.
	 */
	void search(String query) {
		this.query = query;
		if (!TextUtils.isEmpty(query)) {
			// board stays null until a board is selected.
			loader.load(query, board);
		}
	}

	void onBoardPostsLoaded(MootResponses.MootBoardPostsResponse data, PlugError error) {
		// A null view means the screen was destroyed, so none of its views may be touched.
		if (getView() == null) {
			return; // the screen was closed while loading
		}
		// Cleared first, so old posts never stay under the error or empty text.
		results.removeAllViews();
		// On error the data is never read, so it may be null then.
		if (error != null || data.posts.isEmpty()) {
			emptyText.setText(error != null ? R.string.plug_search_error : R.string.plug_search_empty);
			emptyText.setVisibility(View.VISIBLE);
			return;
		}
		for (MootResponses.Post post : data.posts) {
			TextView item = new TextView(getActivity());
			item.setText(post.title);
			// Padding is in pixels, not dp.
			item.setPadding(16, 16, 16, 16);
			results.addView(item);
		}
		emptyText.setVisibility(View.GONE);
	}

	void onBoardSelected(Board board) {
		this.board = board;
		// Repeats the last query in the newly selected board.
		search(query);
	}

	void onSearchClick(View v) {
		hideKeyboard();
		// Trimmed, so input of only spaces starts no search.
		search(searchText.getText().toString().trim());
	}

	boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other editor actions return false so the default handling still runs.
		if (actionId != EditorInfo.IME_ACTION_SEARCH) {
			return false;
		}
		onSearchClick(v);
		return true;
	}

	void onClearClick(View v) {
		searchText.setText("");
		// Cleared so that a later board change does not search again.
		query = null;
		results.removeAllViews();
		emptyText.setVisibility(View.GONE);
		showKeyboard(searchText);
	}

	void onBackClick(View v) {
		hideKeyboard();
		getFragmentManager().popBackStack();
	}

	void showKeyboard(EditText text) {
		text.requestFocus();
		inputMethods().showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideKeyboard() {
		inputMethods().hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	private InputMethodManager inputMethods() {
		return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
