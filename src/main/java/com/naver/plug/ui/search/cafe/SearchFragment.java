package com.naver.plug.ui.search.cafe;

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
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.articles.MenuSelector;
import com.naver.plug.core.api.PlugError;

import java.util.Collections;
import java.util.List;

/**
 * Cafe article search screen: searches the typed query in one menu or all, sorted by date or by
 * accuracy, and lists the articles found.
 */
public class SearchFragment extends Fragment {
	PlugHost host;
	String query;
	/**
	 * Starts as newest; search() receives the sort order as a parameter rather than reading this
	 * field.
	 */
	ArticlesAdapter.SORT_BY sortBy = ArticlesAdapter.SORT_BY.NEWEST;
	private Menu menu;
	private ArticlesAdapter adapter;
	/**
	 * Never null: empty until a search returns articles, and reset to empty on error, empty result
	 * and clear.
	 */
	private List<Responses.Article> articles = Collections.emptyList();
	private EditText searchText;
	private TextView emptyText;
	private LinearLayout results;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host = new PlugHost(getActivity());
		adapter = new ArticlesAdapter(ArticlesCallback.create(this));
		View view = inflater.inflate(R.layout.plug_search_cafe, container, false);
		searchText = view.findViewById(R.id.search_text);
		emptyText = view.findViewById(R.id.search_empty);
		results = view.findViewById(R.id.search_results);
		TextView sortLabel = view.findViewById(R.id.search_sort);
		view.findViewById(R.id.search_back).setOnClickListener(BackClickListener.create(this));
		view.findViewById(R.id.search_clear).setOnClickListener(ClearClickListener.create(this));
		view.findViewById(R.id.search_button).setOnClickListener(SearchClickListener.create(this));
		searchText.setOnEditorActionListener(EditorActionListener.create(this));
		sortLabel.setOnClickListener(new SortClickListener(this, sortLabel));
		new MenuSelector(host, view.findViewById(R.id.search_menu), MenuSelectListener.create(this));
		// The field gets focus and the keyboard once the screen is attached.
		view.post(ShowKeyboardRunnable.create(this, searchText));
		return view;
	}

	void search(String query, ArticlesAdapter.SORT_BY sortBy) {
		this.query = query;
		// A null or empty query is stored but starts no search, so picking a menu before typing
		// does nothing.
		if (!TextUtils.isEmpty(query)) {
			// menu stays null until a menu is selected.
			adapter.search(query, sortBy, menu);
		}
	}

	void onArticlesLoaded(int page, Responses.ArticlesResponse response, PlugError error) {
		// A null view means the screen was destroyed, so none of its views may be touched.
		if (getView() == null) {
			return; // the screen was closed while loading
		}
		// On error the response is never read, so it may be null then.
		if (error != null || response.articles.isEmpty()) {
			articles = Collections.emptyList();
			results.removeAllViews();
			// The same text view shows either the error or the empty-result message.
			emptyText.setText(error != null ? R.string.plug_search_error : R.string.plug_search_empty);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			// Stored before posting, because showResults reads this field when it runs later.
			articles = response.articles;
			results.post(ResultsRunnable.create(this));
		}
	}

	void showResults() {
		// Rows from the previous search are removed before the new ones are added.
		results.removeAllViews();
		for (Responses.Article article : articles) {
			TextView item = new TextView(getActivity());
			item.setText(article.subject);
			// Padding is in pixels, not dp.
			item.setPadding(16, 16, 16, 16);
			results.addView(item);
		}
		emptyText.setVisibility(View.GONE);
	}

	void onMenuSelected(Menu menu) {
		this.menu = menu;
		// Repeats the last query in the new menu with the current sort order.
		search(query, sortBy);
	}

	void onSearchClick(View v) {
		hideKeyboard();
		// Trimmed, so input of only spaces starts no search.
		search(searchText.getText().toString().trim(), sortBy);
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
		// Cleared so that a later menu change does not search again.
		query = null;
		// Emptied so a results runnable still pending draws nothing.
		articles = Collections.emptyList();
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
		// Uses the search field's window token; flags 0 hide the keyboard unconditionally.
		inputMethods().hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	private InputMethodManager inputMethods() {
		return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
